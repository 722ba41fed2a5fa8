/*
 * Looks up the search activity's six views by id and assigns them to its fields. ButterKnife's
 * findRequiredViewAsType throws, naming the field, when a view is missing or of another type.
 * unbind nulls the fields again and works only once; a second call throws IllegalStateException.
 */
package net.fenratix.android.orgs.search;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import net.fenratix.android.R;

import butterknife.internal.Utils;

public class GroupsSearchActivity_ViewBinding implements Unbinder {
  private GroupsSearchActivity target;

  /**
   * source is the view tree to search: the window decor view when ButterKnife.bind is called on
   * the activity.
   */
  public GroupsSearchActivity_ViewBinding(GroupsSearchActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.groups_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarLoadMore = Utils.findRequiredViewAsType(source, R.id.progress_bar_load_more, "field 'progressBarLoadMore'", ProgressBar.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupsSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the null check.
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.searchView = null;
    target.progressBar = null;
    target.progressBarLoadMore = null;
    target.tvMessage = null;
  }
}
