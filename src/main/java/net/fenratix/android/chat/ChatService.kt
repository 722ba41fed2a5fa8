/*
 * Bound service that loads the inbox history into ChatCache and then keeps caching live inbox
 * messages. Each start command fetches history from the last cached timetoken. When the fetch
 * completes, it emits refreshSignal and starts a PubnubInboxListener that publishes into
 * messageSubject. A single subscription to that relay turns each message into a history item in
 * the cache. onCreate fills in the repository and cache that the start command reads, and
 * onDestroy stops the listener and disposes every subscription.
 */
package net.fenratix.android.chat

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import chatdata.ChatCache
import chatdata.ChatRepository
import chatdata.PubnubInboxListener
import com.jakewharton.rxrelay2.PublishRelay
import com.pubnub.api.PubNubException
import com.pubnub.api.models.consumer.history.PNHistoryItemResult
import com.pubnub.api.models.consumer.history.PNHistoryResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import net.fenratix.android.api.UserSession
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Preconditions

class ChatService : Service() {
    private lateinit var pubnubInboxListener: PubnubInboxListener
    lateinit var chatRepository: ChatRepository
    private lateinit var chatCache: ChatCache
    /**
     * Fires once each time a history fetch completes, after its results are cached, so observers
     * can reread the cache.
     */
    private val refreshSignal = PublishRelay.create<Unit>()
    /**
     * Every listener this service starts shares this relay, so the one subscription made for the
     * first listener also receives messages from replacement listeners.
     */
    private var messageSubject = PublishRelay.create<PNMessageResult>()
    private var disposables = CompositeDisposable()
    private val binder = LocalBinder()

    fun getDisposables(): CompositeDisposable {
        return disposables
    }

    fun getRefreshSignal(): PublishRelay<Unit> {
        return refreshSignal
    }

    fun getMessageSubject(): PublishRelay<PNMessageResult> {
        return messageSubject
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        chatRepository = (application as App).appComponent().chatRepository()
        chatCache = (application as App).appComponent().chatCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is set only after a history fetch completes, so a service destroyed before
        // that has no listener to stop.
        if (::pubnubInboxListener.isInitialized) {
            pubnubInboxListener.stop()
        }
        // Disposes any history fetch still running and the message subscription. A cleared
        // CompositeDisposable stays usable for later adds.
        disposables.clear()
    }

    /**
     * Loads the inbox history, then starts listening for new inbox messages.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // When the cache holds no inbox channel, the channel name is built from the current user's
        // id.
        val inboxChannel = chatCache.getInboxChannel() ?: "inbox-${UserSession.current(applicationContext).id}"
        val historyTimetoken: Long = chatCache.getLastTimetoken()
        // A failed fetch is resubscribed up to five times before onError runs. Only onComplete
        // starts a listener, so a command whose retries are exhausted starts none.
        disposables.add(
            chatRepository.fetchHistory(inboxChannel, historyTimetoken, null)
                .retry(5)
                .subscribeWith(
                    object : DisposableObserver<PNHistoryResult>() {
                        override fun onNext(result: PNHistoryResult) {
                            if (result != null) {
                                chatCache.addHistory(result)
                            }
                        }

                        override fun onComplete() {
                            refreshSignal.accept(Unit)
                            // Each start command that completes history stops the previous
                            // listener before replacing the listener field.
                            val firstListener = !::pubnubInboxListener.isInitialized
                            if (!firstListener) {
                                pubnubInboxListener.stop()
                            }
                            pubnubInboxListener = (application as App).appComponent().pubnubInboxListener()
                            pubnubInboxListener.start(messageSubject)
                            // The subscription is made only for the first listener; subscribing on
                            // each completion would cache every message once per completed start
                            // command.
                            if (firstListener) {
                                disposables.add(
                                    messageSubject.subscribe {
                                        cacheMessage(it)
                                    },
                                )
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Logs the PubNub error message when there is one, otherwise the
                            // throwable's localized message. Nothing else happens for this
                            // command.
                            Preconditions.logError(
                                if (e is PubNubException) {
                                    e.errormsg
                                } else {
                                    e?.localizedMessage
                                },
                            )
                        }
                    },
                ),
        )
        // If the process is killed, the system does not recreate this service until another start
        // command arrives.
        return START_NOT_STICKY
    }

    /**
     * Lets in-process clients bound through onBind reach this service instance and its relays
     * directly.
     */
    inner class LocalBinder : Binder() {
        val service: ChatService
            get() = this@ChatService
    }

    private fun cacheMessage(messageResult: PNMessageResult) {
        // Copies the live message's timetoken and payload into a history item, so live and fetched
        // messages reach the cache as the same kind of record.
        val message =
            PNHistoryItemResult.builder()
                .timetoken(messageResult.timetoken)
                .entry(messageResult.message)
                .build()
        chatCache.addMessage(message)
    }
}
