/*
 * Binds comment row views to a holder: the constructor looks up six optional views in the row by
 * id and assigns them to the holder's fields, and unbind clears those fields so the holder no
 * longer references the views.
 */
package net.fenratix.android.casedetails.comments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import net.fenratix.android.R;
import net.fenratix.android.views.UserThumbnailView;
import butterknife.internal.Utils;

public final class CommentHolder_ViewBinding implements Unbinder {
  private CommentHolder target;

  public CommentHolder_ViewBinding(CommentHolder target, View source) {
    this.target = target;

    // Optional lookups let a layout omit any of these views; the matching field then stays null
    // instead of the lookup failing.
    target.userView = Utils.findOptionalViewAsType(source, R.id.row_feed_comment_user_thumb, "field 'userView'", UserThumbnailView.class);
    target.lblComment = Utils.findOptionalViewAsType(source, R.id.row_feed_comment_text, "field 'lblComment'", TextView.class);
    target.lblRichTextComment = Utils.findOptionalViewAsType(source, R.id.row_feed_comment_html_text, "field 'lblRichTextComment'", WebView.class);
    target.ibUserLiked = Utils.findOptionalViewAsType(source, R.id.ib_user_liked, "field 'ibUserLiked'", ImageButton.class);
    target.lblLikeCount = Utils.findOptionalViewAsType(source, R.id.lbl_like_count, "field 'lblLikeCount'", TextView.class);
    target.createdAt = Utils.findOptionalViewAsType(source, R.id.row_feed_comment_created_time_text, "field 'createdAt'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentHolder target = this.target;
    // A second unbind call fails here, since the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userView = null;
    target.lblComment = null;
    target.lblRichTextComment = null;
    target.ibUserLiked = null;
    target.lblLikeCount = null;
    target.createdAt = null;
  }
}
