package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Scrolling can be disabled for the view pager.
 */
public class TogglableViewPager extends ViewPager {

	private boolean	pagingEnabled = true;

	/**
	 * Constructor.
	 * @param context The context.
	 * @param attrs Attributes.
	 */
	public TogglableViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// While paging is disabled, touches are neither intercepted nor consumed, so children and
		// parents still get them.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}

	/**
	 * Enable or disable paging.
	 * @param state The state.
	 */
	public void setPagingEnabled(final boolean state) {
		// Takes effect from the next touch event; a swipe already in progress is not cancelled.
		this.pagingEnabled = state;
	}
}
