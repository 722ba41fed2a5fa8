package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose height follows that of a reference view.
 */
public class HeightAdjustingViewPager extends ViewPager {
	private View referenceView;

	public HeightAdjustingViewPager(Context context) {
		super(context);
	}

	public HeightAdjustingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Requests a new layout so the pager is remeasured against the new reference.
	 */
	public void setReferenceView(View referenceView) {
		this.referenceView = referenceView;
		requestLayout();
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		requestLayout();
	}

	/**
	 * When disabled, don't intercept touch events.
	 */

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	/**
	 * When disabled, don't handle touch events.
	 */

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}

	/**
	 * Sets the height of the view pager to that of the reference view, if one is set.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (referenceView == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The reference is measured with an unspecified height so it reports its natural height,
		// not one capped by the pager's own spec.
		referenceView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = referenceView.getMeasuredHeight();

		// Negative measured heights are clamped to 0 before building an EXACTLY spec.
		height = height > 0 ? height : 0;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
