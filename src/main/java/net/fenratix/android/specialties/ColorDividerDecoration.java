/*
 * Draws a thin line of one color under each child row of a RecyclerView. getItemOffsets reserves
 * one pixel below every item, and onDraw paints the divider into that gap, across the list's width
 * inside its horizontal padding.
 */
package net.fenratix.android.specialties;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ColorDividerDecoration(int color) {
        divider = new ColorDrawable(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves the 1px bottom gap that onDraw fills, so the two heights must stay equal.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starts below the bottom margin so the line falls in the reserved gap instead of over
            // the row.
            int dividerTop = child.getBottom() + params.bottomMargin;
            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerTop + 1);
            divider.draw(c);
        }
    }

}
