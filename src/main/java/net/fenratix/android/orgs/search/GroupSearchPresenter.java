/*
 * Collects search results for one kind, groups or institutions, into a list that grows with each
 * page. The whole list is handed to the view after every reply. page is the last page asked for,
 * and pages is the count from the latest reply. The disposables container holds at most the one
 * running request, and its size tells pause and loadMore whether a page is still pending.
 */
package net.fenratix.android.orgs.search;

import java.util.ArrayList;
import java.util.List;

import app.rx.ReplyObserver;
import mvp.ListPresenter;

import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.models.Group;

/**
 * Searches groups or institutions page by page. A new query starts again from page 1 after a short
 * pause, so typing does not send a request per key; loadMore asks for the next page until the
 * last one.
 */
class GroupSearchPresenter extends ListPresenter<List<Group>, GroupSearchView> {

    private final GroupsRepository.GroupKind kind;
    private String query;
    private int page = 0;
    // -1 while the page count is not known yet
    private int pages = -1;

    GroupSearchPresenter(GroupsRepository.GroupKind kind, String query) {
        this.kind = kind;
        this.query = query == null ? "" : query;
        data = new ArrayList<>();
    }

    void attach(GroupSearchView view) {
        attachView(view);
    }

    /**
     * Drops the running request with the view; the results gathered so far are kept.
     */
    void pause() {
        // A pending page is asked for again by the next loadMore.
        if (disposables.size() > 0) {
            // Example: page 3 is requested and still pending at pause, so page drops to 2 and the
            // next loadMore asks for page 3 again.
            page--;
        }
        disposables.clear();
        detachView();
    }

    /**
     * An empty query clears the results without a request.
     */
    void search(String query) {
        this.query = query;
        // While detached, only the query is stored; the results stay as they were and nothing is
        // fetched.
        if (!isViewAttached()) {
            return;
        }
        disposables.clear();
        data.clear();
        page = 0;
        pages = -1;
        // The query must not be null here, since isEmpty is called on it.
        if (query.isEmpty()) {
            view.hideProgress();
            view.showGroups(data);
            return;
        }
        view.trackQuery(query, kind.getPluralName());
        view.showProgress();
        // The 500 ms is passed to fetchGroups as its delay, so a newer search within that time
        // clears this request first.
        loadMore(500L);
    }

    void loadMore(long delayMillis) {
        // Example: with pages known to be 4 and page 4 loaded, nothing more is asked for; before
        // any reply, pages is -1 and there is no limit.
        if (pages != -1 && page >= pages) {
            return;
        }
        // A pending request is replaced, so its page is asked for again.
        if (disposables.size() > 0) {
            page--;
        }
        // Example: with page 2 still pending, page goes back to 1 and up to 2 again; with nothing
        // pending, page goes from 2 to 3.
        page++;
        // Only one request runs at a time; a new one replaces the one before it.
        disposables.clear();
        disposables.add(GroupsRepository.fetchGroups(delayMillis, kind.getPluralName(), query, page)
                .subscribeWith(new ReplyObserver<ResultPaginatedReply<Group>>() {
                    @Override
                    public void onNext(ResultPaginatedReply<Group> reply) {
                        // Removing the finished request empties the container, which marks that no
                        // page is pending.
                        disposables.remove(this);
                        // Each reply refreshes the page count, so a count that changes between
                        // pages takes effect at once.
                        pages = reply.getPages();
                        if (reply.getResults() != null) {
                            data.addAll(reply.getResults());
                        }
                        if (view != null) {
                            view.hideProgress();
                            view.showGroups(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.remove(this);
                        // The page is asked for again by the next loadMore.
                        page--;
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
