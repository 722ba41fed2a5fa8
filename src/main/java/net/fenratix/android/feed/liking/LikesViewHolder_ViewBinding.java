/*
 * Finds the row's five views by id in the source view and stores them in the holder's fields, and
 * unbind sets them back to null. Each lookup passes the field name, so a missing or wrongly typed
 * view is reported by that name.
 */
package net.fenratix.android.feed.liking;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import net.fenratix.android.R;
import net.fenratix.android.views.UserThumbnailView;
import butterknife.internal.Utils;

public class LikesViewHolder_ViewBinding implements Unbinder
{
  private LikesViewHolder target;

  public LikesViewHolder_ViewBinding(LikesViewHolder target, View source)
  {
    // The holder is kept so that unbind can reach its fields later.
    this.target = target;

    target.ivNetworkUserConnect =
      Utils.findRequiredViewAsType(source, R.id.network_user_connect_image,
        "field 'ivNetworkUserConnect'", ImageView.class);
    target.progress =
      Utils.findRequiredViewAsType(source, R.id.network_user_connect_connecting,
        "field 'progress'", ProgressBar.class);
    target.thumbnailNetworkUserConnect =
      Utils.findRequiredViewAsType(source, R.id.network_user_thumbnail_view,
        "field 'thumbnailNetworkUserConnect'", UserThumbnailView.class);
    target.tvConnected =
      Utils.findRequiredViewAsType(source, R.id.network_user_connect_connected,
        "field 'tvConnected'", TextView.class);
    target.tvPending =
      Utils.findRequiredViewAsType(source, R.id.network_user_connect_pending,
        "field 'tvPending'", TextView.class);
  }

  @Override public void unbind()
  {
    LikesViewHolder target = this.target;
    // Calling unbind twice throws, because the first call clears the target reference before
    // resetting the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivNetworkUserConnect = null;
    target.progress = null;
    target.thumbnailNetworkUserConnect = null;
    target.tvConnected = null;
    target.tvPending = null;
  }
}
