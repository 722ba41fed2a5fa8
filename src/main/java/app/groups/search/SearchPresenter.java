/*
 * Turns query edits into paged group fetches and pushes results back through SearchView2, using a
 * SearchState as its model. subscriptions holds at most one live fetch, since each new fetch
 * clears it first. A reply is merged into the model and the whole result list is resent.
 */
package app.groups.search;

import java.util.ArrayList;

import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;

import app.rx.ReplyObserver;
import mvp.ListPresenter;

class SearchPresenter extends ListPresenter<SearchState, SearchView2> {

    SearchPresenter(GroupsRepository.GroupKind type, String initialSearchTerm) {
        super();
        setModel(new SearchState(type, initialSearchTerm, new ArrayList<>()));
    }

    /**
     * Logs the search, cancels any pending fetch and resets to page 0 with an unknown total (-1).
     * It then requests page 1, passing a 500 ms delay to fetchGroups.
     */
    private void resetSearch() {
        getView().trackSearch(model.getQuery(), model.getType().getPluralName());
        subscriptions.clear();
        model.setResults(new ArrayList<>());
        model.setPage(0);
        model.setTotalPages(-1);
        model.setQuery(model.getQuery());
        loadNextPage(500L);
    }

    @Override
    protected void onBind() {
    }

    void loadNextPage(long delayMS)  {
        // A pending request is replaced below, so its page is asked for again.
        if (subscriptions.size() > 0) {
            model.setPage(model.getPage() - 1);
        }
        // Example: page 2 still pending drops to 1 and climbs back to 2, re-requesting it. With 3
        // total pages and page now 4, nothing is fetched.
        model.nextPage();
        // A total of -1 means the page count is not known yet.
        if (model.getTotalPages() != -1 && model.getTotalPages() < model.getPage()) {
            return;
        }
        subscriptions.clear();
        subscriptions.add(GroupsRepository.fetchGroups(delayMS,
                        model.getType().getPluralName(), model.getQuery(), model.getPage())
                .subscribeWith(new ReplyObserver<ResultPaginatedReply<Group>>() {
                    @Override
                    public void onNext(ResultPaginatedReply<Group> reply) {
                        // A reply that comes while no view is attached is dropped but stays in
                        // subscriptions, so the next call asks for the same page again.
                        if (isViewAttached()) {
                            subscriptions.remove(this);
                            model.setTotalPages(reply.getPages());
                            model.addResults((ArrayList<Group>) reply.getResults());
                            if (getView() != null) {
                                getView().hideProgress();
                                getView().showGroups(model.getResults());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        // With the subscription removed, the next call moves on to the following
                        // page number instead of re-requesting this one.
                        subscriptions.remove(this);
                        if (getView() != null) {
                            getView().hideProgress();
                            getView().showError(t.getLocalizedMessage());
                        }
                    }
                }));
    }

    /**
     * The query is always stored. Only an empty query clears the results, and only 3 or more
     * characters start a search: "ab" does nothing more, "abc" searches.
     */
    void onQueryChanged(String query) {
        model.setQuery(query);
        if (isViewAttached()) {
            if (query.length() == 0) {
                model.setQuery("");
                subscriptions.clear();
                getView().hideProgress();
                model.setResults(new ArrayList<>());
                getView().showGroups(model.getResults());
            } else if (query.length() > 2) {
                getView().showProgress();
                resetSearch();
            }
        }
    }
}
