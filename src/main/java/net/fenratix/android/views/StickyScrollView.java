/*
 * A NestedScrollView with one extra method that animates the scroll position to the end or the
 * start of its content.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * Scroll view of the case details screen that can glide to either end of its content.
 */
public class StickyScrollView extends NestedScrollView {

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Smoothly scrolls to the bottom for View.FOCUS_DOWN and to the top for any other direction.
     */
    public void smoothFullScroll(int direction) {
        if (direction == View.FOCUS_DOWN) {
            // The content ends at the last child's bottom plus the bottom padding, and subtracting
            // the view height gives the scroll Y that shows that end. E.g. bottom 2400 and height
            // 1000 give 1400; content shorter than the view clamps to 0.
            int bottom = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom() : 0;
            smoothScrollTo(0, Math.max(0, bottom - getHeight()));
        } else {
            smoothScrollTo(0, 0);
        }
    }
}
