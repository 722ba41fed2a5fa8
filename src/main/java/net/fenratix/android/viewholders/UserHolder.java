/*
 * Binds a user to the row's thumbnail and keeps the user, so that one click listener set in the
 * constructor can report it with the current adapter position.
 */
package net.fenratix.android.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.views.UserThumbnailView;

/**
 * A user row (row_network_user) whose tap is reported with the row's position; its connect
 * controls can be shown or hidden.
 */
public class UserHolder extends RecyclerView.ViewHolder {

    public interface UserHolderListener {
        void onUserClicked(BasicUser user, int position);
    }

    private final UserThumbnailView thumbnailView;
    private final View actionContainer;
    private final UserHolderListener listener;
    private BasicUser user;

    public UserHolder(View itemView, UserHolderListener listener, boolean actionsVisible) {
        super(itemView);
        this.listener = listener;
        thumbnailView = itemView.findViewById(R.id.network_user_thumbnail_view);
        actionContainer = itemView.findViewById(R.id.network_user_connect_container);
        setActionsVisible(actionsVisible);
        itemView.setOnClickListener(v -> {
            // The user is read at click time, so taps before bind report nothing.
            // getAdapterPosition gives the position at the moment of the tap, which can be
            // NO_POSITION while the row is being removed.
            if (this.listener != null && user != null) {
                this.listener.onUserClicked(user, getAdapterPosition());
            }
        });
    }

    public void setActionsVisible(boolean visible) {
        // A layout without the connect container is tolerated; the call then does nothing.
        if (actionContainer != null) {
            actionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void bind(BasicUser user) {
        this.user = user;
        thumbnailView.setupWithDisplayable(user);
    }
}
