package pushchannels

import net.fenratix.android.api.ApiSession

/**
 * The PubNub channels this device registers for push notifications.
 */
class PushChannels {

    /**
     * The signed-in user's own channel; pushes for the user are published on it.
     */
    fun channelName(): String = "user_" + ApiSession.getInstance().userId
}
