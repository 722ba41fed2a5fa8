/*
 * Shows one network member row with a thumbnail and a connection indicator, and reports row taps
 * to a listener. The public constructor looks up the views and shows the state from
 * getConnectionState, then stores the listener. getConnectionState returns Unavailable here, and
 * it is protected so subclasses can supply another state. updateConnectionState shows at most one
 * of four indicators and hides the rest. setMember binds the thumbnail only when the member
 * changes.
 */
package net.fenratix.android.viewholders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenratix.android.R;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.views.UserThumbnailView;

public class NetworkMemberHolder extends RecyclerView.ViewHolder {

    public interface OnMemberClickListener {
        void onMemberClick(NetworkMember member);
    }

    UserThumbnailView thumbnailView;
    ImageView connectImage;
    private TextView pendingView;
    private TextView connectedView;
    private ProgressBar connectingView;
    private NetworkMember member;
    private OnMemberClickListener listener;
    boolean enabled = true;

    protected enum ConnectionState {
        Unavailable,
        Connectable,
        Connecting,
        Pending,
        Connected
    }

    NetworkMemberHolder(View itemView) {
        super(itemView);

        // The lambda reads listener and member at click time, so nothing is reported before the
        // listener is stored, and a tap before setMember passes null.
        itemView
                .setOnClickListener(
                        clicked -> {
                            if (listener != null)
                                listener.
                                        onMemberClick(member);
                        }
                );

        connectImage = (ImageView) itemView.findViewById(R.id.network_user_connect_image);
        pendingView = (TextView) itemView.findViewById(R.id.network_user_connect_pending);
        connectedView = (TextView) itemView.findViewById(R.id.network_user_connect_connected);
        connectingView = (ProgressBar) itemView.findViewById(R.id.network_user_connect_connecting);
        thumbnailView = (UserThumbnailView) itemView.findViewById(R.id.network_user_thumbnail_view);
    }

    /**
     * enabled is stored before the state is computed, so an override of getConnectionState can
     * already read it, but listener is still null during that call.
     */
    public NetworkMemberHolder(View itemView, OnMemberClickListener listener, boolean enabled) {
        this(itemView);
        this.enabled = enabled;
        updateConnectionState(getConnectionState());
        this.listener = listener;
    }

    public void setMember(NetworkMember member) {
        // An equal member is skipped so the thumbnail is not set up again; a null member keeps the
        // previous one.
        if (this.member != null && this.member.equals(member)) {
            return;
        }

        if (member == null) {
            return;
        }

        this.member = member;
        thumbnailView.setupWithGroup(member);
    }

    protected ConnectionState getConnectionState()
    {
        return ConnectionState.Unavailable;
    }

    void updateConnectionState(ConnectionState state) {
        View container = itemView.findViewById(R.id.network_user_connect_container);
        View view = null;
        View[] views = {connectingView, pendingView, connectedView, connectImage};

        // Unavailable hides the whole container, and the switch below maps it to no view, so all
        // four indicators are hidden too.
        if (state == ConnectionState.Unavailable) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }

        switch (state) {
            case Connectable:
                view = connectImage;
                break;
            case Connecting:
                view = connectingView;
                break;
            case Connected:
                view = connectedView;
                break;
            case Pending:
                view = pendingView;
                break;
            default:
                view = null;
                break;
        }

        // The check uses reference identity, so only the chosen view is shown; for example,
        // Pending shows pendingView and hides the spinner, the connected text and the connect
        // image.
        for (View v : views) {
            if (v == view) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }
}
