/*
 * Shows one network member as a row with a thumbnail and a connect area. The connect area holds
 * four views, and at most one of them is visible at a time. setMember binds the member and the
 * thumbnail. showState picks which connect view to show, or hides the whole container.
 * resolveState decides the state; here it always gives Unavailable, so subclasses override it to
 * drive showState. A tap on the row passes the currently bound member to the ConnectListener, if
 * one is set.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import mvp.BaseItemPresenter;
import items.InvitePresenter;

import net.fenratix.android.R;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.views.UserThumbnailView;

public class NetworkMemberViewHolder<N extends BaseItemPresenter> extends InvitePresenter<N> {
    boolean enabled = true;
    ImageView connectImage;
    UserThumbnailView thumbnail;
    private NetworkMember member;
    private ConnectListener listener;
    private TextView pendingText;
    private TextView connectedText;
    private ProgressBar connectingBar;

    NetworkMemberViewHolder(View v) {
        super(v);
        // The lambda reads member and listener when the row is tapped, not when it is built. A
        // member bound later is the one reported, and taps are ignored until a listener is set.
        v.setOnClickListener(view -> {
            if (listener != null)
                listener.onConnectClick(member);
        });
        connectImage = v.findViewById(R.id.network_user_connect_image);
        pendingText = v.findViewById(R.id.network_user_connect_pending);
        connectedText = v.findViewById(R.id.network_user_connect_connected);
        connectingBar = v.findViewById(R.id.network_user_connect_connecting);
        this.thumbnail = v.findViewById(R.id.network_user_thumbnail_view);
    }

    /**
     * The base holder has no connection data, so it reports Unavailable, which hides the connect
     * container.
     */
    protected ConnectState resolveState() {
        return ConnectState.Unavailable;
    }

    public void setMember(NetworkMember networkMember) {
        // The thumbnail is rebound only when the member changes, so binding the same member again
        // does no image work. A null member is ignored and the previous member stays bound.
        if (member == null || !member.equals(networkMember)) {
            if (networkMember == null)
                return;
            this.member = networkMember;
            thumbnail.setupWithGroup(networkMember);
        }
    }

    /**
     * The container is hidden only for Unavailable. Every other state makes it visible and leaves
     * exactly one child shown. For example, Pending shows pendingText and hides the bar, the
     * connected text and the image.
     */
    public void showState(ConnectState state) {
        View connect = itemView.findViewById(R.id.network_user_connect_container);
        View[] views = new View[]{connectingBar, pendingText, connectedText, connectImage};
        if (state == ConnectState.Unavailable)
            connect.setVisibility(View.GONE);
        else
            connect.setVisibility(View.VISIBLE);
        View visible = null;
        switch (state) {
            case Connectable:
                visible = connectImage;
                break;
            case Connected:
                visible = connectedText;
                break;
            case Connecting:
                visible = connectingBar;
                break;
            case Pending:
                visible = pendingText;
                break;
            case Unavailable:
                break;
        }
        // Unavailable leaves visible null, so this loop hides all four child views.
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            if (v == visible)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

    /**
     * The initial state is shown before the listener is stored. A subclass's resolveState decides
     * what the row starts with.
     */
    public NetworkMemberViewHolder(View v, ConnectListener listener, boolean enableConnect) {
        this(v);
        this.enabled = enableConnect;
        showState(resolveState());
        this.listener = listener;
    }

    protected enum ConnectState {
        Unavailable,
        Connectable,
        Connecting,
        Pending,
        Connected
    }

    public interface ConnectListener {
        void onConnectClick(NetworkMember member);
    }
}
