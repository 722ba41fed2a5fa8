/*
 * Loads a group's update feed page by page into one list that keeps growing, and shows the whole
 * list after each page. Each entry is paired with its actor from the reply's users map. While a
 * view is attached, the presenter listens on EventBus channels 1 (open the item menu) and 2
 * (visibility request), and it unregisters on detach. hideItem and toggleVisibility send a
 * visibility change, then set the item's hidden flag from the reply and refresh that item.
 */
package net.fenratix.android.orgs.details.updates;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import events.EventBus;

import mvp.ListPresenter;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.responses.EntriesResponse;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.VisibilityReply;
import net.fenratix.android.feed.models.UpdateItem;
import net.fenratix.android.feed.models.UpdatesResourceEntry;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.GroupEntry;
import net.fenratix.android.orgs.models.GroupUpdateItem;
import net.fenratix.android.orgs.models.GroupUpdatesResponse;

import app.rx.ReplyObserver;

import ui.UpdatesView;

class GroupUpdatesPresenter extends ListPresenter<List<UpdateItem>, GroupUpdatesView> {

    private GroupEntry group;
    /**
     * -1 means no page has come back yet, so loadPage does not limit the page number.
     */
    private int totalPages = -1;

    GroupUpdatesPresenter(String groupJson) {
        this.group = BaseRepository.getGson2().fromJson(groupJson, GroupEntry.class);
        initialize();
    }

    private List<UpdateItem> buildItems(List<UpdatesResourceEntry> resources, Map<String,
            BasicUser> users) {
        List<UpdateItem> items = new ArrayList<>();

        for (UpdatesResourceEntry resource : resources) {
            // Entries whose actor id is not in the users map are dropped; for example, 10 entries
            // with 2 unknown actors give 8 items.
            BasicUser actor = users.get(resource.actor);

            if (actor != null) {
                items.add(new GroupUpdateItem(resource, actor));
            }
        }

        return items;
    }

    private void loadUpdates(int page, String id) {
        this.disposables.add(GroupsRepository.getGroupUpdates(this.group.getTarget().getType().toString(), id,
                page).subscribeWith(new ReplyObserver<ResponseReply<GroupUpdatesResponse>>() {
            @Override
            public void onNext(ResponseReply<GroupUpdatesResponse> responseReply) {
                disposables.delete(this);
                if (getView() != null) getView().hideProgress();
                EntriesResponse response = responseReply.getResponse();
                totalPages = response.getPages();
                List<UpdatesResourceEntry> resources =
                        responseReply.getResponse().getEntries();
                Map<String, BasicUser> actors = responseReply.getResponse().getUsers();

                // New items are appended rather than replacing the list, and showItems receives
                // the whole accumulated list.
                data.addAll(buildItems(resources, actors));
                if (getView() != null) getView().showItems(data);
            }

            @Override
            public void onError(Throwable e) {
                disposables.delete(this);

                if (getView() != null) {
                    getView().hideProgress();
                    getView().showError(e.getMessage());
                }
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    private void openItem(UpdateItem updateItem) {
        if (getView() == null) return;

        getView().showItemMenu(updateItem);
    }

    private void toggleVisibility(UpdateItem updateItem) {
        // This request always asks for visible = true, and the hidden flag is then taken from the
        // reply rather than assumed.
        disposables.add(FeedRepository.setVisibility(updateItem, true)
                .subscribeWith(new ReplyObserver<VisibilityReply>() {
                    @Override
                    public void onNext(VisibilityReply reply) {
                        disposables.delete(this);
                        updateItem.setHidden(!reply.isVisible());

                        UpdatesView view = getView();

                        if (view == null) return;

                        view.updateItem(updateItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.delete(this);
                        UpdatesView view = getView();

                        if (view == null) return;

                        view.showError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    public void attachView(GroupUpdatesView view) {
        super.attachView(view);

        // On reattach, progress is shown only while a request is still pending.
        if (getView() != null && disposables.size() > 0) {
            getView().showProgress();
        }

        // Handlers are registered on each attach and removed together by EventBus.unregister(this)
        // in detachView.
        EventBus.register(1, this, (data) -> {
            if (data instanceof UpdateItem) {
                openItem((UpdateItem) data);
            }
        });

        EventBus.register(2, this, (data) -> {
            if (data instanceof UpdateItem) {
                toggleVisibility((UpdateItem) data);
            }
        });
    }

    @Override
    public void detachView() {
        super.detachView();

        EventBus.unregister(this);
    }

    void hideItem(UpdateItem updateItem) {
        disposables.add(FeedRepository.setVisibility(updateItem, false)
                .subscribeWith(new ReplyObserver<VisibilityReply>() {
                    @Override
                    public void onNext(VisibilityReply reply) {
                        disposables.delete(this);
                        updateItem.setHidden(!reply.isVisible());

                        UpdatesView view = getView();

                        if (view == null) return;

                        view.updateItem(updateItem);
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.delete(this);
                        UpdatesView view = getView();

                        if (view == null) return;

                        view.showError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    void loadPage(int page) {
        // Once the count is known, higher pages are skipped; for example, with 3 pages,
        // loadPage(4) returns. Before the first reply, any page is requested.
        if (totalPages != -1 && page > totalPages) return;

        loadUpdates(page, this.group.getId());
    }

    protected void initialize() {
        totalPages = -1;
        setData(new ArrayList<>());
        loadPage(1);
    }

    @Override
    protected void deliverResults() {
    }

}
