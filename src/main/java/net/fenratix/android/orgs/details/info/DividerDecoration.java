/*
 * Gives every row of a members list a divider-high gap below it and paints the divider there,
 * choosing its left edge from the row's type in GroupMembersAdapter and the type of the row after
 * it. Rows within a run of members get an inset divider, while description rows and the last
 * member before a header or description span from the left padding.
 */
package net.fenratix.android.orgs.details.info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int itemInset;

    public DividerDecoration(Context context, int itemInset) {
        divider = ContextCompat.getDrawable(context, R.drawable.shape_divider);
        this.itemInset = itemInset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, equal to the drawable's intrinsic height, so the reserved
        // space matches what onDraw paints.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.save();
        int left = 0;
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // The cast means this decoration works only on a RecyclerView whose adapter is a
        // GroupMembersAdapter.
        GroupMembersAdapter adapter = (GroupMembersAdapter) parent.getAdapter();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(child);
            int viewType = adapter.getItemViewType(position);

            if (viewType == GroupMembersAdapter.RowType.DESCRIPTION.ordinal()) {
                left = parent.getPaddingLeft();
            } else if (viewType == GroupMembersAdapter.RowType.SUB_HEADER.ordinal()) {
                // Setting left to right gives a zero-width divider, so nothing visible is drawn
                // under headers.
                left = right;
            } else if (viewType == GroupMembersAdapter.RowType.ITEM.ordinal()) {
                // The final adapter position also gets a zero-width divider. Other members look
                // one row ahead: member followed by member is inset, e.g. left padding 16 and
                // itemInset 72 start it at x=88, while a member followed by any other row starts
                // at the left padding.
                if (position == parent.getAdapter().getItemCount() - 1) {
                    left = right;
                } else {
                    viewType = adapter.getItemViewType(position + 1);
                    if (viewType == GroupMembersAdapter.RowType.ITEM.ordinal()) {
                        left = parent.getPaddingLeft() + itemInset;
                    } else {
                        left = parent.getPaddingLeft();
                    }
                }
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() - params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

}
