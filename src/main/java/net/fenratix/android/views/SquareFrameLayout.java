package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout with a square constraint.
 */
public class SquareFrameLayout extends FrameLayout {

	/**
	 * Constructor.
	 * @param context The context.
	 * @param attrs Attributes.
	 * @param defStyle The style.
	 */
	public SquareFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor.
	 * @param context The context to use.
	 * @param attrs Attributes.
	 */
	public SquareFrameLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor.
	 * @param context The content.
	 */
	public SquareFrameLayout(final Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The square side is the smaller of the two offered sizes: 300x200 passes the 200 height
		// spec for both axes.
		if (widthSize > heightSize) {
			// Wider than tall: apply the vertical measure to the horizontal as well
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		} else {
			// Equal or taller: the width spec is used for both, so 200x300 becomes 200x200.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
