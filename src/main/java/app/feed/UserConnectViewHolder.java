/*
 * Extends the network row to show a user and send connection requests for that user. All holders
 * share one static ConnectionQueue. It runs at most five requests at once and keeps waiting users
 * in order behind them. The queue reports progress to holders through weakly held callbacks that
 * are matched by user id, so a recycled holder follows whichever user it is bound to now. The
 * row's connect state comes from the queue and the user's connection status, and is redrawn when
 * binding, when enabling, and when the queue reports that a request started or finished.
 */
package app.feed;

import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import mvp.BaseItemPresenter;

import net.fenratix.android.R;
import net.fenratix.android.UserCache;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.utils.App;

import app.analytics.Provider2;
import app.network.follows.FollowRepository;

import users.UserClickListener;

import app.rx.ReplyObserver;

public class UserConnectViewHolder<N extends BaseItemPresenter<?, ?>> extends NetworkMemberViewHolder<N> {
    /**
     * This instance is static, so requests and queued state are shared by every holder and outlive
     * any single row.
     */
    private static ConnectionQueue connectionQueue = new ConnectionQueue();
    private final boolean readOnly;
    private BasicUser user;
    private UserConnectListener userClickListener;
    private ConnectionCallback callback;

    private static abstract class ConnectionCallback {
        abstract BasicUser getUser();

        abstract void onConnected(BasicUser basicUser);

        abstract void onConnecting();
    }

    // Sends connection requests, at most five at a time, and reports progress to the registered callbacks.
    private static class ConnectionQueue {
        /**
         * Counts requests that have started but not yet finished. Those users sit at the front of
         * queued, so queued.get(inFlight) is the first waiting user.
         */
        private int inFlight;
        private List<BasicUser> queued;
        private List<WeakReference<ConnectionCallback>> listeners;
        private String currentUserId;
        private final int maxConcurrent;

        private ConnectionQueue() {
            this.queued = new ArrayList();
            this.listeners = new ArrayList();
            this.maxConcurrent = 5;
            this.inFlight = 0;
        }

        /**
         * Holders for this user switch to Connecting before the request starts, and inFlight is
         * raised so processQueue counts this slot.
         */
        private void startConnect(final BasicUser user) {
            notifyConnecting(user);
            this.inFlight++;
            AnalyticsTracker.trackEventWithTargets("Profile", "Connect", user.getId(), Provider2.ALL);
            FollowRepository.requestConnection(Typeable.TargetType.USER.toString(), user.getId(), true).subscribeWith(new ReplyObserver<ConnectionResponse>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request is still finished: the user leaves the queue and holders
                    // redraw from the unchanged status.
                    ConnectionQueue.this.onFinished(user);
                }

                @Override
                public void onNext(ConnectionResponse response) {
                    // The returned status is stored on the user and cached before holders are
                    // told, so their resolveState reads the new status.
                    user.setConnectionStatus(response.getStatus());
                    UserCache.cacheUser(user);
                    ConnectionQueue.this.onFinished(user);
                }
            });
        }

        /**
         * Starts at most one request per call. Calls come from enqueue and from each finish, so
         * each call fills the slot that just opened.
         */
        private void processQueue() {
            if (this.inFlight < this.maxConcurrent && this.queued.size() > 0 && this.inFlight < this.queued.size()) {
                startConnect(this.queued.get(this.inFlight));
            }
        }

        private void onFinished(final BasicUser user) {
            // Removing a finished user from the front of queued and then decrementing inFlight
            // keeps waiting users right after the in-flight ones. For example, with queued holding
            // A to F and inFlight at 5, F waits at index 5. When A finishes, queued holds B to F,
            // inFlight is 4, and index 4 is F.
            this.queued.remove(user);
            notifyConnected(user);
            this.inFlight--;
            processQueue();
        }

        void addCallback(ConnectionCallback callback) {
            // Weak references let holders be garbage collected without unregistering. Cleared
            // references are pruned during notification.
            this.listeners.add(new WeakReference(callback));
        }

        String getCurrentUserId() {
            // The id is read from the cached user once, then kept for later calls.
            if (this.currentUserId == null) {
                this.currentUserId = UserRepository.getCachedUser2(App.getAppContext()).getId();
            }
            return this.currentUserId;
        }

        ConnectState stateOf(BasicUser user) {
            // Rows for the signed-in user, or rows shown while no current id is known, offer no
            // connect action.
            if (getCurrentUserId() == null || getCurrentUserId().equals(user.getId())) {
                return ConnectState.Unavailable;
            }
            // Both in-flight and waiting users count as Connecting.
            if (this.queued.contains(user))
                return ConnectState.Connecting;
            ConnectionStatus status = user.getConnectionStatus();
            switch (status) {
                case NOT_CONNECTED:
                // A received request shows the connect button, the same as no connection.
                case RECEIVED:
                    return ConnectState.Connectable;
                case SENT:
                    return ConnectState.Pending;
                case CONFIRMED:
                    return ConnectState.Connected;
                default:
                    return ConnectState.Unavailable;
            }
        }

        void notifyConnected(BasicUser user) {
            Iterator<WeakReference<ConnectionCallback>> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<ConnectionCallback> ref = iterator.next();
                ConnectionCallback listener = ref.get();
                if (listener == null) {
                    iterator.remove();
                } else if (listener.getUser() != null && listener.getUser().getId().equals(user.getId())) {
                    listener.onConnected(user);
                }
            }
        }

        void notifyConnecting(BasicUser user) {
            Iterator<WeakReference<ConnectionCallback>> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<ConnectionCallback> ref = iterator.next();
                ConnectionCallback listener = ref.get();
                if (listener == null) {
                    iterator.remove();
                } else if (listener.getUser() != null && listener.getUser().getId().equals(user.getId())) {
                    listener.onConnecting();
                }
            }
        }

        void enqueue(BasicUser user) {
            // A null user or a user already queued is ignored, so repeated taps do not send
            // duplicate requests.
            if (user != null && !this.queued.contains(user)) {
                this.queued.add(user);
                processQueue();
            }
        }
    }

    public interface UserConnectListener extends UserClickListener {
    }

    public UserConnectViewHolder(View v) {
        super(v);
        this.readOnly = false;
        this.user = null;
        // getUser reads the field when called, so the queue matches against whatever user the
        // holder has bound at that moment.
        this.callback = new ConnectionCallback() {
            @Override
            BasicUser getUser() {
                return UserConnectViewHolder.this.user;
            }

            @Override
            void onConnected(BasicUser u) {
                UserConnectViewHolder.this.showState(UserConnectViewHolder.this.resolveState());
                // After a request finishes, a toast is shown when the cached current user is not
                // verified.
                if (!UserRepository.getCachedUser2(App.getAppContext()).isVerified())
                    Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.connect_your_request_to_connect_will_be_sent_once_verified), Toast.LENGTH_LONG).show();
            }

            @Override
            void onConnecting() {
                UserConnectViewHolder.this.showState(ConnectState.Connecting);
            }
        };
        // The reported position is the adapter position minus two.
        v.setOnClickListener(view -> {
            if (UserConnectViewHolder.this.userClickListener != null)
                UserConnectViewHolder.this.userClickListener.onUserClicked(UserConnectViewHolder.this.user, UserConnectViewHolder.this.getAdapterPosition() - 2);
        });
        this.connectImage.setOnClickListener(view -> {
            final String id = UserConnectViewHolder.this.user.getId();
            // Taps are ignored when the user is already connected or a request is already sent.
            if (UserConnectViewHolder.this.user.getConnectionStatus() != ConnectionStatus.CONFIRMED && UserConnectViewHolder.this.user.getConnectionStatus() != ConnectionStatus.SENT) {
                UserConnectViewHolder.this.onConnectTapped(false, id);
            }
        });
        connectionQueue.addCallback(this.callback);
    }

    /**
     * The user is stored before showState, so resolveState sees the new user.
     */
    private void bindUser(BasicUser user, ImageLoadingListener listener) {
        this.thumbnail.bindUser(user, listener);
        this.user = user;
        showState(resolveState());
    }

    private void enqueueUser() {
        connectionQueue.enqueue(this.user);
    }

    private void onConnectTapped(boolean easyConnect, final String id) {
        if (easyConnect) {
            confirmConnection(id);
        } else {
            enqueueUser();
        }
    }

    private void confirmConnection(final String id) {
        this.itemView.postDelayed(new Runnable() {
            public void run() {
                if (UserConnectViewHolder.this.user.getId().equals(id)) {
                    UserConnectViewHolder.this.user.setConnectionStatus(ConnectionStatus.CONFIRMED);
                } else {
                    UserCache.getUser(id).setConnectionStatus(ConnectionStatus.CONFIRMED);
                }
                UserConnectViewHolder.this.showState(UserConnectViewHolder.this.resolveState());
            }
        }, 1000);
    }

    @Override
    protected ConnectState resolveState() {
        // A disabled holder shows nothing, whatever the user's status.
        if (this.user == null || !this.enabled) {
            return ConnectState.Unavailable;
        }
        return connectionQueue.stateOf(this.user);
    }

    public void setUser(BasicUser user) {
        bindUser(user, new SimpleImageLoadingListener());
    }

    public void setConnectEnabled(boolean connectEnabled) {
        // The row is redrawn at once, so turning connect off hides the container.
        this.enabled = connectEnabled;
        showState(resolveState());
    }

    public UserConnectViewHolder(View v, UserConnectListener userClickListener, boolean connectEnabled) {
        this(v);
        this.enabled = connectEnabled;
        // Hiding the image here covers the time before the first setUser call. Once setUser binds
        // a user, resolveState gives Unavailable for a disabled holder.
        if (!connectEnabled)
            connectImage.setVisibility(View.GONE);
        this.userClickListener = userClickListener;
    }
}
