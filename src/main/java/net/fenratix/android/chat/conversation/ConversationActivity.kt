/*
 * Reads the chat id, name, user and participants from the intent that createIntent builds, and
 * shows the chat's messages from the chat cache, redrawing whenever the bound chat service emits.
 * Sending publishes one payload to every inbox; once publishing completes, the payload is kept as
 * lastSent, so it shows at once and goes back to the caller. The service is bound and its stream
 * subscribed only between resume and pause, while sends keep running until the activity is
 * destroyed.
 */
package net.fenratix.android.chat.conversation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chatdata.ChatCache
import chatdata.ChatRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.chat.ChatService
import net.fenratix.android.chat.model.AppPayload
import net.fenratix.android.chat.model.Data
import net.fenratix.android.chat.model.Encryption
import net.fenratix.android.chat.model.MessageContent
import net.fenratix.android.chat.model.MsPayload
import net.fenratix.android.chat.model.Participant
import net.fenratix.android.global.FenraTixActivity
import net.fenratix.android.utils.App
import net.fenratix.android.utils.DateUtils

/**
 * One chat: its messages, oldest first, and a field to write a new one. A message is published to
 * the inbox channel of every participant and of the user, and arrives back through the chat
 * service. On leaving, the caller gets the last message sent here (result 3) or, when none was
 * sent, result 2.
 */
class ConversationActivity : FenraTixActivity() {

    /**
     * All lateinit values are set in onCreate, before any other method reads them.
     */
    private lateinit var conversationId: UUID
    private lateinit var conversationName: String
    private lateinit var user: User
    private lateinit var participants: List<Participant>
    private lateinit var chatCache: ChatCache
    private lateinit var chatRepository: ChatRepository

    /**
     * What the adapter shows; showMessages rebuilds it from the cache on every call.
     */
    private val messages = ArrayList<AppPayload>()
    private val adapter = MessageAdapter()
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that a publish still running survives onPause and can still
     * re-enable the field; it is cleared only in onDestroy.
     */
    private val sendDisposables = CompositeDisposable()
    /**
     * The last message published here; showMessages matches it by uuid against the cache, so it
     * appears only once.
     */
    private var lastSent: AppPayload? = null
    /**
     * True only when bindService succeeded, so onPause unbinds only a real binding, since
     * unbinding without one throws.
     */
    private var bound = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // Each resume binds again and adds a fresh subscription, and onPause clears it, so
            // only one subscription is live at a time.
            val service = (binder as ChatService.LocalBinder).service
            // The service caches each message before later subscribers see it, so the cache is
            // read again on the main thread.
            disposables.add(
                service.getMessageSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { showMessages() },
            )
        }

        // Nothing to undo here, because onPause clears the subscription.
        override fun onServiceDisconnected(name: ComponentName) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)

        // Without the id extra this cast fails, so the activity needs an intent built by
        // createIntent.
        conversationId = intent.getSerializableExtra(EXTRA_ID) as UUID
        conversationName = intent.getStringExtra(EXTRA_NAME) ?: ""
        user = BaseRepository.getGson().fromJson(intent.getStringExtra(EXTRA_USER), User::class.java)
        // A missing list means no participants, and a message then goes only to the user's own
        // inbox.
        participants = intent.getParcelableArrayListExtra<Participant>(EXTRA_PARTICIPANTS) ?: emptyList()
        chatCache = (application as App).appComponent().chatCache()
        chatRepository = (application as App).appComponent().chatRepository()

        val toolbar = findViewById<Toolbar>(R.id.tbConversation)
        setSupportActionBar(toolbar)
        // The action bar shows the activity title: set on the toolbar, the name would be overwritten.
        title = conversationName
        toolbar.setNavigationIcon(R.drawable.ic_arrow_white_24dp)
        toolbar.setNavigationOnClickListener { finish() }

        val list = findViewById<RecyclerView>(R.id.rvConversation)
        // stackFromEnd keeps a short chat against the bottom, next to the input field.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter

        findViewById<View>(R.id.btnConversationSend).setOnClickListener { send() }
        showMessages()
    }

    override fun onResume() {
        super.onResume()
        bound = bindService(Intent(this, ChatService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        // Reads the cache again, so messages that arrived while paused show before the service
        // next emits.
        showMessages()
    }

    override fun onPause() {
        super.onPause()
        if (bound) {
            // The binding and the subscription end together, so no redraws reach a paused screen.
            unbindService(serviceConnection)
            bound = false
        }
        disposables.clear()
    }

    override fun onDestroy() {
        sendDisposables.clear()
        super.onDestroy()
    }

    override fun finish() {
        // A local copy, because lastSent is a mutable property and a smart cast needs a stable
        // value.
        val sent = lastSent
        // Every exit through finish, including the toolbar arrow, sets the result; after a send,
        // the caller gets result 3 with the text and time token.
        if (sent != null) {
            setResult(
                3,
                Intent()
                    .putExtra("net.fenratix.android.chat.list.UpdateDataMessage", sent.text)
                    .putExtra("net.fenratix.android.chat.list.UpdateDataTimeToken", sent.timeToken),
            )
        } else {
            setResult(2)
        }
        super.finish()
    }

    private fun showMessages() {
        messages.clear()
        // Only this chat's cached messages, in the order the cache returns them.
        messages.addAll(chatCache.getMessages(conversationId))
        // A message sent here shows at once, before it comes back through the inbox.
        lastSent?.let { sent -> if (messages.none { it.uuid == sent.uuid }) messages.add(sent) }
        adapter.notifyDataSetChanged()
        // Scrolls to the newest message; an empty chat has no position to scroll to.
        if (messages.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rvConversation).scrollToPosition(messages.size - 1)
        }
    }

    private fun send() {
        val field = findViewById<EditText>(R.id.etConversationMessage)
        val text = field.text.toString().trim()
        // Text that is empty after trimming is not sent, and the field is left as it is.
        if (text.isEmpty()) return
        // A fresh random uuid identifies the message, and showMessages compares it with the copy
        // that comes back through the inbox.
        val content = MessageContent(
            uuid = UUID.randomUUID(),
            chat_uuid = conversationId,
            sent = DateUtils.formatIsoDate(Date()),
            chatDisplayName = conversationName,
            authorDisplayName = user.name,
            authorID = user.id,
            text = text,
        )
        val payload = MsPayload(content, Encryption(), "FenraTix-Android")
        // Uses each participant's inbox, or inbox- followed by the id when that is empty, plus the
        // user's own inbox so the message returns to this chat through the service; for example, a
        // participant with id 7 and no inbox gets inbox-7.
        val inboxes = participants.map { it.inbox.ifEmpty { "inbox-${it.id}" } } + "inbox-${user.id}"
        // Disabled while publishing, so the text can't be edited or sent twice.
        field.isEnabled = false
        // Only completion counts as sent, and any emitted items are ignored; on error the text
        // stays in the field for another try.
        sendDisposables.add(
            chatRepository.publish(Data(payload), inboxes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { error ->
                    field.isEnabled = true
                    // Falls back to a generic text when the error has no message.
                    Toast.makeText(this, error.localizedMessage ?: getString(R.string.chat_send_failed), Toast.LENGTH_LONG).show()
                }, {
                    field.isEnabled = true
                    field.setText("")
                    // AppPayload keeps milliseconds, as PubNub timetokens divided by 10000.
                    lastSent = AppPayload(payload, System.currentTimeMillis() * 10000)
                    showMessages()
                }),
        )
    }

    private inner class MessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Reads the activity's messages list directly, so the notifyDataSetChanged in showMessages
         * is all it needs.
         */
        override fun getItemCount(): Int = messages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_conversation_message, parent, false)
            // ViewHolder is abstract, so an empty anonymous subclass is made, and the views are
            // looked up at bind time.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            // A message whose author id is this user's gets the string for the user; any other
            // shows its author name, or nothing.
            val own = message.authorID == user.id
            holder.itemView.findViewById<TextView>(R.id.conversation_message_author).text =
                if (own) getString(R.string.chat_you) else message.authorDisplayName ?: ""
            holder.itemView.findViewById<TextView>(R.id.conversation_message_text).text = message.text ?: ""
        }
    }

    companion object {
        private const val EXTRA_ID = "net.fenratix.android.chat.conversation.ID"
        private const val EXTRA_NAME = "net.fenratix.android.chat.conversation.NAME"
        private const val EXTRA_USER = "net.fenratix.android.chat.conversation.USER"
        private const val EXTRA_PARTICIPANTS = "net.fenratix.android.chat.conversation.PARTICIPANTS"

        fun createIntent(
            conversationId: UUID,
            conversationName: String,
            user: User,
            participants: List<Participant>,
            context: Context,
        ): Intent {
            // The participants are copied into an ArrayList because that extra accepts only that
            // type.
            return Intent(context, ConversationActivity::class.java)
                .putExtra(EXTRA_ID, conversationId)
                .putExtra(EXTRA_NAME, conversationName)
                // The user travels as JSON, as in the app's other extras, so it comes back as a User.
                .putExtra(EXTRA_USER, BaseRepository.getGson().toJson(user))
                .putParcelableArrayListExtra(EXTRA_PARTICIPANTS, ArrayList(participants))
        }
    }
}
