/*
 * Drives the paged updates feed. It fetches pages from FeedRepository, turns entries into
 * UpdateItems, appends them to the list it owns (data), and pushes the whole list to the attached
 * UpdatesView. It also hides and unhides updates, sends connection requests and answers group join
 * requests. Each request is an Rx subscription added to disposables, with its result reported back
 * to the view. While a view is attached, EventBus slots route row events into this presenter.
 * Replies can arrive with no view attached, so each view call is guarded, and attachView replays
 * the loading flag.
 */
package net.fenratix.android.feed.activities.updates;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.rx.ReplyObserver;

import events.EventBus;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.VisibilityReply;
import net.fenratix.android.api.TargetTypeKt;
import net.fenratix.android.feed.models.UpdateItem;
import net.fenratix.android.feed.models.UpdateVerb;
import net.fenratix.android.feed.models.UpdatesFeedResponse;
import net.fenratix.android.feed.models.UpdatesResourceEntry;
import net.fenratix.android.feed.repo.FeedRepository;

import app.network.follows.FollowRepository;

import se.ItemCallback;

import ui.UpdatesView;

import app.feed.promo.BasePresenter;

public class UpdatesPresenter extends BasePresenter<List<UpdateItem>, UpdatesView> {

    /**
     * -1 means the total page count is not known yet. Otherwise it holds the page count from the
     * last successful reply, and loadMore uses it as an upper bound.
     */
    private int lastPage = -1;
    /**
     * True from the start of loadFeed until a reply with a response body or an error arrives;
     * attachView uses it to restore the loading indicator.
     */
    private boolean loading = false;

    /*package*/ UpdatesPresenter() {
        // Page 1 is requested during construction, before any view can be attached. A reply that
        // arrives with no view still has its items appended to data.
        setData(new ArrayList<>());
        loadFeed(1);
    }

    /**
     * Entries whose actor id is missing from users are dropped and order is kept. For example,
     * three entries with one unknown actor produce two items.
     */
    private List<UpdateItem> toUpdateItems(
            final List<UpdatesResourceEntry> entries,
            final Map<String, BasicUser> users
    ) {
        List<UpdateItem> result = new ArrayList<>();
        for (UpdatesResourceEntry entry : entries) {
            BasicUser user = users.get(entry.actor);
            if (user == null) continue;
            result.add(new UpdateItem(entry, user));
        }
        return result;
    }

    /**
     * Appends the requested page to data rather than replacing it, so pages accumulate in
     * request-completion order.
     */
    private void loadFeed(int page) {
        loading = true;

        if (getView() != null) {
            getView().showLoading();
        }

        disposables.add(
                FeedRepository.getUpdatesFeed(page).subscribeWith(new ReplyObserver<ActivityReply<UpdatesFeedResponse>>() {
                    @Override
                    public void onNext(ActivityReply<UpdatesFeedResponse> reply) {
                        disposables.remove(this);
                        // Only a reply carrying a response body updates lastPage, clears loading
                        // and appends items; a reply without one changes none of this state.
                        if (reply.getResponse() != null) {
                            lastPage = reply.getResponse().getPages();
                            loading = false;
                            final List<UpdatesResourceEntry> entries = reply.getResponse().getEntries();
                            final Map<String, BasicUser> users = reply.getResponse().getUsers();
                            // Items are appended before the view check, and showItems receives the
                            // whole accumulated list, not just this page.
                            data.addAll(toUpdateItems(entries, users));
                            if (getView() == null) return;
                            getView().hideLoading();
                            getView().showItems(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.remove(this);
                        // loading is cleared before the view check, so a view attached later will
                        // hide its indicator.
                        loading = false;
                        final UpdatesView v = getView();
                        if (v == null) return;
                        v.showError(e.getLocalizedMessage());
                        v.hideLoading();
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * Drops the old item and inserts a new item at position 0, built from the server-returned
     * entry with its verb rewritten. GROUP_REQUEST_ACCEPTED becomes
     * GROUP_REQUEST_ACCEPTED_FOR_ADMIN, and any other verb becomes
     * GROUP_REQUEST_REJECTED_FOR_ADMIN. The resource object is mutated in place.
     */
    private void replaceWithAdminVerb(
            final UpdateItem item, final UpdatesResourceEntry resource, final BasicUser actor
    ) {
        data.remove(item);
        if (resource.verb == UpdateVerb.GROUP_REQUEST_ACCEPTED) {
            resource.verb = UpdateVerb.GROUP_REQUEST_ACCEPTED_FOR_ADMIN;
        } else {
            resource.verb = UpdateVerb.GROUP_REQUEST_REJECTED_FOR_ADMIN;
        }
        data.add(0, new UpdateItem(resource, actor));
        if (getView() != null) getView().showItems(data);
    }

    /**
     * Forwards any object to the view's onItemClicked. It receives both UpdateItems from the bus
     * and an item's nested resource after connection and join-request results.
     */
    private void onAction(final Object item) {
        UpdatesView v = getView();
        if (v == null) return;
        v.onItemClicked(item);
    }

    private void onItemRemoved(final UpdateItem item) {
        UpdatesView v = getView();
        if (v == null) return;
        v.removeItem(item);
    }

    /**
     * Requests visible=true, but the hidden flag is set from the server's isVisible reply rather
     * than assumed, so the row expands only if the server reports it visible.
     */
    private void unhideUpdate(final UpdateItem item) {
        disposables.add(
                FeedRepository.setVisibility(item, true).subscribeWith(new ReplyObserver<VisibilityReply>() {
                    @Override
                    public void onNext(VisibilityReply resp) {
                        disposables.remove(this);
                        item.setHidden(!resp.isVisible());
                        UpdatesView v = getView();
                        if (v == null) return;
                        v.updateItem(item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.remove(this);
                        UpdatesView v = getView();
                        if (v == null) return;
                        v.showError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    @Override
    public void attachView(UpdatesView view) {
        super.attachView(view);
        // A feed load may already be running when the view attaches, for example the page 1
        // request from the constructor, so the indicator is synced to loading.
        if (loading) {
            view.showLoading();
        } else {
            view.hideLoading();
        }

        // Bus events carry untyped objects, so each callback ignores anything that is not an
        // UpdateItem.
        ItemCallback onActionCb = item -> {
            if (item instanceof UpdateItem) onAction(item);
        };
        ItemCallback onRemoveCb = item -> {
            if (item instanceof UpdateItem) onItemRemoved((UpdateItem) item);
        };
        ItemCallback onUnhideCb = item -> {
            if (item instanceof UpdateItem) unhideUpdate((UpdateItem) item);
        };

        // Bus slots 0, 1 and 2 route action, remove and unhide events; only UpdateItem instances are
        // handled. detachView unregisters all three.
        EventBus.subscribe(0, this, onActionCb);
        EventBus.subscribe(1, this, onRemoveCb);
        EventBus.subscribe(2, this, onUnhideCb);
    }

    /**
     * Counterpart of unhideUpdate with visible=false. The item collapses only if the reply reports
     * it not visible, and the view is asked to update that single item.
     */
    void hideUpdate(final UpdateItem item) {
        disposables.add(
                FeedRepository.setVisibility(item, false).subscribeWith(new ReplyObserver<VisibilityReply>() {
                    @Override
                    public void onNext(VisibilityReply resp) {
                        item.setHidden(!resp.isVisible());
                        UpdatesView v = getView();
                        if (v == null) return;
                        v.updateItem(item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UpdatesView v = getView();
                        if (v == null) return;
                        v.showError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        );
    }

    /**
     * Sends the item's type name and target id to FollowRepository. On success it stores the
     * returned status on the nested resource, updates the row, then passes that resource to
     * onAction. On error it shows the message and still passes the resource to onAction. Both
     * paths stop early when no view is attached.
     */
    void sendConnectionRequest(final UpdateItem item) {
        disposables.add(
                FollowRepository.requestConnection(item.getType().toString(), item.getTargetId(), true)
                        .subscribeWith(new ReplyObserver<ConnectionResponse>() {
                            @Override
                            public void onNext(ConnectionResponse resp) {
                                disposables.remove(this);
                                item.getResource().getResource().setConnectionStatus(resp.getStatus());
                                if (getView() == null) return;
                                getView().updateItem(item);
                                UpdatesPresenter.this.onAction(item.getResource().getResource());
                            }

                            @Override
                            public void onError(Throwable e) {
                                disposables.remove(this);
                                if (getView() == null) return;
                                getView().showError(e.getLocalizedMessage());
                                UpdatesPresenter.this.onAction(item.getResource().getResource());
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
        );
    }

    /**
     * Pages past the known count are ignored. For example, with lastPage 3 a request for page 4
     * returns at once while page 3 loads. Before the first successful reply (lastPage -1), any
     * page is requested.
     */
    public void loadMore(int page) {
        if (lastPage != -1 && page > lastPage) return;
        loadFeed(page);
    }

    /**
     * Sends the actor's id as the payload, the plural name of the item's target type, and "accept"
     * or "ignore". On a successful reply with a body, the first returned entry replaces this item
     * through replaceWithAdminVerb. Errors show the message and forward the nested resource to
     * onAction.
     */
    void respondToJoinRequest(
            final UpdateItem item,
            final boolean accept
    ) {
        GrantGroupJoinRequestPayload payload = new GrantGroupJoinRequestPayload(item.getActor().getId());
        String targetType = TargetTypeKt.toTargetType(item.getType().toString()).getPluralName();

        disposables.add(
                FeedRepository.grantGroupJoinRequest(payload, targetType, item.getTargetId(), accept ? "accept" : "ignore")
                        .subscribeWith(new ReplyObserver<ResponseReply<UpdatesFeedResponse>>() {
                            @Override
                            public void onNext(ResponseReply<UpdatesFeedResponse> reply) {
                                if (reply.isSuccess() && reply.getResponse() != null) {
                                    replaceWithAdminVerb(item, reply.getResponse().getEntries().get(0), item.getActor());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                disposables.remove(this);
                                if (getView() == null) return;
                                getView().showError(e.getLocalizedMessage());
                                UpdatesPresenter.this.onAction(item.getResource().getResource());
                            }

                            @Override
                            public void onComplete() {
                            }
                        })
        );
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.unsubscribe(this);
    }

    /**
     * Resetting lastPage lets loadMore request any page again after the list is cleared.
     */
    public void reload() {
        // A fresh empty list replaces data, so later pages accumulate from scratch. The view
        // receives the new items through showItems once the page 1 reply arrives.
        setData(new ArrayList<>());
        lastPage = -1;
        loadFeed(1);
    }

    void onConnectClicked(UpdateItem item) {
        sendConnectionRequest(item);
    }

}
