/*
 * Sets up both click listeners once in a shared private constructor. Each public constructor then
 * fills in one of the two listener fields, so either only the row tap or only the connect button
 * reports, depending on which listener type was passed. bind stores the user that both listeners
 * read.
 */
package net.fenratix.android.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.views.UserThumbnailView;

/**
 * A user row (row_network_user): avatar, name and job title. A tap on the row selects the user;
 * with actions shown, the connect button reports an action on the user.
 */
public class UserViewHolder<T extends BasicUser> extends RecyclerView.ViewHolder {

    public interface UserClickListener {
        void onUserSelected(BasicUser user);
    }

    public interface UserActionListener {
        void onUserAction(BasicUser user, int position);
    }

    private final UserThumbnailView thumbnailView;
    private final View actionContainer;
    private UserClickListener clickListener;
    private UserActionListener actionListener;
    private T user;

    public UserViewHolder(View itemView, UserClickListener listener, boolean showActions) {
        this(itemView, showActions);
        // Assigned after the chained constructor. This works because the listeners read the field
        // only when clicked.
        this.clickListener = listener;
    }

    public UserViewHolder(View itemView, UserActionListener listener, boolean showActions) {
        this(itemView, showActions);
        // The click listener stays null here, so row taps do nothing for holders made with an
        // action listener.
        this.actionListener = listener;
    }

    private UserViewHolder(View itemView, boolean showActions) {
        super(itemView);
        thumbnailView = itemView.findViewById(R.id.network_user_thumbnail_view);
        actionContainer = itemView.findViewById(R.id.network_user_connect_container);
        if (actionContainer != null) {
            // A layout without the connect container is allowed; no visibility is set then.
            actionContainer.setVisibility(showActions ? View.VISIBLE : View.GONE);
        }
        // The user is read at click time, so a click before bind does nothing.
        itemView.setOnClickListener(v -> {
            if (clickListener != null && user != null) {
                clickListener.onUserSelected(user);
            }
        });
        View connectButton = itemView.findViewById(R.id.network_user_connect_image);
        if (connectButton != null) {
            connectButton.setOnClickListener(v -> {
                if (actionListener != null && user != null) {
                    // Reports the position at tap time, which can be NO_POSITION while the row is
                    // being removed.
                    actionListener.onUserAction(user, getAdapterPosition());
                }
            });
        }
    }

    public void bind(T user) {
        this.user = user;
        thumbnailView.setupWithDisplayable(user);
    }
}
