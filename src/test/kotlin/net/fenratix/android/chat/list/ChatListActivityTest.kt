/*
 * Tests the chat list screen under Robolectric against the TestBackend rule. It checks that the
 * inbox history fetched by the chat service fills the list, that tapping a row opens its
 * conversation, and that both the floating button and the empty-state button lead to a new-chat
 * screen whose search lists colleagues. Each test signs a user in and registers ChatService's
 * binder with the application shadow before the activity is built. The one-chat helper registers
 * the history answer before anything opens, then runs the service's start command, which is where
 * the inbox is fetched.
 */
package net.fenratix.android.chat.list

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.kennyc.view.MultiStateView
import net.fenratix.android.BuildConfig
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.chat.ChatService
import net.fenratix.android.chat.conversation.ConversationActivity
import net.fenratix.android.chat.create.CreateChatActivity
import androidx.appcompat.widget.Toolbar
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.utils.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import net.fenratix.android.testing.waitFor
import net.fenratix.android.testing.shownTexts

@RunWith(RobolectricTestRunner::class)
class ChatListActivityTest {

    /**
     * Tests register canned answers on this rule by path, and read back the requests the screens
     * made through sent with a method and path.
     */
    @get:Rule
    val backend = TestBackend()

    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Built from the subscribe key in BuildConfig. The same string registers the history answer
     * and counts the GET in the first test, so the two always agree.
     */
    private val historyPath = "/v2/history/sub-key/${BuildConfig.PUBNUB_SUBSCRIBE_KEY}/channel/inbox-me"

    /**
     * Set by openTheEmptyList; openTheListOfOneChat reads it afterwards, so that helper must have
     * run first.
     */
    private lateinit var service: ServiceController<ChatService>

    /** Opens the chat list of a user with nothing cached: the list opens empty. */
    private fun openTheEmptyList(): ChatListActivity {
        // Parsed with the app's own Gson, so the User is built the same way as one read from a
        // server answer.
        backend.signIn(BaseRepository.getGson().fromJson(
            """{"type":"user","id":"me","name":"Ann Lee","needs_setup":false}""", User::class.java))
        // Android hands the bound service's binder to the screen.
        service = Robolectric.buildService(ChatService::class.java).create()
        val intent = Intent(app, ChatService::class.java)
        // The binder must be registered before the activity is built; otherwise the screen's bind
        // call would find no service for the intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.get().onBind(intent))

        // setup runs create, start and resume; waitFor then polls until the empty state shows, so
        // callers start from a settled screen.
        val activity = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
        val states = activity.findViewById<MultiStateView>(R.id.msvChatList)
        waitFor { states.viewState == MultiStateView.VIEW_STATE_EMPTY }
        return activity
    }

    /** Opens the chat list of a user with nothing cached, whose inbox history on the server holds one chat. */
    private fun openTheListOfOneChat(): ChatListActivity {
        // Registered before the list opens, because the service's start command at the end of this
        // helper sends the history request that receives it.
        backend.answer(historyPath, """[[{"timetoken":17000000000000000,
            "message":{"ms_payload":{"content":{"uuid":"6f1c1a5e-0000-4000-8000-000000000001","chat_uuid":"6f1c1a5e-0000-4000-8000-0000000000c1",
            "type":"text","sent":"2026-12-14T09:00:00Z","chat_display_name":"Ward round","author_display_name":"Dr Bo Kim","author_id":"u2",
            "text":"See you at nine"},"encryption":{},"user_agent":"web"}}}],17000000000000000,17000000000000000]""")
        val activity = openTheEmptyList()
        // Android runs the started service, which fetches the inbox.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        val list = activity.findViewById<RecyclerView>(R.id.rvChatList)
        // A null adapter counts as zero rows, so this keeps polling until at least one chat has
        // been bound.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    @Test
    fun theListShowsTheChatsOfTheInboxHistory() {
        val activity = openTheListOfOneChat()

        assertEquals(MultiStateView.VIEW_STATE_CONTENT, activity.findViewById<MultiStateView>(R.id.msvChatList).viewState)
        // Exactly one history GET shows that the list came from a single fetch, not a repeated
        // one.
        assertEquals(1, backend.sent("GET $historyPath").size)
        // shownTexts collects the texts of the laid-out rows; both the author and the message text
        // must be among them.
        val shown = shownTexts(activity.findViewById(R.id.rvChatList))
        assertTrue(shown.toString(), shown.containsAll(listOf("Dr Bo Kim", "See you at nine")))
    }

    @Test
    fun tappingAChatOpensItsConversation() {
        val activity = openTheListOfOneChat()
        val list = activity.findViewById<RecyclerView>(R.id.rvChatList)
        // Called only to lay the rows out, so that getChildAt(0) returns a view to click.
        shownTexts(list)
        list.getChildAt(0).performClick()
        // Draining the main looper lets the click handler run, so the started activity is recorded
        // before the shadow is asked for it.
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(activity).nextStartedActivityForResult
        // The list starts the conversation for a result with request code 4177; a change to that
        // code fails here.
        assertEquals(4177, opened.requestCode)
        // A real ConversationActivity is built from the handed-over intent. Its toolbar title must
        // be the author's display name from the history message, not the chat's display name, and
        // the message must show in its list.
        val conversation = Robolectric.buildActivity(ConversationActivity::class.java, opened.intent).setup().get()
        assertEquals("Dr Bo Kim", conversation.findViewById<Toolbar>(R.id.tbConversation).title.toString())
        val shown = shownTexts(conversation.findViewById(R.id.rvConversation))
        assertTrue(shown.toString(), shown.contains("See you at nine"))
    }

    /** The new-chat screen, opened as the list opens it, with [query] typed into its search field. */
    private fun typeOnTheNewChatScreen(list: ChatListActivity, query: String): CreateChatActivity {
        // Idling lets the earlier button click start the new-chat screen; the request code 4178
        // pins which start the list made.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(list).nextStartedActivityForResult
        assertEquals(4178, opened.requestCode)
        val screen = Robolectric.buildActivity(CreateChatActivity::class.java, opened.intent).setup().get()
        // The search field is the action view of the menu item, so the item is expanded before the
        // text view is looked up. Setting the text is what sends the search.
        val search = screen.getSearchMenuItem()
        search.expandActionView()
        (search.actionView as SearchView).findViewById<TextView>(R.id.search_src_text).text = query
        return screen
    }

    /**
     * One-page search answer holding a single user; both new-chat tests register it for the search
     * path.
     */
    private val colleague = """{"success":true,"page":1,"pages":1,"total":1,"results":[
        {"type":"user","id":"u7","name":"Dr Eva Moss","job_title":"Cardiologist"}]}"""

    @Test
    fun typingOnTheNewChatScreenSearchesColleaguesAndListsThem() {
        backend.answer("/api/network/search", colleague)
        val list = openTheListOfOneChat()
        list.findViewById<View>(R.id.fabChatList).performClick()

        val screen = typeOnTheNewChatScreen(list, "Eva")
        val results = screen.findViewById<RecyclerView>(R.id.rvCreateChatSearch)
        waitFor { shownTexts(results).contains("Dr Eva Moss") }

        // single() also checks that exactly one search went out; the q parameter carries the typed
        // text unchanged.
        assertEquals("Eva", backend.sent("GET /api/network/search").single().requestUrl!!.queryParameter("q"))
        assertTrue(shownTexts(results).toString(), shownTexts(results).containsAll(listOf("Dr Eva Moss", "Cardiologist")))
    }

    @Test
    fun withNoChatsYetStartingANewChatStillListsTheColleaguesFound() {
        backend.answer("/api/network/search", colleague)
        val list = openTheEmptyList()
        // The empty state's own button must open the same new-chat screen, with the same request
        // code, as the floating button.
        list.findViewById<View>(R.id.btnMsvEmptyStartNew).performClick()

        val screen = typeOnTheNewChatScreen(list, "Eva")
        val results = screen.findViewById<RecyclerView>(R.id.rvCreateChatSearch)
        waitFor { shownTexts(results).contains("Dr Eva Moss") }

        // The search screen shows its content state even though the chat list behind it has no
        // chats.
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, screen.findViewById<MultiStateView>(R.id.msvCreateChatSearch).viewState)
        assertTrue(shownTexts(results).toString(), shownTexts(results).contains("Dr Eva Moss"))
    }
}
