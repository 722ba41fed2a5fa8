/*
 * Assigns the updates fragment's recycler view, swipe refresh layout and progress bar from the
 * given root view, which requires those fragment fields to be non-private. unbind sets all three
 * fields to null, and a second unbind throws IllegalStateException because target is cleared on
 * the first call.
 */
package net.fenratix.android.feed.activities.updates;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import net.fenratix.android.R;
import net.fenratix.android.views.HandledSwipeRefreshLayout;

import butterknife.internal.Utils;

public class UpdatesFrag_ViewBinding implements Unbinder {

  private UpdatesFrag target;

  public UpdatesFrag_ViewBinding(final UpdatesFrag target, final View source) {
    this.target = target;

    target.feedRecyclerView =
        Utils.findRequiredViewAsType(source, R.id.rv_update_feed, "field 'feedRecyclerView'",
            RecyclerView.class);
    target.refreshLayout =
        Utils.findRequiredViewAsType(source, R.id.feed_refresh_layout, "field 'refreshLayout'",
            HandledSwipeRefreshLayout.class);
    target.progressBar =
        Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'",
            ProgressBar.class);
  }

  @Override
  public void unbind() {
    final UpdatesFrag target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target before clearing the fields makes any later unbind hit the check above.
    this.target = null;

    target.feedRecyclerView = null;
    target.refreshLayout = null;
    target.progressBar = null;
  }
}
