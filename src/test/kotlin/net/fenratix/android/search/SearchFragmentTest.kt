/*
 * Robolectric tests of the search tab, covering case search, network search, the error banner,
 * short queries, out-of-order replies and leaving mid-search. Queries are typed with setQuery and
 * no submit, so any search follows from the text change. The class's own waitFor advances real
 * time, for the server and network threads, and the main looper's virtual clock, for the screen's
 * timing. One test swaps the MockWebServer dispatcher to delay one query while passing every other
 * request to the old dispatcher.
 */
package net.fenratix.android.search

import android.os.Looper
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.testing.rxErrorsDuring
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import net.fenratix.android.testing.shownTexts

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {

    @get:Rule
    val backend = TestBackend()

    /**
     * A user with setup done, parsed with the app's Gson.
     */
    private fun signInAsAnn() = backend.signIn(BaseRepository.getGson().fromJson(
        """{"type":"user","id":"u1","first_name":"Ann","last_name":"Lee","needs_setup":false}""", User::class.java))

    /** The root screen, on its search tab. */
    private fun openSearchTab(): RootNavigationActivity {
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.root_navigation_tab_search).performClick()
        // Runs the pending main-thread work so the tab's fragment is in place before the caller
        // looks up views.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Signed in, "kim" typed on the search tab's network page, whose search finds Dr Bo Kim. */
    private fun searchTheNetworkPageForKim(): RootNavigationActivity {
        signInAsAnn()
        // One user result for the network search.
        backend.answer("/api/network/search", """{"success":true,"page":1,"pages":1,"total":1,"results":[
            {"type":"user","id":"u2","name":"Dr Bo Kim","job_title":"Surgeon"}]}""")
        val activity = openSearchTab()
        // Page 1 of the pager is the network page.
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.search_view_pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        // Passing false only sets the text; the search follows from the text change.
        activity.findViewById<SearchView>(R.id.search_search_view).setQuery("kim", false)
        return activity
    }

    /**
     * Tries up to 400 times; each round sleeps 20 ms of real time so the server and network
     * threads progress, then advances the main looper by 100 ms, at most about 8 s real and 40 s
     * looper time. It returns quietly when out of tries, leaving the asserts after it to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            if (done()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun aTypedQueryIsSearchedOnTheServerAndItsCasesAreListed() {
        signInAsAnn()
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[]}}""")
        // Categories are loaded first, so they exist before the search lists cases.
        CategoryRepository.downloadCategories(ApplicationProvider.getApplicationContext()).blockingFirst()
        backend.answer("/api/search", """{"success":true,"page":1,"pages":1,"total":1,"results":[
            {"target":{"type":"case","id":"c7","title":"Fracture of the wrist","screen_id":"resource"},"comment_count":0}]}""")

        val activity = openSearchTab()
        activity.findViewById<SearchView>(R.id.search_search_view).setQuery("wrist", false)
        val pager = activity.findViewById<View>(R.id.search_view_pager)
        waitFor { shownTexts(pager).contains("Fracture of the wrist") }

        // single() checks that only one search was sent; its q parameter is the typed text.
        val request = backend.sent("GET /api/search").single()
        assertEquals("wrist", request.requestUrl!!.queryParameter("q"))
        assertTrue(shownTexts(pager).toString(), shownTexts(pager).contains("Fracture of the wrist"))
    }

    @Test
    fun aQueryOnTheNetworkTabSearchesPeopleAndGroupsAndListsThem() {
        val activity = searchTheNetworkPageForKim()
        val pager = activity.findViewById<View>(R.id.search_view_pager)
        waitFor { shownTexts(pager).contains("Dr Bo Kim") }

        val request = backend.sent("GET /api/network/search").single().requestUrl!!
        assertEquals("kim", request.queryParameter("q"))
        // Both types go as repeated types[] parameters, in this order.
        assertEquals(listOf("groups", "users"), request.queryParameterValues("types[]"))
        assertTrue(shownTexts(pager).toString(), shownTexts(pager).contains("Dr Bo Kim"))
    }

    @Test
    fun aFailedSearchShowsItsErrorInTheBanner() {
        signInAsAnn()
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[]}}""")
        CategoryRepository.downloadCategories(ApplicationProvider.getApplicationContext()).blockingFirst()
        backend.answer("/api/search", """{"success":false,"error_description":"Search is down"}""", code = 500)

        val activity = openSearchTab()
        activity.findViewById<SearchView>(R.id.search_search_view).setQuery("wrist", false)
        val banner = activity.findViewById<TextView>(R.id.custom_server_banner_message)
        // The search shows the failed request's message (Retrofit's HttpException), not the body's.
        waitFor { banner.text.toString() == "HTTP 500 Server Error" }

        // One request, not retried.
        assertEquals(1, backend.sent("GET /api/search").size)
        assertEquals("HTTP 500 Server Error", banner.text.toString())
    }

    @Test
    fun aQueryOfTwoLettersIsNotSearched() {
        signInAsAnn()
        backend.answer("/api/search", """{"success":true,"page":1,"pages":1,"total":0,"results":[]}""")

        val activity = openSearchTab()
        activity.findViewById<SearchView>(R.id.search_search_view).setQuery("wr", false)
        // Advances the looper two seconds for any delayed search, then lets real threads run and
        // drains the looper again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()

        // Not one search request was sent.
        assertEquals(0, backend.sent("/api/search").size)
    }

    @Test
    fun aSlowReplyToAnEarlierQueryDoesNotReplaceTheCasesOfTheLaterOne() {
        signInAsAnn()
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[]}}""")
        CategoryRepository.downloadCategories(ApplicationProvider.getApplicationContext()).blockingFirst()
        // "wrist" is answered a second and a half late, "elbow" at once.
        val wristAsked = AtomicBoolean()
        val wristAnswered = AtomicBoolean()
        // The previous dispatcher is kept, so every other path still gets the replies registered
        // on the backend.
        val others = backend.server.dispatcher
        backend.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only search requests are handled here.
                if (request.requestUrl!!.encodedPath != "/api/search") return others.dispatch(request)
                val wrist = request.requestUrl!!.queryParameter("q") == "wrist"
                if (wrist) {
                    wristAsked.set(true)
                    // Blocks this server thread, so the wrist reply goes out about 1.5 s after the
                    // request.
                    Thread.sleep(1500)
                }
                val title = if (wrist) "Fracture of the wrist" else "Dislocated elbow"
                // The flag is set as the reply is handed back, just before the client receives it.
                return MockResponse().setHeader("Content-Type", "application/json").setBody(
                    """{"success":true,"page":1,"pages":1,"total":1,"results":[
                    {"target":{"type":"case","id":"c7","title":"$title","screen_id":"resource"},"comment_count":0}]}""")
                    .also { if (wrist) wristAnswered.set(true) }
            }
        }

        val activity = openSearchTab()
        val searchView = activity.findViewById<SearchView>(R.id.search_search_view)
        searchView.setQuery("wrist", false)
        // The second query is typed only once the first has reached the server, so both are in
        // flight.
        waitFor { wristAsked.get() }
        searchView.setQuery("elbow", false)
        val pager = activity.findViewById<View>(R.id.search_view_pager)
        waitFor { shownTexts(pager).contains("Dislocated elbow") }
        // By here the late reply has been handed back.
        waitFor { wristAnswered.get() }
        // Fifty more rounds, 1 s real and 5 s of looper time, give the late reply time to reach
        // the screen if it were going to.
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }

        // The later query's case stays, and the earlier query's case is absent.
        assertTrue(shownTexts(pager).toString(), shownTexts(pager).contains("Dislocated elbow"))
        assertFalse(shownTexts(pager).toString(), shownTexts(pager).contains("Fracture of the wrist"))
    }

    @Test
    fun leavingTheSearchTabWhileAMemberSearchRunsCrashesNothing() {
        // The block's errors come back as a list, which must be empty.
        val errors = rxErrorsDuring {
            val activity = searchTheNetworkPageForKim()
            // Switches to the feed tab while the network search is still pending.
            activity.findViewById<View>(R.id.root_navigation_tab_feed).performClick()
            // the member search answers half a second after the server does
            repeat(75) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }

        // Comparing with an empty list prints any collected errors on failure.
        assertEquals(emptyList<Throwable>(), errors)
    }
}
