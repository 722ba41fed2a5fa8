/*
 * Checks the search button of the groups and institutions feeds. It starts GroupsSearchActivity;
 * the typed query goes to the matching search endpoint as the q parameter, results are listed, and
 * a query changed within the wait replaces the earlier one. The @Before answers categories and
 * both the own and suggested feeds of groups and institutions with empty pages, so the feed
 * screens load with nothing. searchFrom then opens the search screen and types a query without
 * submitting it.
 */
package net.fenratix.android.orgs.feed

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SearchView
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.orgs.search.GroupsSearchActivity
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupsFeedActivityTest {

    @get:Rule
    val backend = TestBackend()

    /** A signed-in user who has joined nothing and gets no suggestions yet. */
    @Before
    fun signInWithNoGroupsYet() {
        backend.signIn(BaseRepository.getGson().fromJson(
            """{"id":"me","type":"user","name":"Me","verification_status":"verified"}""", User::class.java))
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[]}}""")
        // The nested loops register four paths: groups, groups/suggest, institutions and
        // institutions/suggest.
        for (kind in listOf("groups", "institutions")) for (list in listOf("", "/suggest"))
            backend.answer("/api/profile/feeds/$kind$list", """{"success":true,"response":{"entries":[],"page":1,"pages":1}}""")
    }

    /** Taps the search button in the bar of [feed], opens the screen it starts and types [query] there. */
    private fun searchFrom(feed: GroupsFeedActivity, query: String): GroupsSearchActivity {
        // Runs pending main-looper work so the feed's bar, holding the search action, is in place
        // before the click.
        shadowOf(Looper.getMainLooper()).idle()
        feed.findViewById<View>(R.id.action_search).performClick()
        val opened = shadowOf(feed).nextStartedActivity
        assertEquals(GroupsSearchActivity::class.java.name, opened.component!!.className)
        val search = Robolectric.buildActivity(GroupsSearchActivity::class.java, opened).setup().get()
        // With submit false only the text changes; the search must start from that change after
        // its wait, not from a submit.
        search.findViewById<SearchView>(R.id.search_view).setQuery(query, false)
        return search
    }

    @Test
    fun theSearchButtonOfTheGroupsSearchesGroupsAndListsThem() {
        backend.answer("/api/groups/search", """{"page":1,"pages":1,"total":1,"results":[
            {"id":"g1","type":"group","name":"Heart Club","title":"Heart Club","access":"open"}]}""")
        val search = searchFrom(Robolectric.buildActivity(GroupsFeedActivity::class.java).setup().get(), "Heart")
        val results = search.findViewById<View>(R.id.groups_recycler_view)
        waitFor { shownTexts(results).contains("Heart Club") }

        // The single request sent carries exactly the typed text as q.
        assertEquals("Heart", backend.sent("GET /api/groups/search").single().requestUrl!!.queryParameter("q"))
        assertTrue(shownTexts(results).toString(), shownTexts(results).contains("Heart Club"))
    }

    @Test
    fun aQueryTypedOnWithinTheWaitIsTheOnlyOneSent() {
        backend.answer("/api/groups/search", """{"page":1,"pages":1,"total":1,"results":[
            {"id":"g1","type":"group","name":"Heart Club","title":"Heart Club","access":"open"}]}""")
        val search = searchFrom(Robolectric.buildActivity(GroupsFeedActivity::class.java).setup().get(), "Hea")
        // the user types on 200 ms later, before the 500 ms wait of the first query ends
        Thread.sleep(200)
        // Runs the callbacks due so far; at 200 ms the first query's 500 ms wait has not ended, so
        // nothing is sent yet.
        shadowOf(Looper.getMainLooper()).idle()
        search.findViewById<SearchView>(R.id.search_view).setQuery("Heart", false)
        val results = search.findViewById<View>(R.id.groups_recycler_view)
        waitFor { shownTexts(results).contains("Heart Club") }

        // Only "Heart" was sent: "Hea" was dropped because the text changed before its wait ended.
        assertEquals(listOf("Heart"), backend.sent("GET /api/groups/search").map { it.requestUrl!!.queryParameter("q") })
    }

    @Test
    fun theSearchButtonOfTheInstitutionsSearchesInstitutions() {
        // No answer is registered for the institutions search; the test only checks the request
        // the institutions feed sends.
        searchFrom(Robolectric.buildActivity(InstitutionsFeedActivity::class.java).setup().get(), "Mercy")
        waitFor { backend.sent("GET /api/institutions/search").isNotEmpty() }

        assertEquals("Mercy", backend.sent("GET /api/institutions/search").single().requestUrl!!.queryParameter("q"))
        // The institutions feed sent no groups search.
        assertEquals(0, backend.sent("GET /api/groups/search").size)
    }
}
