/*
 * Looks up the activity's three views by id in the source view and assigns them to its fields, and
 * unbind clears those fields again. Each lookup passes the field name, which is used in the error
 * raised for a missing view.
 */
package net.fenratix.android.feed.liking;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import net.fenratix.android.R;
import butterknife.internal.Utils;

public class LikesActivity_ViewBinding implements Unbinder
{
  private LikesActivity target;

  public LikesActivity_ViewBinding(LikesActivity target, View source)
  {
    this.target = target;

    target.recyclerView =
      Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
        RecyclerView.class);
    target.toolbar =
      Utils.findRequiredViewAsType(source, R.id.toolbar_likes, "field 'toolbar'",
        Toolbar.class);
    target.lblLikeCount =
      Utils.findRequiredViewAsType(source, R.id.lbl_likes_like_count, "field 'lblLikeCount'",
        TextView.class);
  }

  @Override public void unbind()
  {
    LikesActivity target = this.target;
    // A second unbind throws, because the first call has already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.lblLikeCount = null;
  }
}
