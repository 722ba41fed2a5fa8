/*
 * Robolectric tests of the network requests screen and of how a suggested user's row shows a
 * pending connection, driving the real activities against a TestBackend rule. Each test registers
 * its replies on the rule before building any activity. This matters because setup() starts the
 * screens' loads at once. openRequests reaches the requests list through the root screen and hands
 * back the activity and the list. rowOf finds a row by its text, and the tests use it both to wait
 * and to assert.
 */
package net.fenratix.android.network.requests

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.profile.ProfileActivity
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class RequestsFragmentTest {

    @get:Rule
    val backend = TestBackend()

    /**
     * Looks only at the rows the RecyclerView has laid out, not at every adapter item, and returns
     * the first whose view tree holds a view with the text. findViewsWithText matches on contained
     * text, ignoring case, so a longer label that holds the text also counts. Returns null when no
     * attached row matches, which is why a row far down a list must first be scrolled into view.
     */
    private fun rowOf(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row ->
            val found = ArrayList<View>(); row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty()
        }

    /** Opens the requests screen as the app reaches it: the root screen's network tab, then its "Requests" row. */
    private fun openRequests(): Pair<RootNavigationActivity, RecyclerView> {
        // The user is built with the app's own Gson, so it has the same shape as one parsed from a
        // server reply.
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"me","type":"user","name":"Me"}""", User::class.java))
        // One pending invite, from u7, which the accept tests answer through a POST on that user's
        // connection path.
        backend.answer("/api/profile/connections/pending/invites", """{"success":true,"page":1,"pages":1,"total":1,
            "results":[{"id":"u7","type":"user","name":"Grace Hopper","job_title":"Cardiologist"}]}""")
        // setup() takes the activity through create, start and resume, so its first loads start
        // here and the replies above must already be registered.
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.root_navigation_tab_network).performClick()
        // The row is found by the string resource the app shows, so the test follows the app's
        // wording rather than a copy of it.
        val requestsTitle = activity.getString(R.string.network_requests)
        var row: View? = null
        waitFor { activity.findViewById<RecyclerView>(R.id.network_recycler_view)?.let { row = rowOf(it, requestsTitle) } != null }
        // Throws if no attached row showed the requests title.
        row!!.performClick()
        val list = activity.findViewById<RecyclerView>(R.id.frag_basic_recycler_view)
        // The adapter type tells the requests screen apart from any other adapter on that recycler
        // id, and the child count waits for the invite row to be bound.
        waitFor { list.adapter is RequestsAdapter && list.childCount > 0 }
        return activity to list
    }

    @Test
    fun requestsFromTheServerAreListedAndAcceptingOneSendsTheAccept() {
        // The accept reply reports the two users as connected.
        backend.answer("POST /api/profile/connections/user/u7", """{"success":true,"connection_status":"connected"}""")
        val (activity, list) = openRequests()
        // Child 0 is the single invite served by openRequests.
        val request = list.getChildAt(0)
        assertEquals("Grace Hopper", request.findViewById<TextView>(R.id.view_user_thumbnail_created_by_name).text.toString())

        request.findViewById<View>(R.id.iv_requests_accept).performClick()
        val noRequests = activity.getString(R.string.network_no_new_requests)
        // The empty-state text appears only once the accepted request has left the list.
        waitFor { rowOf(list, noRequests) != null }

        // single() also checks that exactly one accept was posted; the body is form-encoded, so
        // connect=true is one of its fields, and the body doubles as the failure message.
        val accept = backend.sent("POST /api/profile/connections/user/u7").single().body.readUtf8()
        assertTrue(accept, accept.contains("connect=true"))
        // The accepted request leaves the list, which was the last one: the empty state shows.
        assertTrue(rowOf(list, noRequests) != null)
    }

    @Test
    fun aFailedAcceptKeepsTheRequestAndSaysSo() {
        // A 500 reply with success false makes the accept fail.
        backend.answer("POST /api/profile/connections/user/u7", """{"success":false}""", code = 500)
        val (activity, list) = openRequests()

        list.getChildAt(0).findViewById<View>(R.id.iv_requests_accept).performClick()
        val failed = activity.getString(R.string.error_connection_failed)
        // The toast is the only sign of the failure to wait on.
        waitFor { ShadowToast.getTextOfLatestToast() == failed }

        // Exactly one POST, so the failed accept is not retried.
        assertEquals(1, backend.sent("POST /api/profile/connections/user/u7").size)
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        // The request row stays, found by the requester's name.
        assertTrue(rowOf(list, "Grace Hopper") != null)
    }

    @Test
    fun aConnectionRequestedOnASuggestedUsersProfileShowsAsPendingOnTheirNetworkRow() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"me","type":"user","name":"Me"}""", User::class.java))
        // No existing connections, so the network tab lists only its sections and the suggestions.
        backend.answer("/api/profile/connections/user", """{"success":true,"page":1,"pages":1,"total":0,"results":[]}""")
        // One suggested user, u9, not yet connected; the POST below answers with status sent,
        // which the row must then show as pending.
        backend.answer("/api/profile/network/suggest/user", """{"success":true,"page":1,"pages":1,"total":1,
            "results":[{"id":"u9","type":"user","name":"Dr Bo Kim","connection_status":"not connected"}]}""")
        backend.answer("/api/profile/feeds/user/u9", """{"success":true,"response":{
            "target":{"id":"u9","type":"user","name":"Dr Bo Kim"},"connection_status":"not connected"}}""")
        backend.answer("POST /api/profile/connections/user/u9", """{"success":true,"connection_status":"sent"}""")
        // The controller is kept rather than just the activity, so the test can pause and resume
        // the root screen around the profile.
        val root = Robolectric.buildActivity(RootNavigationActivity::class.java).setup()
        root.get().findViewById<View>(R.id.root_navigation_tab_network).performClick()
        // The user scrolls down to the suggested users, under the sections
        var list: RecyclerView? = null
        // Each round re-reads the list, scrolls to its last item and checks for the suggested row,
        // since rowOf sees only laid-out rows; the list is kept for the steps after.
        waitFor { root.get().findViewById<RecyclerView>(R.id.network_recycler_view)?.let { list = it; it.scrollToPosition(it.adapter!!.itemCount - 1); rowOf(it, "Dr Bo Kim") } != null }

        // The suggested user's row opens their profile, where the user asks to connect, then comes back
        rowOf(list!!, "Dr Bo Kim")!!.performClick()
        // Robolectric records a started activity without launching it, so the profile is built
        // from the intent the row started for a result.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java,
            shadowOf(root.get()).nextStartedActivityForResult.intent)
        // Pausing the root mirrors the profile covering it.
        root.pause()
        profile.setup()
        val connect = profile.get().findViewById<View>(R.id.profile_connect_button)
        // A click before the button has a listener would do nothing; waiting on the feed request
        // as well makes sure the profile's load was sent.
        waitFor { backend.sent("/api/profile/feeds/user/u9").isNotEmpty() && connect.hasOnClickListeners() }
        connect.performClick()
        waitFor { backend.sent("POST /api/profile/connections/user/u9").isNotEmpty() }
        // Finishing and destroying the profile, then resuming the root, is the user's return; the
        // wait below gives the root time to show the new status.
        profile.get().finish()
        profile.pause().stop().destroy()
        root.resume()
        waitFor { rowOf(list!!, "Dr Bo Kim")!!.findViewById<View>(R.id.network_user_connect_pending).visibility == View.VISIBLE }

        val row = rowOf(list!!, "Dr Bo Kim")!!
        // The pending mark shows and the connect icon is gone, so the row reflects the sent
        // request.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.network_user_connect_pending).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.network_user_connect_image).visibility)
    }
}
