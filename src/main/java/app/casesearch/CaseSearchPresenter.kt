/*
 * Runs a search over the specialty feed for the term held in the presenter's state and passes each
 * reply to the attached FeedView. loadPage shows the loading state first and then subscribes
 * through searchFeed, adding the subscription to the presenter's disposables.
 */
package app.casesearch

import android.app.Application
import feedbase.BasePresenter
import net.fenratix.android.feed.cases.main.FeedView
import net.fenratix.android.api.ViewObserver
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.api.responses.FeedEntriesResponse

class CaseSearchPresenter(application: Application) : BasePresenter<FeedView>(application) {

    override fun loadPage(page: Int) {
        view?.showLoading()
        searchFeed(state.searchTerm, page)
    }

    fun searchFeed(searchQuery: String, page: Int) {
        // Only onReply is overridden, so errors are left to ViewObserver's own handling. The page
        // number is passed through unchanged.
        disposables.add(FeedRepository.getSpecialtyFeed(searchQuery, null, page)
            .subscribeWith(object : ViewObserver<ActivityReply<FeedEntriesResponse>>(view) {
                override fun onReply(feedEntriesResponseActivityReply: ActivityReply<FeedEntriesResponse>) {

                    view?.onFeedLoaded(feedEntriesResponseActivityReply)
                }
            }))
    }
}
