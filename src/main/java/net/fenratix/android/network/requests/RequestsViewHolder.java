/*
 * Draws one request row and forwards its taps to the bound ConnectionPresenter: a row tap opens
 * the profile, the accept controls connect, and undo dismisses. The presenter then calls back
 * through ConnectionNavigator with one show* method that switches the row's layout. A user row
 * shows the accept icon, a group or institution row shows the join text, and an unavailable row
 * shows the declined text and undo button on the stressed color. Each show* sets every control it
 * uses, because holders are recycled between rows in different states.
 */
package net.fenratix.android.network.requests;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import mvp.PresenterViewHolder;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.utils.App;
import net.fenratix.android.views.UserThumbnailView;

public class RequestsViewHolder extends PresenterViewHolder<ConnectionPresenter> implements ConnectionNavigator {
    @BindView(R.id.tv_requests_join)
    TextView tvRequestsJoin;
    @BindView(R.id.iv_requests_accept)
    ImageView ivRequestsAccept;
    @BindView(R.id.thumb_network_member)
    UserThumbnailView userThumbnail;
    @BindView(R.id.tv_declined)
    TextView tvDeclined;
    @BindView(R.id.btn_undo)
    Button btnUndo;


    RequestsViewHolder(View itemView) {
        super(itemView);
        // Bind runs first, so the fields and button click handlers exist before the row listener
        // is attached; the buttons keep their own listeners.
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(view -> onRowClicked(view));
    }

    private void onRowClicked(final View view) {
        presenter.openProfile();
    }

    /**
     * Hides the thumbnail and both accept controls, shows the declined text and undo, and tints
     * the row.
     */
    @Override
    public void showUnavailable() {
        userThumbnail.setVisibility(View.GONE);
        btnUndo.setVisibility(View.VISIBLE);
        tvDeclined.setVisibility(View.VISIBLE);
        ivRequestsAccept.setVisibility(View.GONE);
        tvRequestsJoin.setVisibility(View.GONE);
        itemView.setBackgroundColor(ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary_stressed));
    }

    @Override
    public void showInstitution(Group group) {
        // Resets the background, undo and declined views in case this holder last showed an
        // unavailable row.
        itemView.setBackgroundColor(Color.WHITE);
        btnUndo.setVisibility(View.GONE);
        tvDeclined.setVisibility(View.GONE);
        userThumbnail.setupWithGroupForRequests(group);
        userThumbnail.setVisibility(View.VISIBLE);
        // Institution rows set the label text here; showGroup leaves the label's text as it is.
        tvRequestsJoin.setText(App.getAppContext().getText(R.string.network_follow));
        tvRequestsJoin.setVisibility(View.VISIBLE);
        ivRequestsAccept.setVisibility(View.GONE);
    }
          /**
           * Wired to the join label by the binding class.
           */
          @OnClick void onGroupConnectionAccept() {
            presenter.connectGroup();
          }
    @OnClick void onUserConnectionAccept() {
        presenter.connectUser();
    }
    /**
     * Undo goes through presenter.dismiss.
     */
    @OnClick void onUndo() {
        presenter.dismiss();
    }

    @Override
    public void showGroup(Group group) {
        itemView.setBackgroundColor(Color.WHITE);
        btnUndo.setVisibility(View.GONE);
        tvDeclined.setVisibility(View.GONE);
        userThumbnail.setupWithGroupForRequests(group);
        userThumbnail.setVisibility(View.VISIBLE);
        tvRequestsJoin.setVisibility(View.VISIBLE);
        ivRequestsAccept.setVisibility(View.GONE);

    }

    @Override
    public void showUser(BasicUser user) {
        itemView.setBackgroundColor(Color.WHITE);
        btnUndo.setVisibility(View.GONE);
        tvDeclined.setVisibility(View.GONE);
        userThumbnail.setupWithDisplayable(user);
        userThumbnail.setVisibility(View.VISIBLE);
        ivRequestsAccept.setVisibility(View.VISIBLE);
        tvRequestsJoin.setVisibility(View.GONE);
    }

}
