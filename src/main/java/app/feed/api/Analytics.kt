package app.feed.api

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.fenratix.android.api.FeedApiService
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.feed.models.CommentedFeedEntry

/**
 * Loads single feed entries from the feed API; one instance is shared through the app component.
 */
class Analytics(private val msApiService: FeedApiService) {

    /**
     * The entry of the given target type and id with its comments; delivered on the main thread.
     */
    fun loadEntry(type: String, id: String): Single<ResponseReply<CommentedFeedEntry>> =
        msApiService.getCommentedFeedEntry(type, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
