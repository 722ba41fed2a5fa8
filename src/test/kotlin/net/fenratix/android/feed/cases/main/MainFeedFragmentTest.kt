package net.fenratix.android.feed.cases.main

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.TestBackend
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import net.fenratix.android.testing.waitFor
import net.fenratix.android.testing.shownTexts

@RunWith(RobolectricTestRunner::class)
class MainFeedFragmentTest {

    @get:Rule
    val backend = TestBackend()

    private val user = BaseRepository.getGson().fromJson(
        """{"type":"user","id":"u1","first_name":"Ann","last_name":"Lee","needs_setup":false}""", User::class.java)

    private fun feed(vararg titles: String) = """{"success":true,"feature_flags":{"chat":false},
        "activity":{"counters":{"user_cases_with_comments":0},"default_post":{},"flags":{},"promo":{}},"response":{"filters":{},
        "page":1,"pages":1,"total":${titles.size},
        "users":{"u2":{"type":"user","id":"u2","first_name":"Bob","last_name":"Ray"}},"entries":[${titles.mapIndexed { i, t ->
        """{"target":{"type":"case","id":"c$i","title":"$t","screen_id":"resource","created_by":"u2"},"comment_count":1}""" }
        .joinToString(",")}]}}"""

    /** Signed in as the sign-in leaves the app: the user, the token and the specialties it downloaded. */
    private fun signIn() {
        backend.signIn(user)
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[]}}""")
        CategoryRepository.downloadCategories(ApplicationProvider.getApplicationContext()).blockingFirst()
    }

    @Test
    fun theFeedTabShowsTheCasesTheServerSends() {
        signIn()
        backend.answer("/api/profile/feeds/content", feed("Rash on the forearm", "Fracture of the wrist"))

        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        waitFor { (list.adapter?.itemCount ?: 0) >= 2 }

        val request = backend.sent("/api/profile/feeds/content").single()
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
        waitFor { backend.sent("/api/profile/feeds/content").isNotEmpty() && list.adapter?.itemCount == 1 }

        assertTrue(shownTexts(list).contains(activity.getString(R.string.feed_list_no_cases)))
    }

    @Test
    fun aFailedRefreshShowsTheServersErrorInTheBanner() {
        signIn()
        backend.answer("/api/profile/feeds/content", feed("Rash on the forearm"))
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        waitFor { list.adapter?.itemCount == 1 && list.adapter !is app.feed.adapter.EmptyStateAdapter }

        backend.answer("/api/profile/feeds/content", """{"success":false,"error_description":"Feed is down"}""", code = 500)
        val feed = activity.supportFragmentManager.findFragmentById(R.id.root_navigation_content) as MainFeedFragment
        feed.refreshFeed()
        val banner = activity.findViewById<TextView>(R.id.custom_server_banner_message)
        waitFor { banner.text.toString() == "Feed is down" }

        assertEquals(2, backend.sent("/api/profile/feeds/content").size)
        assertEquals("Feed is down", banner.text.toString())
    }

    @Test
    fun tappingACaseOpensItsDetails() {
        signIn()
        backend.answer("/api/profile/feeds/content", feed("Rash on the forearm"))
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
        waitFor { shownTexts(list).contains("Rash on the forearm") }

        list.getChildAt(0).performClick()

        val opened = shadowOf(activity.application).nextStartedActivity
        assertEquals(CaseDetailsActivity::class.java.name, opened.component!!.className)
        val case = opened.getParcelableExtra<BaseTarget>("net.fenratix.android.cases.CASE")!!
        assertEquals("c0", case.id)
        assertEquals("Rash on the forearm", case.title)
    }
}
