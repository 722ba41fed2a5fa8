/*
 * Keeps at most one inbox subscription on the app-wide PubNub client. start registers a callback
 * and subscribes to the inbox channel, and stop removes both again. The callback and channel
 * fields remember what start registered, so stop undoes exactly that. Because start calls stop
 * first, calling start twice moves the subscription rather than stacking listeners. Messages reach
 * the relay on whatever thread PubNub calls the listener from.
 */
package chatdata

import com.jakewharton.rxrelay2.Relay
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import javax.inject.Inject
import net.fenratix.android.api.UserSession
import net.fenratix.android.utils.App

/**
 * Subscribes to the signed-in user's inbox channel and passes every message that arrives on it to
 * the relay given to start, until stop.
 */
class PubnubInboxListener @Inject constructor(private val chatCache: ChatCache) {

    private var callback: SubscribeCallback? = null
    private var channel: String? = null

    fun start(messages: Relay<PNMessageResult>) {
        stop()
        // The cached inbox name is preferred; without one, the name is built from the prefix and
        // the current session's user id.
        val inbox = chatCache.getInboxChannel() ?: "inbox-${UserSession.current(App.getAppContext()).id}"
        val listener = object : SubscribeCallback() {
            override fun message(pubnub: PubNub, message: PNMessageResult) {
                // The client is shared, so this listener also sees messages from channels
                // subscribed elsewhere; only the inbox's messages reach the relay.
                if (message.channel == inbox) {
                    messages.accept(message)
                }
            }

            // Status, presence, signal, object, action and file events are all ignored.
            override fun status(pubnub: PubNub, status: PNStatus) {}

            override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {}

            override fun signal(pubnub: PubNub, signal: PNSignalResult) {}

            override fun uuid(pubnub: PubNub, result: PNUUIDMetadataResult) {}

            override fun channel(pubnub: PubNub, result: PNChannelMetadataResult) {}

            override fun membership(pubnub: PubNub, result: PNMembershipResult) {}

            override fun messageAction(pubnub: PubNub, result: PNMessageActionResult) {}

            override fun file(pubnub: PubNub, result: PNFileEventResult) {}
        }
        // Recorded for stop, which removes exactly this listener and unsubscribes only this
        // channel.
        callback = listener
        channel = inbox
        // The listener is added before subscribing, so it is already in place when the first inbox
        // message arrives.
        App.pubnub().addListener(listener)
        App.pubnub().subscribe().channels(listOf(inbox)).execute()
    }

    fun stop() {
        // When start has not run, both fields are null and nothing is sent to the client.
        callback?.let { App.pubnub().removeListener(it) }
        channel?.let { App.pubnub().unsubscribe().channels(listOf(it)).execute() }
        callback = null
        channel = null
    }
}
