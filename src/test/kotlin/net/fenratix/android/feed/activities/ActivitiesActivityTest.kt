/*
 * Tests that ActivitiesActivity fills its updates list from the server's updates feed, both on
 * first start and after the activity is rebuilt. The TestBackend rule records every request and
 * answers each path with canned JSON. signedInWithOneUpdate must run before the activity is built,
 * because the activity requests the feed while it is being set up. Each test then waits until the
 * RecyclerView's adapter has rows and reads the texts shown in them through shownTexts.
 */
package net.fenratix.android.feed.activities

import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import net.fenratix.android.testing.waitFor
import net.fenratix.android.testing.shownTexts

@RunWith(RobolectricTestRunner::class)
class ActivitiesActivityTest {

    @get:Rule
    val backend = TestBackend()

    /** Ann is signed in, and the server's updates feed holds one: Dr Bo Kim accepted her connection. */
    private fun signedInWithOneUpdate() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"type":"user","id":"me","name":"Ann Lee"}""", User::class.java))
        // The single entry names its actor only by the id u2, and the users map turns u2 into a
        // user, so the row can show a name. page 1 of pages 1 means there is no further page to
        // load.
        backend.answer("/api/profile/feeds/updates", """{"success":true,"activity":{"counters":{}},"response":{
            "page":1,"pages":1,"total":1,"entries":[{"id":"n1","ts":"2026-12-14T09:00:00+0000","actor":"u2",
            "verb":"connection_accepted","score":1,"resource":{"target":{"type":"user","id":"u2","name":"Dr Bo Kim"}}}],
            "users":{"u2":{"type":"user","id":"u2","name":"Dr Bo Kim"}}}}""")
    }

    @Test
    fun theUpdatesTabListsTheNotificationsTheServerSends() {
        signedInWithOneUpdate()

        val activity = Robolectric.buildActivity(ActivitiesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_update_feed)
        // An adapter that is not attached yet counts as zero rows, so the wait goes on instead of
        // failing on null.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }

        // single() fails unless the feed was requested exactly once, and that request must ask for
        // page 1.
        assertEquals("1", backend.sent("GET /api/profile/feeds/updates").single().requestUrl!!.queryParameter("page"))
        val shown = shownTexts(list)
        assertTrue(shown.toString(), shown.containsAll(listOf("Dr Bo Kim", activity.getString(R.string.updates_connection_accepted))))
    }

    @Test
    fun afterARotationTheUpdatesTabStillListsTheNotifications() {
        signedInWithOneUpdate()

        val controller = Robolectric.buildActivity(ActivitiesActivity::class.java).setup()
        // recreate() destroys the activity and builds a new one, as a rotation does, so the list
        // must be looked up on the new instance from controller.get().
        controller.recreate()
        val list = controller.get().findViewById<RecyclerView>(R.id.rv_update_feed)
        // The safe call on list lets the wait go on, counting zero rows, if the rebuilt activity
        // has no such view yet.
        waitFor { (list?.adapter?.itemCount ?: 0) > 0 }

        assertTrue(shownTexts(list).contains("Dr Bo Kim"))
    }
}
