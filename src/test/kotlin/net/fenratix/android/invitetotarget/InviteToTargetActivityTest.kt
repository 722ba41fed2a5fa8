/*
 * Robolectric tests of the invite screen for case c5. openOnCaseC5 signs in as the case's creator,
 * scripts the case, connections, groups and suggestions, and waits for the pager. Each test
 * scripts the viewers and store answers before calling it. One test fails the save with a 500 and
 * checks that the screen stays open, shows the server banner and reports no error to the RxJava
 * collector. The other fails the viewers fetch and checks that done then sends no save at all.
 */
package net.fenratix.android.invitetotarget

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.cases.models.Case
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.testing.rxErrorsDuring
import net.fenratix.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Screens run under Robolectric, and server traffic goes through the TestBackend rule.
 */
@RunWith(RobolectricTestRunner::class)
class InviteToTargetActivityTest {

    @get:Rule val backend = TestBackend()

    @Test
    fun aFailedSaveShowsItsErrorOnTheScreen() {
        // An empty list of viewers lets the member fetch succeed.
        backend.answer("/api/profile/cases/c5/viewers", """{"success":true,"results":[]}""")
        // A method prefix keys this answer to POST requests only, and the 500 carries a message.
        backend.answer("POST /api/profile/cases/store", """{"success":false,"message":"Try later"}""", 500)
        val activity = openOnCaseC5()

        // rxErrorsDuring gathers the throwables reported while the block runs; none are expected,
        // so the failed save has to be handled on screen.
        val errors = rxErrorsDuring {
            activity.findViewById<View>(R.id.done_button).performClick()
            val banner = activity.findViewById<TextView>(R.id.custom_server_banner_message)
            // The wait needs both the banner text and the recorded POST, so it ends only after the
            // save was tried.
            waitFor { banner.text.isNotEmpty() && backend.sent("POST /api/profile/cases/store").isNotEmpty() }
            // About half a second of extra idling gives late errors a chance to surface before the
            // collector stops.
            repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        }

        assertEquals(emptyList<Throwable>(), errors)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun doneDoesNotOverwriteTheCasesMembersWhenTheyCouldNotBeFetched() {
        // The member fetch fails, so the screen does not know the case's current viewers.
        backend.answer("/api/profile/cases/c5/viewers", "{}", 500)
        backend.answer("POST /api/profile/cases/store", """{"success":true,"response":{"id":"c5","type":"case","status":"published"}}""")
        val activity = openOnCaseC5()

        activity.findViewById<View>(R.id.done_button).performClick()
        val banner = activity.findViewById<TextView>(R.id.custom_server_banner_message)
        // The wait ends on either outcome, so it does not stall when no save is sent.
        waitFor { banner.text.isNotEmpty() || backend.sent("POST /api/profile/cases/store").isNotEmpty() }

        // Zero store requests show that done did not post a save in place of the members it could
        // not fetch.
        assertEquals(0, backend.sent("POST /api/profile/cases/store").size)
        assertFalse(activity.isFinishing)
    }

    /** Opens the invite screen of case c5 for a signed-in user; each test answers the viewers and the save. */
    private fun openOnCaseC5(): InviteToTargetActivity {
        // The signed-in id "me" is the same as the case's created_by.
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"me","type":"user","name":"Me Myself"}""", User::class.java))
        backend.answer("/api/profile/cases/c5", """{"success":true,"response":{"id":"c5","type":"case","title":"Odd rash",
            "status":"published","visibility":"invite","created_by":"me"}}""")
        backend.answer("/api/profile/connections/user", """{"success":true,"results":[]}""")
        backend.answer("/api/profile/feeds/user/me/groups-and-institutions", """{"success":true,"response":{"entries":[]}}""")
        backend.answer("/api/profile/network/suggest/user", """{"success":true,"results":[]}""")
        // The case in the intent carries only id, title and visibility; the full case is scripted
        // above.
        val case = Case().apply { id = "c5"; title = "Odd rash"; visibility = "invite" }
        val activity = Robolectric.buildActivity(InviteToTargetActivity::class.java,
            InviteToTargetActivity.createIntentForCase(ApplicationProvider.getApplicationContext(), case, true)).setup().get()
        // A pager adapter is set once the screen has loaded.
        waitFor { activity.findViewById<ViewPager>(R.id.view_pager).adapter != null }
        return activity
    }
}
