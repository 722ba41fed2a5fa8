/*
 * Draws a drawable line under each attached RecyclerView row. getItemOffsets reserves exactly the
 * drawable's intrinsic height below every item, and onDraw paints the divider into that gap. Each
 * divider spans from the left padding, plus the inset for all but the final attached child, to the
 * right padding edge.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    private int dividerInset;

    public DividerItemDecoration(Context context, int inset) {
        divider = ContextCompat.getDrawable(context, R.drawable.shape_divider);
        this.dividerInset = inset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // That sets the space between items in the RecyclerView just enough
        // to fit the Divider Drawable
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        // All dividers share this right edge, so they stop at the parent's right padding whatever
        // the child's width.
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // childCount counts only attached views, so the divider without an inset goes under the
        // last visible row, not necessarily the last adapter item. With left padding 16 and inset
        // 72, inset dividers start at x 88 and the last one at 16.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            int leftPosition;

            // Every divider but the last one is inset
            if (i == childCount-1) {
                leftPosition = parent.getPaddingLeft();
            } else {
                leftPosition = parent.getPaddingLeft() + dividerInset;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Top is the child's bottom edge less its bottom margin; with no margin it is exactly
            // where the gap from getItemOffsets begins.
            final int top = child.getBottom() - params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(leftPosition, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }
}
