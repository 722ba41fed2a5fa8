/*
 * A CoordinatorLayout with no behaviour of its own; its three constructors pass their arguments
 * straight to the superclass, so it can be inflated from XML or built in code.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Coordinator layout of the group details screen that holds its collapsing header and tab row.
 */
public class CoordinatorTabLayout extends CoordinatorLayout {

    public CoordinatorTabLayout(Context context) {
        super(context);
    }

    public CoordinatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
