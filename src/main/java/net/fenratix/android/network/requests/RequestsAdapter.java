/*
 * Holds the rows of pending connection requests, with one ConnectionPresenter per row, keyed by
 * the member's id. A swipe calls scheduleAccept, which marks the row pending and queues a commit
 * on a Handler for 5 s. cancelAccept can withdraw that commit within the window; otherwise
 * commitAccept sends the connection through the row's presenter. The accepted and removing lists
 * block further swipes on a row, and the listener relays list-level events to the screen, either
 * directly or through the bridge built for the older RequestsView.
 */
package net.fenratix.android.network.requests;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mvp.PresenterAdapter;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;

import app.feed.NetworkMemberViewHolder;
import app.feed.promo.VerifyDialogDelegate;

class RequestsAdapter extends PresenterAdapter<RequestItem, ConnectionPresenter, RequestsViewHolder> implements NetworkMemberViewHolder.ConnectListener {

    /**
     * Must be set before the last row is removed, because removeItem calls showEmpty on it.
     */
    private NetworkRequestsView listener;
    /**
     * Rows that have been swiped and are waiting for their commit; isAccepted reads this list so a
     * row can't be swiped twice.
     */
    private ArrayList<RequestItem> acceptedItems = new ArrayList<>();
    /**
     * Rows between beginRemoving and endRemoving; isRemoving reads this list to block swiping.
     */
    private ArrayList<RequestItem> removingItems = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the adapter; every delayed commit runs there.
     */
    private Handler handler = new Handler();
    /**
     * Maps each row to its own commit runnable so that cancelAccept removes only that row's
     * callback. RequestItem defines no equals or hashCode, so rows are matched by identity.
     */
    private HashMap<RequestItem, Runnable> pendingRunnables = new HashMap<>();


    @Override
    protected Object getItemKey(RequestItem item) {
        return item.member.getId();
    }

    @Override
    protected ConnectionPresenter createPresenter(RequestItem item) {
        // Each presenter gets this adapter, so row actions can reach back to it.
        ConnectionPresenter newPresenter = new ConnectionPresenter(this);
        newPresenter.setItem(item);
        return  newPresenter;
    }

    ConnectionPresenter.ConnectionView getListener() {
        return listener;
    }

    boolean isRemoving(int position) {
        // Only the empty list is guarded; on a non-empty list the position must still be in range.
        if (items.size() == 0) {
            return false;
        }
        final RequestItem item = items.get(position);
        return removingItems.contains(item);
    }

    boolean isAccepted(int position) {
        if (items.size() == 0) {
            return false;
        }
        final RequestItem item = items.get(position);
        return acceptedItems.contains(item);
    }

    @Override
    public void onBindViewHolder(RequestsViewHolder holder, int position) {
        holder.bindPresenter(getPresenter(getItem(position)));
    }

    @Override
    public int getItemCount() {
        return items.size() > 0 ? items.size() : 0;
    }

    /**
     * Connect clicks coming from the shared member-row listener are ignored; here rows are
     * accepted through scheduleAccept and the row presenter.
     */
    @Override
    public void onConnectClick(NetworkMember member) {

    }

    @Override
    public RequestsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request, parent, false);
        return new RequestsViewHolder(itemView);
    }

    void cancelAccept(final RequestItem item) {
        // The runnable is taken out of the map and removed from the handler, so the 5 s commit
        // never fires.
        Runnable cancelCallback = pendingRunnables.get(item);
        pendingRunnables.remove(item);
        if (cancelCallback != null) {
            handler.removeCallbacks(cancelCallback);
        }
        acceptedItems.remove(item);
        item.pending = false;
        // The refresh waits 500 ms on a new Handler, so cancelPending, which clears only the field
        // handler, doesn't drop it.
        new Handler().postDelayed(() -> {
            updateItem(item);
            notifyItemChanged(items.indexOf(item));
        }, 500);
    }

    void scheduleAccept(int position) {
        final RequestItem item = items.get(position);
        // A row that is already accepted is ignored, so repeated calls within the window queue
        // only one commit.
        if (!acceptedItems.contains(item)) {
            // pending is set and pushed through updateItem before the redraw, so the row draws in
            // its pending state.
            item.pending = true;
            updateItem(item);
            acceptedItems.add(item);
            notifyItemChanged(position);
            Runnable handlerCallback = () -> {
                // The position is looked up again when the runnable fires, because rows can shift
                // within 5 s: a row swiped at index 3 commits at index 2 if row 1 was dismissed in
                // the meantime.
                int currentPosition = items.indexOf(item);
                commitAccept(currentPosition);
            };
            // Gives a 5000 ms window in which cancelAccept can still withdraw the accept.
            handler.postDelayed(handlerCallback, 5000);
            pendingRunnables.put(item, handlerCallback);
        }
    }

    void cancelPending() {
        // A null token removes every callback and message queued on this adapter's handler, so all
        // scheduled commits are dropped; pendingRunnables and acceptedItems are left as they are.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes the item and shows the empty state once no items are left.
     */
    public void removeItem(RequestItem item) {
        super.remove(item);
        if (items.size() == 0) {
            listener.showEmpty();
        }
    }

    void endRemoving(RequestItem item) {
        removingItems.remove(item);
    }

    private void commitAccept(int position) {
        // The position comes from the indexOf lookup done when the commit runnable runs.
        final RequestItem item = items.get(position);

        if (acceptedItems.contains(item)) {
            // Leaving the accepted list makes the row swipeable again once the request has been
            // sent.
            acceptedItems.remove(item);
        }
        if (items.contains(item)) {
            // Sends the member's type as a string and its id through that row's presenter.
            getPresenter(item).sendConnection(item.member.getType().toString(), item.member.getId(), false);
        }
    }

    public void setListener(NetworkRequestsView listener) {
        this.listener = listener;
    }

    /**
     * Lets the older requests screen listen: the rows' events reach it under its own callback
     * names. It has no verify dialogs, so a row that asks for them gets none.
     */
    public void setListener(final RequestsView view) {
        setListener(new NetworkRequestsView() {
            @Override
            public void hideProgress() {
                // showRequests and showNoRequests replace the loading row.
            }

            @Override
            public void showProgress() {
                view.showLoading();
            }

            @Override
            public void showEmpty() {
                view.showNoRequests();
            }

            @Override
            public void showRequests(List<RequestItem> requestItems) {
                view.showRequests(requestItems);
            }

            @Override
            public void showError(Throwable t) {
                view.showError(t);
            }

            @Override
            public VerifyDialogDelegate getPresenter() {
                return null;
            }

            @Override
            public void showProfile(Object id) {
                view.openProfile(id);
            }

            @Override
            public void onGroupConnected() {
                view.showJoinedGroup();
            }

            @Override
            public void onInstitutionConnected() {
                view.showJoinedInstitution();
            }

            @Override
            public void showGroupProfile(Group group) {
                view.openGroup(group);
            }

            @Override
            public void showUserProfile(BasicUser user) {
                view.onUserSelected(user);
            }

            @Override
            public void refreshContent() {
                view.showRequestAccepted();
            }

            @Override
            public void showConnectError() {
                view.showConnectionError();
            }

            @Override
            public void showGroupOptions(Group group) {
                view.openInstitution(group);
            }
        });
    }

    /**
     * Drops the row from the list without answering the request.
     */
    void dismissItem(int position) {
        removeItem(items.get(position));
    }

    /**
     * Every row is a request: the list has no header or footer rows.
     */
    boolean isHeader(int position) {
        return false;
    }

    boolean isFooter(int position) {
        return false;
    }

    /**
     * Blocks swiping on the row until endRemoving is called for the same item.
     */
    void beginRemoving(RequestItem item) {
        removingItems.add(item);
    }
}
