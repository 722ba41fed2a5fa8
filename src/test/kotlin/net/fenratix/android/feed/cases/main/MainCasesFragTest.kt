/*
 * Robolectric tests of the case feed shown by RootNavigationActivity. Each test scripts the feed
 * endpoint through TestBackend, builds the activity and waits for the RecyclerView to reflect the
 * answer. The tests cover the first page request, the empty state, the error dialog after a failed
 * refresh, tapping a case and a learning-module row gaining its call-to-action button on refresh.
 * They also cover the chat messages item and a filter chosen in FeedFilterActivity reaching the
 * multipart filters part of the next request. The feed, signIn and filtersPart helpers build the
 * server JSON, put the user and categories in place before the activity starts, and pull the
 * filters JSON out of a recorded request.
 */
package net.fenratix.android.feed.cases.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.chat.list.ChatListActivity
import net.fenratix.android.feed.filters.FeedFilterActivity
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.feed.models.ApiTargetTypeAdapter
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.TestBackend
import androidx.test.core.app.ApplicationProvider
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import net.fenratix.android.testing.waitFor
import net.fenratix.android.testing.shownTexts

/**
 * Activities run under Robolectric, and waitFor polls until each asynchronous load shows on
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
class MainCasesFragTest {

    /**
     * Each test scripts the server's answers and reads its recorded requests through this rule.
     */
    @get:Rule
    val backend = TestBackend()

    /**
     * The fixed signed-in user, parsed with the app's own Gson so its fields map as the app
     * expects.
     */
    private val user = BaseRepository.getGson().fromJson(
        """{"type":"user","id":"u1","first_name":"Ann","last_name":"Lee","needs_setup":false}""", User::class.java)

    /**
     * Builds a one-page feed answer in which total is the number of titles and each title becomes
     * a case c0, c1 and so on, created by u2, whose user record is included. For example,
     * feed("A", "B") gives entries c0 "A" and c1 "B" with total 2, and chat sets the chat feature
     * flag.
     */
    private fun feed(vararg titles: String, chat: Boolean = false) = """{"success":true,"feature_flags":{"chat":$chat},
        "activity":{"counters":{"user_cases_with_comments":0},"default_post":{},"flags":{},"promo":{}},"response":{"filters":{},
        "page":1,"pages":1,"total":${titles.size},
        "users":{"u2":{"type":"user","id":"u2","first_name":"Bob","last_name":"Ray"}},"entries":[${titles.mapIndexed { i, t ->
        """{"target":{"type":"case","id":"c$i","title":"$t","screen_id":"resource","created_by":"u2"},"comment_count":1}""" }
        .joinToString(",")}]}}"""

    /** Signed in as the sign-in leaves the app: the user, the token and the specialties it downloaded. */
    private fun signIn(specialties: String = "[]") {
        // The user, the category answer and the category download all come before any activity is
        // built, so the feed finds them in place.
        backend.signIn(user)
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":$specialties}}""")
        // blockingFirst blocks until the categories are downloaded and stored.
        CategoryRepository.downloadCategories(ApplicationProvider.getApplicationContext()).blockingFirst()
    }

    /** The JSON of the feed request's multipart "filters" part. */
    private fun filtersPart(request: RecordedRequest): String =
        Regex("name=\"filters\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n").find(request.body.clone().readUtf8())!!.groupValues[1]

    /**
     * The feed loads when the root activity starts, so scripting the answer first is required.
     */
    @Test
    fun theFeedTabShowsTheCasesTheServerSends() {
        signIn()
        backend.answer("/api/profile/feeds/content", feed("Rash on the forearm", "Fracture of the wrist"))

        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        // The adapter is null or empty until the feed arrives, so the wait needs both rows.
        waitFor { (list.adapter?.itemCount ?: 0) >= 2 }

        // single() also asserts that exactly one feed request went out.
        val request = backend.sent("/api/profile/feeds/content").single()
        // The first load asks for page 1.
        assertEquals("1", request.requestUrl!!.queryParameter("page"))
        val shown = shownTexts(list)
        assertTrue(shown.toString(), shown.contains("Rash on the forearm"))
        assertTrue(shown.toString(), shown.contains("Fracture of the wrist"))
    }

    @Test
    fun anEmptyFeedShowsTheNoCasesMessage() {
        signIn()
        backend.answer("/api/profile/feeds/content", feed())

        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        // An empty feed still yields one row, the no-cases message, so the wait also requires that
        // the request has gone out.
        waitFor { backend.sent("/api/profile/feeds/content").isNotEmpty() && list.adapter?.itemCount == 1 }

        assertTrue(shownTexts(list).contains(activity.getString(R.string.feed_list_no_cases)))
    }

    @Test
    fun aFailedRefreshShowsTheServersError() {
        signIn()
        backend.answer("/api/profile/feeds/content", feed("Rash on the forearm"))
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        // EmptyStateAdapter also has one row, so excluding it makes sure the real one-case list is
        // on screen.
        waitFor { list.adapter?.itemCount == 1 && list.adapter !is app.feed.adapter.EmptyStateAdapter }

        // This re-scripts the same path, so only the refresh below gets the 500 answer with the
        // error description.
        backend.answer("/api/profile/feeds/content", """{"success":false,"error_description":"Feed is down"}""", code = 500)
        // The feed fragment is the one hosted in the root navigation content container.
        val feed = activity.supportFragmentManager.findFragmentById(R.id.root_navigation_content) as MainCasesFrag
        feed.refreshFeed()
        // the feed's host is no MessagePresenter: the error comes in a dialog
        waitFor { ShadowDialog.getLatestDialog() != null }

        // Two requests are expected: the first load and the refresh.
        assertEquals(2, backend.sent("/api/profile/feeds/content").size)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's message is the server's error_description.
        assertEquals("Feed is down", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun tappingACaseOpensItsDetails() {
        signIn()
        backend.answer("/api/profile/feeds/content", feed("Rash on the forearm"))
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        waitFor { shownTexts(list).contains("Rash on the forearm") }

        // Clicking the first row stands for a tap on case c0.
        list.getChildAt(0).performClick()

        val opened = shadowOf(activity.application).nextStartedActivity
        assertEquals(CaseDetailsActivity::class.java.name, opened.component!!.className)
        // The case reaches the details screen as a BaseTarget under the cases CASE extra, with the
        // id and title from the feed entry.
        val case = opened.getParcelableExtra<BaseTarget>("net.fenratix.android.cases.CASE")!!
        assertEquals("c0", case.id)
        assertEquals("Rash on the forearm", case.title)
    }

    @Test
    fun aLearningModuleWithACallToActionShowsItsButtonInARowThatHadNone() {
        // Builds a feed with one learning module. A null cta is written as JSON null, because the
        // let yields null and the template prints "null"; "Start module" is written as a quoted
        // string.
        fun module(title: String, cta: String?) = """{"success":true,"feature_flags":{"chat":false},"activity":{"counters":{},"flags":{},"promo":{}},
            "response":{"filters":{},"page":1,"pages":1,"total":1,"entries":[{"target":{"type":"learning_module","id":"m1",
            "title":"$title","type_label":"Module","series_type_label":"Course","cta_label":${cta?.let { "\"$it\"" }}}}]}}"""
        signIn()
        backend.answer("/api/profile/feeds/content", module("Reading an ECG", null))
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        waitFor { shownTexts(list).contains("Reading an ECG") }
        // The first module has no call to action, so its button is gone.
        assertEquals(View.GONE, list.findViewById<Button>(R.id.module_card_btn).visibility)

        // The refresh puts a module with a call to action into the row that had none, to check
        // that the button is turned on again rather than left gone.
        backend.answer("/api/profile/feeds/content", module("Suturing basics", "Start module"))
        (activity.supportFragmentManager.findFragmentById(R.id.root_navigation_content) as MainCasesFrag).refreshFeed()
        waitFor { shownTexts(list).contains("Suturing basics") }

        val button = list.findViewById<Button>(R.id.module_card_btn)
        assertEquals("Start module", button.text.toString())
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun withChatOnTheFeedTabShowsTheMessagesItemWhichOpensTheChatList() {
        signIn()
        backend.answer("/api/profile/feeds/content", feed("Rash on the forearm", chat = true))
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.tbMainFeed)
        // The messages item becomes visible only after the feed answer with the chat flag set has
        // been handled.
        waitFor { toolbar.menu.findItem(R.id.action_messages)?.isVisible == true }

        val messages = toolbar.menu.findItem(R.id.action_messages)
        assertTrue(messages.isVisible)
        // the messages item shows the message icon, the updates item its bell
        fun icon(item: Int) = shadowOf(toolbar.menu.findItem(item).actionView!!
            .findViewById<ImageButton>(R.id.ibMenuItemSuperscript).drawable).createdFromResId
        // createdFromResId tells which drawable resource the superscript button was given.
        assertEquals(R.drawable.ic_message, icon(R.id.action_messages))
        assertEquals(R.drawable.ic_notifications, icon(R.id.action_activity))
        // The item uses a custom action view, so the click goes to that view rather than to the
        // menu item.
        messages.actionView!!.performClick()

        val opened = shadowOf(activity.application).nextStartedActivity
        assertEquals(ChatListActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun aChosenFilterIsSentWhenTheFeedReloads() {
        // The categories include a Cardiology child so that the picker's answer names a known
        // specialty.
        signIn("""[{"id":"medicine","label":"Medicine","children":[{"id":"medicine.cardiology","label":"Cardiology"}]}]""")
        backend.answer("/api/profile/feeds/content", feed("Rash on the forearm"))
        val controller = Robolectric.buildActivity(RootNavigationActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        waitFor { shownTexts(list).contains("Rash on the forearm") }
        // With no filter chosen, the filters part is an empty JSON object.
        assertEquals("{}", filtersPart(backend.sent("/api/profile/feeds/content").single()))

        // performIdentifierAction fires the filter menu item as a tap would.
        activity.findViewById<Toolbar>(R.id.tbMainFeed).menu.performIdentifierAction(R.id.action_filter, 0)
        val filterIntent = shadowOf(activity.application).nextStartedActivity
        assertEquals(FeedFilterActivity::class.java.name, filterIntent.component!!.className)
        // The root activity is paused while the filter screen is in front, as it would be on a
        // device.
        controller.pause()
        // The filter screen opens the specialty picker at once; the picker answers with Cardiology.
        val filters = Robolectric.buildActivity(FeedFilterActivity::class.java, filterIntent).setup().get()
        val picker = shadowOf(filters).nextStartedActivityForResult
        // The picker answers with a JSON list of the chosen specialties.
        shadowOf(filters).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("net.fenratix.android.KEY_JSON", """[{"id":"medicine.cardiology","label":"Cardiology"}]"""))
        // The filter screen finishes as soon as the picker has answered.
        assertTrue(filters.isFinishing)
        // Robolectric does not route results between activities, so the filter screen's result is
        // handed to the root activity by hand.
        shadowOf(activity).receiveResult(filterIntent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
        // Resuming lets the feed act on the new filter, which sends a second request.
        controller.resume()
        waitFor { backend.sent("/api/profile/feeds/content").size == 2 }

        // The chosen ids are sent as a map from each id to true.
        assertEquals("""{"medicine.cardiology":true}""", filtersPart(backend.sent("/api/profile/feeds/content")[1]))
    }

    @Test
    fun aGroupTargetWrittenByTheTargetAdapterReadsBackAsTheSameGroup() {
        val adapter = ApiTargetTypeAdapter()
        // The group is parsed with a plain Gson, independent of the adapter under test.
        val group = com.google.gson.Gson().fromJson("""{"type":"group","id":"g1","title":"Skin club"}""", ApiTargetType.Group::class.java)

        // A round trip through toJson and fromJson must give a group equal to the one written.
        assertEquals(group, adapter.fromJson(adapter.toJson(group)))
    }
}
