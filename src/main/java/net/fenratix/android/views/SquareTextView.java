package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Square textview.
 */
public class SquareTextView extends AppCompatTextView {

	/**
	 * Constructor.
	 * @param context The context to use.
	 * @param attrs Attributes.
	 * @param defStyle The Def style.
	 */
	public SquareTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor.
	 * @param context The context to use.
	 * @param attrs Attributes to use.
	 */
	public SquareTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor.
	 * @param context Context to use.
	 */
	public SquareTextView(final Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The first pass finds the natural size of the text; a second pass then forces an exact
		// square of the larger side.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();

		// Set a square layout.
		if (measuredWidth > measuredHeight) {
			// 120x40 text becomes 120x120, so the square is never smaller than the content.
			int squareSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
			super.onMeasure(squareSpec, squareSpec);
		} else {
			int squareSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
			super.onMeasure(squareSpec, squareSpec);
		}
	}
}
