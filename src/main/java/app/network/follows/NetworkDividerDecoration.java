/*
 * Draws a horizontal divider under each visible row of the network list and picks the divider's
 * left edge from the row's view type in NetworkFragment.NetworkAdapter. getItemOffsets reserves
 * the divider's height below every row, and onDraw paints into that gap.
 */
package app.network.follows;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

public class NetworkDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int leftIndent;

    public NetworkDividerDecoration(Context context, int leftIndent) {
        this.divider = ContextCompat.getDrawable(context, R.drawable.shape_divider);
        this.leftIndent = leftIndent;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row gets extra bottom space equal to the drawable's height, including rows whose
        // divider is drawn with zero width.
        outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        int left = 0;
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // The cast ties this decoration to NetworkAdapter, which supplies the view types switched
        // on below.
        NetworkFragment.NetworkAdapter adapter = ((NetworkFragment.NetworkAdapter) parent.getAdapter());
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(child);
            int type = adapter.getItemViewType(position);
            switch (type) {
                // Type 0 is a user row and gets the indented divider. The adapter's last item is
                // the exception: left equals right, so its divider has zero width.
                case 0:
                    if (position != parent.getAdapter().getItemCount() - 1) {
                        left = parent.getPaddingLeft() + this.leftIndent;
                    } else {
                        left = right;
                    }
                    break;
                // Section rows draw from the left padding. Subtitle rows (type 2) get zero width.
                case 1:
                    left = parent.getPaddingLeft();
                    break;
                case 2:
                    left = right;
                    break;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's bottom edge minus its bottom margin and is one
            // intrinsic height tall.
            int top = child.getBottom() - params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
        c.restore();
    }
}
