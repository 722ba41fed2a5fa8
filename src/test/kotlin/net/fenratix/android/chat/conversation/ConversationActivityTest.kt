/*
 * Tests the conversation screen's sending: the chat service is bound, the screen opens as the chat
 * list opens it, and what gets published is checked. TestBackend's mock server also serves as the
 * PubNub origin, so each publish is an HTTP request whose path names the channel and carries the
 * message. chatServerIsTheBackend wraps the server's dispatcher to accept every publish, and when
 * it is left out, a publish goes unaccepted. The tests then check the recorded publish paths, the
 * message field and the conversation list.
 */
package net.fenratix.android.chat.conversation

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.chat.ChatService
import net.fenratix.android.chat.model.Participant
import net.fenratix.android.chat.model.ParticipantStatus
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.utils.App
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ConversationActivityTest {

    @get:Rule
    val backend = TestBackend()

    private val app = ApplicationProvider.getApplicationContext<App>()

    /** The app's PubNub client has the test server as its origin (TestBackend): it accepts every publish. */
    private fun chatServerIsTheBackend(acceptPublishes: Boolean = true) {
        // When publishes are not to be accepted, the dispatcher stays as it was, and the refusal
        // test depends on that answer leaving the message unsent.
        if (!acceptPublishes) return
        // A publish names its channel and message in the path: every publish is accepted.
        val paths = backend.server.dispatcher
        backend.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The wrapped dispatcher still sees every request, publishes included, before the
                // path is checked.
                val answer = paths.dispatch(request)
                return if (request.requestUrl!!.encodedPath.startsWith("/publish/"))
                    // A PubNub publish succeeds with a JSON array holding 1, "Sent" and a
                    // timetoken.
                    MockResponse().setHeader("Content-Type", "application/json").setBody("""[1,"Sent","17000000000000000"]""")
                else answer
            }
        }
    }

    /** Signed in as Ann, with the chat service bound, the chat with Dr Bo Kim opens as the chat list opens it. */
    private fun openChatWithBo(acceptPublishes: Boolean = true): ActivityController<ConversationActivity> {
        val me = BaseRepository.getGson().fromJson("""{"type":"user","id":"me","name":"Ann Lee"}""", User::class.java)
        backend.signIn(me)
        chatServerIsTheBackend(acceptPublishes)
        val service = Robolectric.buildService(ChatService::class.java).create()
        val bind = Intent(app, ChatService::class.java)
        // Connects the screen's bindService to this service instance, as Android would.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, service.get().onBind(bind))
        // Bo's inbox channel is "inbox-u2", which is the channel the first publish must go to.
        val bo = Participant(false, null, false, "u2", "inbox-u2", "Surgeon", false, "Dr Bo Kim", ParticipantStatus.ACTIVE, null, "user")

        // As the chat list opens a chat: ConversationActivity.createIntent(id, name, user, participants, context)
        val intent = ConversationActivity.createIntent(UUID.fromString("6f1c1a5e-0000-4000-8000-0000000000c1"), "Dr Bo Kim", me, listOf(bo), app)
        return Robolectric.buildActivity(ConversationActivity::class.java, intent).setup()
    }

    @Test
    fun aTypedMessageIsPublishedToTheInboxOfEveryoneInTheChat() {
        val activity = openChatWithBo().get()
        val field = activity.findViewById<EditText>(R.id.etConversationMessage)
        field.setText("Theatre at nine")
        activity.findViewById<View>(R.id.btnConversationSend).performClick()
        waitFor { field.text.isEmpty() }

        val published = backend.requests.filter { it.requestUrl!!.encodedPath.startsWith("/publish/") }
        // In a PubNub publish path, segment 4 is the channel and segment 6 is the message. The
        // message goes to Bo's inbox first and then to the sender's own inbox "inbox-me".
        assertEquals(listOf("inbox-u2", "inbox-me"), published.map { it.requestUrl!!.pathSegments[4] })
        assertTrue(published[0].requestUrl!!.pathSegments[6], published[0].requestUrl!!.pathSegments[6].contains("Theatre at nine"))
        assertEquals("", field.text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.rvConversation)
        // The list has not laid out its rows yet, so it is measured and laid out at a fixed size
        // to create the first row for the check.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        assertEquals("Theatre at nine", list.getChildAt(0).findViewById<TextView>(R.id.conversation_message_text).text.toString())
    }

    @Test
    fun aMessageSentJustBeforeTheScreenPausesIsStillPublishedToEveryInbox() {
        val screen = openChatWithBo()
        val field = screen.get().findViewById<EditText>(R.id.etConversationMessage)
        field.setText("Theatre at nine")
        screen.get().findViewById<View>(R.id.btnConversationSend).performClick()
        // The user switches away for a moment while the message is on its way, and comes back.
        screen.pause().resume()
        waitFor { field.text.isEmpty() }

        val published = backend.requests.filter { it.requestUrl!!.encodedPath.startsWith("/publish/") }
        assertEquals(listOf("inbox-u2", "inbox-me"), published.map { it.requestUrl!!.pathSegments[4] })
        assertTrue(field.isEnabled)
        assertEquals("", field.text.toString())
    }

    @Test
    fun aMessageTheServerRefusesStaysInTheFieldToSendAgain() {
        val activity = openChatWithBo(acceptPublishes = false).get()
        val field = activity.findViewById<EditText>(R.id.etConversationMessage)
        field.setText("Theatre at nine")
        activity.findViewById<View>(R.id.btnConversationSend).performClick()
        // The wait ends once a request reached the server and the field is enabled again, which
        // means the send attempt is over.
        waitFor { backend.requests.isNotEmpty() && field.isEnabled }

        assertEquals(1, backend.requests.count { it.requestUrl!!.encodedPath.startsWith("/publish/") })
        assertTrue(field.isEnabled)
        assertEquals("Theatre at nine", field.text.toString())
        // A refused message is not added to the conversation, so the list stays empty.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rvConversation).adapter!!.itemCount)
    }
}
