package net.fenratix.android;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import net.fenratix.android.utils.App;

/**
 * Add spacing between items of a RecyclerView
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

  private boolean topEnabled = true;
  private boolean forceAll = false;
  protected int spacing;

  public SpacesItemDecoration(float spacing) {
    // The fraction is dropped by the int cast rather than rounded, so 7.9f gives 7 pixels.
    this((int) spacing);
  }

  /**
   * Spacings are given in pixels
   */
  public SpacesItemDecoration(int spacing) {
    this.spacing = spacing;
  }

  /**
   * Spacing are given in the given values and units
   */
  public SpacesItemDecoration(int unit, int spacing) {
    // applyDimension converts the value to pixels with the current display metrics, so with a dp
    // unit at density 2.0 a spacing of 8 becomes 16 pixels.
    this.spacing = (int) TypedValue.applyDimension(unit, spacing, App.getContext().getResources().getDisplayMetrics());
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // This can be RecyclerView.NO_POSITION (-1) while a view is being removed; such a view gets
    // the bottom spacing but never the top.
    int position = parent.getChildAdapterPosition(view);

    if (shouldApplyMargin(position, MarginPosition.Top)) {
      outRect.top = spacing;
    }

    if (shouldApplyMargin(position, MarginPosition.Bottom)) {
      outRect.bottom = spacing;
    }
  }

  /**
   * Force apply all given margins
   */
  public void setForceAll(boolean forceAll) {
    this.forceAll = forceAll;
  }

  /**
   * Add spacing to the top of the RecyclerView
   */
  public void setTopEnabled(boolean topEnabled) {
    this.topEnabled = topEnabled;
  }

  public enum MarginPosition {
    Top,
    Bottom
  }

  /**
   * Without forceAll every item gets bottom spacing and only position 0 gets top spacing, so the
   * gap between items is spacing rather than twice it.
   */
  public boolean shouldApplyMargin(int position, MarginPosition marginPosition) {
    return forceAll
        || (position == 0 && marginPosition == MarginPosition.Top && topEnabled)
        || (marginPosition == MarginPosition.Bottom);
  }
}
