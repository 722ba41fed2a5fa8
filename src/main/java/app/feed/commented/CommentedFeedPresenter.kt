/*
 * Presenter that loads pages of feed entries from FeedRepository and hands each reply to the
 * attached FeedView; refresh first shows the loading state, then loads. Each subscription is kept
 * in disposables.
 */
package app.feed.commented

import android.app.Application
import net.fenratix.android.api.ViewObserver
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.api.responses.FeedEntriesResponse
import net.fenratix.android.feed.repo.FeedRepository
import feedbase.BasePresenter
import net.fenratix.android.feed.cases.main.FeedView

class CommentedFeedPresenter(application: Application) : BasePresenter<FeedView>(application) {
    fun refresh(page: Int) {
        attachedView()?.showLoading()
        loadPage(page)
    }

    override fun loadPage(page: Int) {
        disposables.add(
            FeedRepository.getFeedEntries(page)
                .subscribeWith(object : ViewObserver<ActivityReply<FeedEntriesResponse>>(attachedView()) {
                    override fun onReply(reply: ActivityReply<FeedEntriesResponse>) {
                        // The qualifier calls the presenter's attachedView when the reply arrives,
                        // so a view detached since subscribing receives nothing.
                        this@CommentedFeedPresenter.attachedView()?.onFeedLoaded(reply)
                    }
                })
        )
    }
}
