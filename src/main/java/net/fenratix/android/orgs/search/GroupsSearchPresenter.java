/*
 * Runs group searches for the search screen. A query of three or more characters starts a page 1
 * request with a delay of 500, scrolling asks for later pages, and each reply is appended to data
 * and rendered by updateView. Each load first disposes the previous subscription, so only the
 * newest request can deliver.
 */
package net.fenratix.android.orgs.search;

import java.util.ArrayList;
import java.util.List;

import mvp.ListPresenter;
import app.rx.ReplyObserver;

import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;

class GroupsSearchPresenter extends ListPresenter<List<Group>, GroupsSearchView> {

    private GroupsRepository.GroupKind groupType;
    private String query;
    /**
     * Holds getPages() of the last reply, or -1 before any reply. If that reported 3, a request
     * for page 4 returns without loading, while page 3 still loads.
     */
    private int nextPage = -1;
    // set when the screen was opened with a search term, until that term is re-applied once
    private boolean hasQuery = false;

    GroupsSearchPresenter(GroupsRepository.GroupKind groupType, String query) {
        this.groupType = groupType;
        this.query = query;
        // query must be non-null because length() is called on it.
        if (query.length() > 0)
            hasQuery = true;
        data = new ArrayList<>();
    }

    private void loadPage(long delay, int page) {

        disposables.clear();
        disposables.add(GroupsRepository.fetchGroups(delay, groupType.getPluralName(), query, page)
                .subscribeWith(new ReplyObserver<ResultPaginatedReply<Group>>() {
                    @Override
                    public void onNext(ResultPaginatedReply<Group> reply) {
                        getView().hideProgress();
                        getView().hideLoadMoreProgress();
                        // Appends; requestPage gives page 1 a fresh list, so pages pile up only
                        // within one query.
                        data.addAll(reply.getResults());
                        nextPage = reply.getPages();
                        updateView();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().hideProgress();
                        getView().hideLoadMoreProgress();
                        // Only the progress indicators are hidden; data and nextPage are left as
                        // they were.
                        getView().showErrorMessage(e.getLocalizedMessage());
                    }
                }));
    }

    @Override
    protected void updateView() {


        // A non-empty query with no results re-applies the query once when opened with a term,
        // otherwise shows "no results".
        if (query != null && !query.equals("")) {
            if (data.size() == 0) {
                if (hasQuery) {
                    hasQuery = false;
                    getView().setSearchQuery(query);
                } else {
                    getView().showNoResults(query);
                }
            } else {
                getView().hideMessage();
            }
        } else {
            // An empty query replaces the list with a fresh empty one, discarding any results,
            // before the prompt is shown.
            data = new ArrayList<>();
            getView().showSearchPrompt(groupType.getPluralName());
        }

        getView().showGroups(data);
    }

    @Override
    public void attachView(GroupsSearchView view) {
        super.attachView(view);
    }

    void onQueryChanged(String s) {
        query = s;
        if (isViewAttached()) {
            // An empty box shows the prompt and clears the list without any request; one or two
            // characters only update the stored query.
            if (s.length() == 0) {
                getView().showSearchPrompt(groupType.getPluralName());
                data.clear();
                updateView();
                return;
            }

            if (s.length() > 2)
                requestPage(500, 1);
        }
    }

    void requestPage(long delay, int page) {
        // Page 1 resets nextPage and the list before loading, so the previous query's results are
        // dropped.
        if (page == 1) {
            getView().trackQuery(query, groupType.getPluralName());
            getView().showProgress();
            getView().clearMessage();
            nextPage = -1;
            data = new ArrayList<>();
            loadPage(delay, page);
        } else {
            if (nextPage != -1 && page > nextPage)
                return;
            getView().showLoadMoreProgress();
            loadPage(delay, page);
        }
    }
}
