/*
 * Keeps one group's cases, parsed from the entry JSON it is built with, in a list that each page's
 * reply appends to. Every reply hands the whole list to the cases tab. A reply that arrives while
 * no view is attached is still kept, and it is shown on the next attach. The page count from the
 * replies bounds later loadPage calls, and refresh empties the list and starts again from page 1.
 */
package net.fenratix.android.orgs.details.cases;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import mvp.ListPresenter;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.models.GroupEntry;

/**
 * Loads a group's cases page by page and hands the whole list loaded so far to the cases tab.
 * The first page loads when the tab first attaches.
 */
class GroupCasesPresenter extends ListPresenter<GroupEntry, GroupDetailsCasesFragment> {

    private final GroupDetailsActivity activity;
    private final List<FeedEntry> cases = new ArrayList<>();
    // -1 until the first reply gives the page count
    private int pages = -1;
    private boolean loaded = false;

    GroupCasesPresenter(String groupEntryJson, GroupDetailsActivity activity) {
        this.activity = activity;
        // The entry JSON must hold the target's type and id, because every page request is built
        // from them.
        this.model = BaseRepository.gson.fromJson(groupEntryJson, GroupEntry.class);
    }

    @Override
    protected void onViewAttached() {
        if (!loaded) {
            loaded = true;
            loadPage(1);
        } else {
            // A later attach shows the cases already loaded and sends no request.
            view.loadCases(cases);
        }
    }

    /**
     * Pages past the last one are ignored.
     */
    void loadPage(int page) {
        // Example: with 3 pages known, loadPage(4) returns at once; before the first reply, any
        // page is asked for.
        if (pages != -1 && page > pages) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // The request runs on the AsyncTask pool and its reply comes back on the main thread,
        // where the view may be touched.
        disposables.add(BaseRepository.getUserStatusService()
                .getTargetCases(model.getTarget().getType().toString(), model.getId(), page)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ResponseReply<FeedEntriesResponse>>() {
                    @Override
                    public void onNext(ResponseReply<FeedEntriesResponse> reply) {
                        // Removing the finished observer leaves the container holding only
                        // requests that are still running.
                        disposables.remove(this);
                        pages = reply.getResponse().getPages();
                        if (reply.getResponse().getEntries() != null) {
                            // A page with no entries leaves the list as it was but still updates
                            // the page count.
                            cases.addAll(reply.getResponse().getEntries());
                        }
                        if (view != null) {
                            view.hideProgress();
                            view.loadCases(cases);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        disposables.remove(this);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Drops the loaded cases and loads the first page again.
     */
    void refresh() {
        // The running request is dropped first, so its reply cannot append to the emptied list.
        disposables.clear();
        cases.clear();
        pages = -1;
        loadPage(1);
    }
}
