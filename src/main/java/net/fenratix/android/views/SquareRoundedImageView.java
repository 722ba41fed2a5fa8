package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Square image view.
 */
public class SquareRoundedImageView extends RoundedImageView {

	/**
	 * Constuctor.
	 * @param context Context.
	 */
	public SquareRoundedImageView(final Context context) {
		super(context);
	}

	/**
	 * Constructor.
	 * @param context Context to use.
	 * @param attrs Attributes.
	 */
	public SquareRoundedImageView(
			final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor.
	 * @param context Context to use.
	 * @param attrs Attributes to use.
	 * @param defStyle Style to use.
	 */
	public SquareRoundedImageView(
			final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// The specs are passed swapped, so the first pass measures with the height spec as width
		// and the width spec as height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// The measured size is then cut to a square of the smaller side.
		if (width > height) {
			setMeasuredDimension(height, height);
		} else {
			setMeasuredDimension(width, width);
		}
	}
}
