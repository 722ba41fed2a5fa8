/*
 * Fills the five @BindView fields of a CommentHolder by looking up each view id in the row view
 * and casting it to the field's type, and clears them again on unbind. Each lookup is required, so
 * a layout that lacks one of these ids, or has a view of the wrong type, fails at bind time and
 * not at first use.
 */
package net.fenratix.android.feed.viewholders;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import net.fenratix.android.views.UserThumbnailView;

public class CommentHolder_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind knows which holder to clear; set to null once cleared.
   */
  private CommentHolder target;

  @UiThread
  public CommentHolder_ViewBinding(CommentHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // missing or has an incompatible view type.
    target.userView = Utils.findRequiredViewAsType(source, R.id.row_feed_comment_user_thumb, "field 'userView'", UserThumbnailView.class);
    target.lblComment = Utils.findRequiredViewAsType(source, R.id.row_feed_comment_text, "field 'lblComment'", TextView.class);
    target.ibUserLiked = Utils.findRequiredViewAsType(source, R.id.ib_user_liked, "field 'ibUserLiked'", ImageButton.class);
    target.lblLikeCount = Utils.findRequiredViewAsType(source, R.id.lbl_like_count, "field 'lblLikeCount'", TextView.class);
    target.createdAt = Utils.findRequiredViewAsType(source, R.id.row_feed_comment_created_time_text, "field 'createdAt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentHolder target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the row's views be collected while the holder object lives on.
    target.userView = null;
    target.lblComment = null;
    target.ibUserLiked = null;
    target.lblLikeCount = null;
    target.createdAt = null;
  }
}
