/*
 * Binds one member row of the group info list to its presenter and shows what the presenter asks
 * for: description, subtitle, thumbnail and the connect widgets. A row click publishes the model
 * id through the presenter. A click on the connect image calls presenter.requestConnect, and the
 * requestConnect callback then calls sendConnectionRequest. Each connect-state method changes only
 * some of the labels, button and progress bar, so the final look depends on the order in which the
 * presenter calls them.
 */
package net.fenratix.android.orgs.details.info;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import mvp.PresenterViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.views.UserThumbnailView;

import app.feed.promo.VerifyDialogDelegate;

class GroupInfoViewHolder extends PresenterViewHolder<GroupMemberPresenter> implements GroupInfoView {

    private Context context;
    private final TextView connectedLabel;
    private final TextView pendingLabel;
    private final UserThumbnailView thumbnail;
    private final ProgressBar connectingProgress;
    private final TextView subtitleView;
    private final ImageView connectImage;
    private final TextView descriptionView;
    private VerifyDialogDelegate connectHelper;

    GroupInfoViewHolder(View view, Context context) {
        super(view);
        // The context must be a FragmentActivity, because this cast throws otherwise; the dialog
        // helper is created once per holder and returned by getConnectHelper.
        this.connectHelper = new VerifyDialogDelegate((FragmentActivity) context);
        this.thumbnail = view.findViewById(R.id.network_user_thumbnail_view);
        this.connectImage = view.findViewById(R.id.network_user_connect_image);
        this.connectedLabel = view.findViewById(R.id.network_user_connect_connected);
        this.pendingLabel = view.findViewById(R.id.network_user_connect_pending);
        this.connectingProgress = view.findViewById(R.id.network_user_connect_connecting);
        this.descriptionView = view.findViewById(R.id.tv_description);
        this.subtitleView = view.findViewById(R.id.lblRowSubtitle);
        this.context = context;
    }

    private void onItemClicked(View view) {
        presenter.publish(presenter.getModel().getId());
    }

    private void onConnectClicked(View view) {
        presenter.requestConnect();
    }

    @Override
    public void showDescription(String description) {
        String text;

        // A null or empty description falls back to the placeholder string; a whitespace-only
        // description such as " " is shown as it is.
        if (description == null || description.equals("")) {
            text = this.context.getString(R.string.group_details_info_no_description);
        } else {
            text = description;
        }

        this.descriptionView.setText(text);
    }

    @Override
    public void bindUser(BasicUser user) {
        this.thumbnail.setupWithDisplayable(user);

        // The row click listener is set here, so clicks do nothing until a user is bound; binding
        // again replaces the previous listener.
        this.itemView.setOnClickListener((v) -> {
            onItemClicked(v);
        });
    }

    @Override
    public void showSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
    }

    @Override
    public void showConnectError() {
        Toast.makeText(this.context, R.string.error_connections_update_failed,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void hideConnectStatuses() {
        // The connecting progress bar is left as it is, so a running spinner stays visible.
        this.connectedLabel.setVisibility(View.GONE);
        this.pendingLabel.setVisibility(View.GONE);
        this.connectImage.setVisibility(View.GONE);
    }

    @Override
    public void showConnecting() {
        // Only the spinner is shown; labels and the connect button keep their current visibility
        // until another method changes them.
        this.connectingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConnected() {
        // Connected and pending are shown as exclusive; the progress bar is not touched, so
        // hideConnecting is called separately.
        this.connectedLabel.setVisibility(View.VISIBLE);
        this.pendingLabel.setVisibility(View.GONE);
        hideConnectButton();
    }

    @Override
    public void hideConnecting() {
        this.connectingProgress.setVisibility(View.GONE);
    }

    @Override
    public void hideConnectButton() {
        this.connectImage.setVisibility(View.GONE);
    }

    @Override
    public void showConnectButton() {
        this.connectedLabel.setVisibility(View.GONE);
        this.pendingLabel.setVisibility(View.GONE);
        this.connectImage.setVisibility(View.VISIBLE);
        // The click listener is attached only when the button is shown, so a hidden button never
        // had a handler set through this path.
        this.connectImage.setOnClickListener((v) -> {
            onConnectClicked(v);
        });
    }

    @Override
    public void requestConnect(String userId) {
        // The userId argument is not used; the presenter works out the connection target itself.
        presenter.sendConnectionRequest();
    }

    @Override
    public void handleTarget(Object target) {
        presenter.publish(target);
    }

    @Override
    public void showPending() {
        // Unlike showPendingState, this only reveals the pending label and leaves the connected
        // label and button unchanged.
        this.pendingLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPendingState() {
        this.connectedLabel.setVisibility(View.GONE);
        this.pendingLabel.setVisibility(View.VISIBLE);
        hideConnectButton();
    }

    @Override
    public VerifyDialogDelegate getConnectHelper() {
        return this.connectHelper;
    }

}
