/*
 * Extends the swipe-to-refresh layout so refresh state changes are posted to the view's queue
 * instead of being applied during the call.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class HandledSwipeRefreshLayout extends SwipeRefreshLayout {
	public HandledSwipeRefreshLayout(Context context) {
		super(context);
	}

	public HandledSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canChildScrollUp() {
		return super.canChildScrollUp();
	}

	@Override
	public void setRefreshing(final boolean refreshing) {
		// The change runs later, in call order, so isRefreshing can still report the old state
		// right after this returns.
		post(new Runnable() {
			@Override
			public void run() {
				HandledSwipeRefreshLayout.super.setRefreshing(refreshing);
			}
		});
	}

	public void setCanChildScroll(ChildScrollCallback callback) {

	}


	public interface ChildScrollCallback {
	}
}
