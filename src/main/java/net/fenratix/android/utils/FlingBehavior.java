/*
 * Changes how an app bar responds to flings from a nested scrolling child. onNestedPreScroll keeps
 * the direction of the latest drag. onNestedFling uses that direction to set the fling's sign and,
 * for a RecyclerView, to decide whether the fling counts as consumed, then hands off to the base
 * behavior.
 */
package net.fenratix.android.utils;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {

    private boolean wasScrollingDown;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX,
                                 float velocityY, boolean consumed) {
        AppLog.log("Nested scroll " + velocityX + " " + velocityY + " " + consumed);
        // The sign of velocityY is made to match the last drag: positive after dy > 0, negative
        // otherwise, and zero is left unchanged. Example: after a last dy of 12, a velocityY of
        // -800 becomes 800.
        if ((!wasScrollingDown && velocityY > 0) || (wasScrollingDown && velocityY < 0)) {
            velocityY = velocityY * -1;
        }
        if ((target instanceof RecyclerView) && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // For an upward fling, consumed becomes true once the first attached child's adapter
            // position is above 3; position 4 gives true and position 2 gives false.
            consumed = childAdapterPosition > 3;
            AppLog.log("Toggled consumed");
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx,
                                  int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        AppLog.log("Nested prescroll " + dy);
        // The flag is overwritten on every pre-scroll, so only the most recent dy counts, and a dy
        // of 0 counts as not down.
        wasScrollingDown = dy > 0;
    }
}
