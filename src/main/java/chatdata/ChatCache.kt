package chatdata

import android.content.Context
import chatitems.ChatListItemData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.pubnub.api.models.consumer.history.PNHistoryItemResult
import com.pubnub.api.models.consumer.history.PNHistoryResult
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import net.fenratix.android.api.UserSession
import net.fenratix.android.chat.model.AppPayload
import net.fenratix.android.chat.model.Channel
import net.fenratix.android.chat.model.Data
import net.fenratix.android.chat.model.Participant
import net.fenratix.android.chat.model.ParticipantStatus
import net.fenratix.android.utils.App

/**
 * The chat messages of the signed-in user's inbox and the chats the user started, kept on the
 * device (as JSON in preferences) so the chat list shows without a round trip. Inbox entries are
 * the payloads published to the user's inbox channel; entries that are no chat payload are
 * skipped.
 */
@Singleton
class ChatCache @Inject constructor() {

    private val gson = Gson()
    private val prefs = App.getAppContext().getSharedPreferences("chat_cache", Context.MODE_PRIVATE)

    private var messages: MutableList<AppPayload> = read(KEY_MESSAGES, object : TypeToken<MutableList<AppPayload>>() {})
    private var channels: MutableList<ChatListItemData> = read(KEY_CHANNELS, object : TypeToken<MutableList<ChatListItemData>>() {})

    private fun <T> read(key: String, type: TypeToken<MutableList<T>>): MutableList<T> {
        val json = prefs.getString(key, null) ?: return ArrayList()
        return try {
            gson.fromJson(json, type.type) ?: ArrayList()
        } catch (e: RuntimeException) {
            ArrayList()
        }
    }

    private fun save() {
        prefs.edit()
            .putString(KEY_MESSAGES, gson.toJson(messages))
            .putString(KEY_CHANNELS, gson.toJson(channels))
            .apply()
    }

    /**
     * The inbox channel of the signed-in user as given in a cached chat, or null when no cached chat
     * names it.
     */
    @Synchronized
    fun getInboxChannel(): String? {
        val userId = currentUserId() ?: return null
        return channels.asSequence()
            .flatMap { it.channel.participants.asSequence() }
            .firstOrNull { it.id == userId && it.inbox.isNotEmpty() }
            ?.inbox
    }

    /**
     * The PubNub timetoken of the newest cached inbox entry, 0 when nothing is cached.
     */
    @Synchronized
    fun getLastTimetoken(): Long = prefs.getLong(KEY_LAST_TIMETOKEN, 0L)

    @Synchronized
    fun addHistory(result: PNHistoryResult) {
        result.messages?.forEach { item -> add(item.entry, item.timetoken) }
        save()
    }

    @Synchronized
    fun addMessage(message: PNHistoryItemResult) {
        add(message.entry, message.timetoken)
        save()
    }

    private fun add(entry: JsonElement?, timetoken: Long?) {
        if (entry == null || timetoken == null) return
        val payload = try {
            gson.fromJson(entry, Data::class.java)?.ms_payload
        } catch (e: RuntimeException) {
            null
        }
        // Gson leaves missing fields null whatever the Kotlin types say, so the payload is checked
        // field by field before use.
        @Suppress("SENSELESS_COMPARISON")
        if (payload == null || payload.content == null || payload.content.chat_uuid == null) return
        val message = AppPayload(payload, timetoken)
        // History is fetched from the last timetoken on, so an entry may come twice.
        if (messages.none { it.chat_uuid == message.chat_uuid && it.timeToken == message.timeToken && it.uuid == message.uuid }) {
            messages.add(message)
        }
        if (timetoken > getLastTimetoken()) {
            prefs.edit().putLong(KEY_LAST_TIMETOKEN, timetoken).apply()
        }
    }

    /**
     * Remembers a chat the user started, so it is listed before anyone wrote in it.
     */
    @Synchronized
    fun addChannel(chat: ChatListItemData) {
        channels.removeAll { it.channel.id == chat.channel.id }
        channels.add(chat)
        save()
    }

    /**
     * The messages of one chat, oldest first.
     */
    @Synchronized
    fun getMessages(chatId: UUID): List<AppPayload> =
        messages.filter { it.chat_uuid == chatId }.sortedBy { it.timeToken }

    /**
     * Every known chat, the one with the newest message first. A chat's other participants are
     * those the user added when starting it plus everyone else who wrote in it.
     */
    @Synchronized
    fun getChats(): List<ChatListItemData> {
        val userId = currentUserId()
        val inbox = getInboxChannel() ?: "inbox-$userId"
        val ids = LinkedHashSet<UUID>()
        channels.forEach { ids.add(it.channel.id) }
        messages.forEach { ids.add(it.chat_uuid) }
        return ids.map { id ->
            val started = channels.firstOrNull { it.channel.id == id }
            val chatMessages = messages.filter { it.chat_uuid == id }.sortedBy { it.timeToken }
            val participants = ArrayList<Participant>()
            started?.channel?.participants?.filter { it.id != userId }?.let { participants.addAll(it) }
            chatMessages.forEach { message ->
                val authorId = message.authorID
                if (!authorId.isNullOrEmpty() && authorId != userId && participants.none { it.id == authorId }) {
                    participants.add(author(authorId, message.authorDisplayName))
                }
            }
            val last = chatMessages.lastOrNull()
            val name = participants.mapNotNull { it.name }.joinToString(", ").ifEmpty {
                started?.name ?: last?.chatDisplayName ?: ""
            }
            ChatListItemData(
                channel = Channel(id, started?.channel?.inbox ?: inbox, participants),
                name = name,
                lastMessage = last?.text ?: started?.lastMessage,
                timeToken = last?.timeToken ?: started?.timeToken ?: 0L,
            )
        }.sortedByDescending { it.timeToken }
    }

    private fun author(id: String, name: String?) = Participant(
        admin = false,
        avatarUrl = null,
        hasImage = false,
        id = id,
        inbox = "inbox-$id",
        jobTitle = "",
        muted = false,
        name = name,
        status = ParticipantStatus.ACTIVE,
        tokens = null,
        type = "user",
    )

    private fun currentUserId(): String? = UserSession.current(App.getAppContext())?.id

    companion object {
        private const val KEY_MESSAGES = "messages"
        private const val KEY_CHANNELS = "channels"
        private const val KEY_LAST_TIMETOKEN = "last_timetoken"
    }
}
