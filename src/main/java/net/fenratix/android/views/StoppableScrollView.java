/*
 * Scroll view whose touch scrolling can be switched off and on at runtime through
 * setEnableScrolling, which installs or removes a touch listener.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class StoppableScrollView extends ScrollView {

	public StoppableScrollView(final Context context) {
		super(context);
	}

	public StoppableScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public StoppableScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean scrollingEnabled = true;


	public void setEnableScrolling(final boolean enableScrolling) {
		scrollingEnabled = enableScrolling;
		if (scrollingEnabled) {
			// Clearing the listener removes any touch listener, including one set by other code.
			setOnTouchListener(null);
		} else {
			// A listener that returns true consumes every touch before the scroll view's own
			// handling, so drags no longer scroll; scrolling from code still works.
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					return true;
				}
			});
		}
	}
}
