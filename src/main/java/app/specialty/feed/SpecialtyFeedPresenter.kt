/*
 * Loads pages of the case feed for the Specialty in its args and passes each reply to the view's
 * onFeedLoaded.
 */
package app.specialty.feed

import android.app.Application
import feedbase.BasePresenter
import net.fenratix.android.feed.cases.main.FeedView
import net.fenratix.android.api.ViewObserver
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.api.responses.FeedEntriesResponse
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.specialties.Specialty

class SpecialtyFeedPresenter(application: Application) : BasePresenter<FeedView>(application) {

    override fun loadPage(offset: Int) {
        view?.showLoading()

        val specialty = args.specialty()
        // With no specialty nothing is requested, and the loading state shown above is left as it
        // is.
        if (specialty != null) {
            loadFeed(specialty, offset)
        }
    }

    fun loadFeed(specialty: Specialty, offset: Int) {
        disposables.add(
            FeedRepository.getSpecialtyFeed(null, specialty, offset).subscribeWith(object :
                ViewObserver<ActivityReply<FeedEntriesResponse>>(view) {
                override fun onReply(reply: ActivityReply<FeedEntriesResponse>) {
                    this@SpecialtyFeedPresenter.view?.onFeedLoaded(reply)
                }
            })
        )
    }
}
