/*
 * Wraps PubNub's callback requests for chat history and publishing in RxJava Observables so that
 * callers can compose them. Both methods build their request only when the Observable is
 * subscribed. They then turn the asynchronous callback into one value followed by completion, or
 * into an error built by failure. The PubNub client is looked up from App on every access rather
 * than kept in a field, so each call uses whichever instance App holds at that moment.
 */
package chatdata

import com.pubnub.api.PubNub
import com.pubnub.api.PubNubException
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryResult
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import net.fenratix.android.chat.model.Data
import net.fenratix.android.utils.App

/**
 * Chat traffic through PubNub: the history of an inbox channel and the publishing of chat payloads
 * to inbox channels. Each call is an Observable that runs the request when subscribed.
 */
@Singleton
class ChatRepository @Inject constructor() {

    private val pubnub: PubNub
        get() = App.pubnub()

    /**
     * The entries of [channel] newer than the timetoken [start] (all of them when it is 0), oldest
     * first, and, when [end] is given, not newer than it. Emits one page of at most 100 entries.
     */
    fun fetchHistory(channel: String, start: Long, end: Long?): Observable<PNHistoryResult> {
        // Nothing is sent until subscription, and subscribing twice sends two requests.
        return Observable.create { emitter ->
            val request = pubnub.history()
                .channel(channel)
                .reverse(true)
                .includeTimetoken(true)
                .count(100)
            // A start of 0 or less leaves the lower bound off, so the page begins at the oldest
            // stored entry.
            if (start > 0) {
                request.start(start)
            }
            if (end != null) {
                request.end(end)
            }
            request.async(object : PNCallback<PNHistoryResult> {
                override fun onResponse(result: PNHistoryResult?, status: PNStatus) {
                    // A null result without an error status also counts as a failure. tryOnError
                    // drops the error when the subscriber has already disposed, instead of passing
                    // it to RxJava's global error handler.
                    if (status.isError || result == null) {
                        emitter.tryOnError(failure(status))
                    } else {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                }
            })
        }
    }

    /**
     * Publishes [payload] to each of [channels]; completes once every channel has accepted it.
     */
    fun publish(payload: Data, channels: Collection<String>): Observable<PNPublishResult> {
        // distinct drops repeated channel names, so one inbox never gets the payload twice.
        // concatMap publishes to one channel at a time in the collection's order, and the first
        // failing channel ends the stream, so later channels are not tried. Example: [a, b, a]
        // publishes to a, then to b, and emits two results.
        return Observable.fromIterable(channels.distinct()).concatMap { channel ->
            Observable.create<PNPublishResult> { emitter ->
                pubnub.publish()
                    .channel(channel)
                    .message(payload)
                    .async(object : PNCallback<PNPublishResult> {
                        override fun onResponse(result: PNPublishResult?, status: PNStatus) {
                            if (status.isError || result == null) {
                                emitter.tryOnError(failure(status))
                            } else {
                                emitter.onNext(result)
                                emitter.onComplete()
                            }
                        }
                    })
            }
        }
    }

    /**
     * Prefers the exception PubNub attached to the status; otherwise it builds one naming the
     * status category, so the error passed on is never null.
     */
    private fun failure(status: PNStatus): Throwable =
        status.errorData?.throwable ?: PubNubException.builder()
            .errormsg("Chat request failed (${status.category})")
            .build()
}
