package net.fenratix.android.feed.activities

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivitiesActivityTest {

    @get:Rule
    val backend = TestBackend()

    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownTexts(view: View): List<String> {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
        return texts(view)
    }

    @Test
    fun theUpdatesTabListsTheNotificationsTheServerSends() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"type":"user","id":"me","name":"Ann Lee"}""", User::class.java))
        backend.answer("/api/profile/feeds/updates", """{"success":true,"activity":{"counters":{}},"response":{
            "page":1,"pages":1,"total":1,"entries":[{"id":"n1","ts":"2026-12-14T09:00:00+0000","actor":"u2",
            "verb":"connection_accepted","score":1,"resource":{"target":{"type":"user","id":"u2","name":"Dr Bo Kim"}}}],
            "users":{"u2":{"type":"user","id":"u2","name":"Dr Bo Kim"}}}}""")

        val activity = Robolectric.buildActivity(ActivitiesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_update_feed)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }

        assertEquals("1", backend.sent("GET /api/profile/feeds/updates").single().requestUrl!!.queryParameter("page"))
        val shown = shownTexts(list)
        assertTrue(shown.toString(), shown.containsAll(listOf("Dr Bo Kim", activity.getString(R.string.updates_connection_accepted))))
    }
}
