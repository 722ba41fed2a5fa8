/*
 * Finds each row view by id, assigns it to the RequestsViewHolder field, and sets debounced click
 * listeners on the join label, the accept icon and the undo button that call the holder's three
 * handlers. unbind clears every field and listener and throws if called a second time.
 */
package net.fenratix.android.network.requests;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import net.fenratix.android.R;
import net.fenratix.android.views.UserThumbnailView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RequestsViewHolder_ViewBinding implements Unbinder {
  private RequestsViewHolder target;

  private View groupAcceptView;

  private View userAcceptView;

  private View undoView;

  public RequestsViewHolder_ViewBinding(final RequestsViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the text names the field and method in the error.
    view = Utils.findRequiredView(source, R.id.tv_requests_join, "field 'tvRequestsJoin' and method 'onGroupConnectionAccept'");
    target.tvRequestsJoin = Utils.castView(view, R.id.tv_requests_join, "field 'tvRequestsJoin'", TextView.class);
    // Kept so unbind can remove the listener later.
    groupAcceptView = view;
    // The debouncing listener collapses rapid repeated taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupConnectionAccept();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_requests_accept, "field 'ivRequestsAccept' and method 'onUserConnectionAccept'");
    target.ivRequestsAccept = Utils.castView(view, R.id.iv_requests_accept, "field 'ivRequestsAccept'", ImageView.class);
    userAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserConnectionAccept();
      }
    });
    // The thumbnail and declined text have no click handler, so each is found and cast in one
    // step.
    target.userThumbnail = Utils.findRequiredViewAsType(source, R.id.thumb_network_member, "field 'userThumbnail'", UserThumbnailView.class);
    target.tvDeclined = Utils.findRequiredViewAsType(source, R.id.tv_declined, "field 'tvDeclined'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_undo, "field 'btnUndo' and method 'onUndo'");
    target.btnUndo = Utils.castView(view, R.id.btn_undo, "field 'btnUndo'", Button.class);
    undoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndo();
      }
    });
  }

  @Override
  public void unbind() {
    RequestsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind fails at the null check.
    this.target = null;

    target.tvRequestsJoin = null;
    target.ivRequestsAccept = null;
    target.userThumbnail = null;
    target.tvDeclined = null;
    target.btnUndo = null;

    // Each listener captures the holder, so removing them releases it from the views.
    groupAcceptView.setOnClickListener(null);
    groupAcceptView = null;
    userAcceptView.setOnClickListener(null);
    userAcceptView = null;
    undoView.setOnClickListener(null);
    undoView = null;
  }
}
