/*
 * Gives RecyclerView items vertical spacing. getItemOffsets asks shouldApplyOffset about each edge
 * and writes the spacing into the top or bottom of the item's offset rect.
 */
package net.fenratix.android;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.utils.App;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    protected enum Edge {
        Top,
        Bottom
    }

    protected int spacing;
    private boolean topEdgeEnabled = true;
    private boolean forceAll = false;

    public SpacingItemDecoration(float spacing) {
        this.spacing = (int) spacing;
    }

    public void setForceAll(boolean forceAll) {
        this.forceAll = forceAll;
    }

    /**
     * Unless forceAll is set, only adapter position 0 gets a top offset and every item gets a
     * bottom one, so one gap sits above the first item and one below each item. NO_POSITION (-1)
     * is treated like any later item.
     */
    public boolean shouldApplyOffset(int itemPosition, Edge edge) {
        if (forceAll)
            return true;

        if (itemPosition == 0 && edge == Edge.Top)
            return topEdgeEnabled;

        return edge == Edge.Bottom;
    }

    /**
     * @param spacing Size of the decoration.
     */
    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * @param unit  Unit type that the value is expressed in. {@link TypedValue}
     * @param value Value that the decoration should apply.
     */
    public SpacingItemDecoration(int unit, int value) {
        // applyDimension converts the value to pixels and the cast truncates it, e.g.
        // COMPLEX_UNIT_DIP with 10 at density 1.5 gives 15 px.
        this.spacing = (int) TypedValue.applyDimension(unit, value,
                App.getAppContext().getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        int itemPosition = parent.getChildAdapterPosition(view);

        if (shouldApplyOffset(itemPosition, Edge.Top))
            outRect.top = spacing;

        if (shouldApplyOffset(itemPosition, Edge.Bottom))
            outRect.bottom = spacing;
    }
}
