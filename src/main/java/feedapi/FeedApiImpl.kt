/*
 * Wraps another FeedApi and adds a page cache. getFeedEntries checks connectivity on each call:
 * offline it reads the cached main feed for the page, and online it passes the API's replies
 * through while saving each one. Offline, the bundle argument plays no part, because the cache is
 * asked by page alone.
 */
package feedapi

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import app.feed.api.FeedApi
import io.reactivex.Observable
import net.fenratix.android.api.FeedCache
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.api.responses.FeedEntriesResponse

/**
 * The main feed with its page cache: online, pages come from the API and are saved; offline, the
 * saved page is used (none if it was never loaded or is too old).
 */
class FeedApiImpl(
    private val application: Application,
    private val api: FeedApi,
    private val cache: FeedCache
) : FeedApi {

    override fun getFeedEntries(bundle: String?, page: Int): Observable<ActivityReply<FeedEntriesResponse>> {
        // Connectivity is checked when getFeedEntries is called, not when the returned Observable
        // is subscribed.
        if (!isOnline()) {
            return cache.getMainFeed(page).toObservable()
        }
        // Each reply is saved before it reaches the subscriber, and only once the request is
        // subscribed. Failed requests save nothing.
        return api.getFeedEntries(bundle, page).doOnNext { cache.saveMainFeed(it) }
    }

    @Suppress("DEPRECATION")
    private fun isOnline(): Boolean {
        // A missing ConnectivityManager or a missing active network both count as offline.
        val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
