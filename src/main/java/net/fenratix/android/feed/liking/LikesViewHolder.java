/*
 * One row of the likes list, serving as the UserRowView for its UserRowPresenter. The presenter
 * decides which connection widgets apply, and the holder toggles the visibility of the connected
 * label, the pending label, the connect button and the progress spinner. Clicks on the row and on
 * the connect button go back to the presenter. Opening a profile starts the profile screen for
 * result, so that LikesActivity can pick up a changed user.
 */
package net.fenratix.android.feed.liking;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import holders.BaseViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.views.UserThumbnailView;

class LikesViewHolder extends BaseViewHolder<UserRowPresenter> implements UserRowView
{
  /**
   * Must be an AppCompatActivity, because openProfile casts it in order to start an activity for
   * result.
   */
  private Context context;

  @BindView(R.id.network_user_thumbnail_view) UserThumbnailView thumbnailNetworkUserConnect;
  @BindView(R.id.network_user_connect_image) ImageView ivNetworkUserConnect;
  @BindView(R.id.network_user_connect_pending) TextView tvPending;
  @BindView(R.id.network_user_connect_connected) TextView tvConnected;
  @BindView(R.id.network_user_connect_connecting) ProgressBar progress;

  LikesViewHolder(View itemView, Context ctx)
  {
    super(itemView);
    ButterKnife.bind(this, itemView);
    this.context = ctx;
  }

  private void onItemClick(View view)
  {
    presenter.openUserProfile();
  }
  private void onConnectClick(View view)
  {
    presenter.sendConnectRequest();
  }

  @Override public void bindUser(BasicUser user, boolean clickable)
  {
    thumbnailNetworkUserConnect.setupWithDisplayable(user);
    // Rows for an unknown user get no click listener, so a recycled holder drops any listener that
    // a previous row set.
    if(clickable) {
      itemView.setOnClickListener(this::onItemClick);
    } else {
      itemView.setOnClickListener(null);
    }
  }

  @Override public void showUpdateFailed()
  {
    Toast.makeText(context,R.string.error_connections_update_failed, Toast.LENGTH_LONG).show();
  }

  @Override public void hideStatusViews()
  {
    tvConnected.setVisibility(View.GONE);
    tvPending.setVisibility(View.GONE);
    ivNetworkUserConnect.setVisibility(View.GONE);
  }

  @Override public void showProgress()
  {
    progress.setVisibility(View.VISIBLE);
  }

  @Override public void showConnectedState()
  {
    tvConnected.setVisibility(View.VISIBLE);
    tvPending.setVisibility(View.GONE);
    hideConnectButton();
  }

  @Override public void hideProgress()
  {
    progress.setVisibility(View.GONE);
  }

  @Override public void hideConnectButton()
  {
    ivNetworkUserConnect.setVisibility(View.GONE);
  }

  @Override public void showConnectButton()
  {
    tvConnected.setVisibility(View.GONE);
    tvPending.setVisibility(View.GONE);
    ivNetworkUserConnect.setVisibility(View.VISIBLE);
    // The listener is attached only when the button is shown, for example for a user in the
    // NOT_CONNECTED state.
    ivNetworkUserConnect.setOnClickListener(this::onConnectClick);
  }

  @Override public void openProfile(String userId)
  {
    // The result returns to LikesActivity.onActivityResult under REQUEST_PROFILE.
    Intent i = ProfileActivity.createIntentForResult(userId, (androidx.appcompat.app.AppCompatActivity)context);
    ((androidx.appcompat.app.AppCompatActivity)context).startActivityForResult(i,LikesActivity.REQUEST_PROFILE);
  }

  @Override public void showPendingLabel()
  {
    // Unlike showPendingState, this leaves the connected label and the connect button untouched.
    // It runs after a connect request succeeds, when the button is already hidden.
    tvPending.setVisibility(View.VISIBLE);
  }

  @Override public void showPendingState()
  {
    tvConnected.setVisibility(View.GONE);
    tvPending.setVisibility(View.VISIBLE);
    hideConnectButton();
  }
}
