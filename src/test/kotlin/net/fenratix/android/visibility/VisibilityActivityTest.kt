/*
 * Robolectric tests for VisibilityActivity on a case c7 that starts public, with a user signed in
 * through TestBackend. Two tests pick Invite only and feed the invite screen's result back, once
 * directly and once after the activity is recreated. Both then require Done to return the case as
 * invite-only with viewer u9. A third test has the case upload fail with a 500 and requires an
 * error in the banner, no error reaching RxJava's handler, and the screen to stay open.
 */
package net.fenratix.android.visibility

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.User
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseVisibility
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
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class VisibilityActivityTest {

    @get:Rule val backend = TestBackend()

    @Test
    fun thePeoplePickedOnTheInviteScreenGoBackWithTheCase() {
        val screen = openOnCase(false)

        // "Invite only" opens the invite screen, which hands the case back with the picked colleague
        screen.get().findViewById<View>(R.id.rbVisibilityInvite).performClick()
        val invite = shadowOf(screen.get()).nextStartedActivityForResult
        // receiveResult matches the result to the request made for this intent and delivers the
        // picked case under the case extra.
        shadowOf(screen.get()).receiveResult(invite.intent, Activity.RESULT_OK, Intent().putExtra("net.fenratix.android.cases.CASE", pickedCase()))
        assertDoneHandsBackInviteOnlyWithThePick(screen)
    }

    @Test
    fun theInviteScreensPickReachesTheCaseAfterTheScreenWasRecreated() {
        val screen = openOnCase(false)
        screen.get().findViewById<View>(R.id.rbVisibilityInvite).performClick()

        // The screen turns while the invite screen is open, then gets its result
        screen.recreate()
        // After recreate the earlier request is gone, so onActivityResult is called on the new
        // instance with REQUEST_INVITE_TO_TARGET; the assertions hold only if the invite choice
        // survives the recreation.
        shadowOf(screen.get()).callOnActivityResult(VisibilityActivity.REQUEST_INVITE_TO_TARGET, Activity.RESULT_OK, Intent().putExtra("net.fenratix.android.cases.CASE", pickedCase()))
        assertDoneHandsBackInviteOnlyWithThePick(screen)
    }

    @Test
    fun aFailedUploadShowsItsErrorOnTheScreen() {
        backend.answer("POST /api/profile/cases/store", """{"success":false,"message":"Try later"}""", 500)
        val activity = openOnCase(true).get()

        val errors = rxErrorsDuring {
            activity.findViewById<View>(R.id.btnVisibilityDone).performClick()
            val banner = activity.findViewById<TextView>(R.id.custom_server_banner_message)
            waitFor { banner.text.isNotEmpty() }
            // Ten more rounds of 50 ms with the looper idled give errors that arrive after the
            // banner time to reach the handler.
            repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        }

        // Comparing with an empty list prints any caught errors when the test fails.
        assertEquals(emptyList<Throwable>(), errors)
        assertFalse(activity.isFinishing)
    }

    private fun openOnCase(uploadWhenDone: Boolean): ActivityController<VisibilityActivity> {
        // Signs in a user before the activity starts.
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"me","type":"user","name":"Me Myself"}""", User::class.java))
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The case starts public, so finding INVITE on return shows that the screen changed it.
        val case = Case().apply { id = "c7"; title = "Odd rash"; visibility = CaseVisibility.PUBLIC.shortName }
        // uploadWhenDone is true only in the upload test, which answers the case store request.
        return Robolectric.buildActivity(VisibilityActivity::class.java, VisibilityActivity.createIntent(app, case, uploadWhenDone)).setup()
    }

    /**
     * Same id c7 as the open case, with the single viewer u9 that the assertions look for.
     */
    private fun pickedCase() =
        Case().apply { id = "c7"; viewers = mutableListOf(BaseRepository.getGson().fromJson("""{"id":"u9","type":"user","name":"Dr Ada Byron"}""", BasicUser::class.java)) }

    private fun assertDoneHandsBackInviteOnlyWithThePick(screen: ActivityController<VisibilityActivity>) {
        screen.get().findViewById<View>(R.id.btnVisibilityDone).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The result intent carries the case under the same extra key that was used to deliver the
        // pick.
        val returned = shadowOf(screen.get()).resultIntent.getParcelableExtra<Case>("net.fenratix.android.cases.CASE")!!
        assertEquals(CaseVisibility.INVITE.shortName, returned.visibility)
        assertEquals(listOf("u9"), returned.viewers!!.map { it.id })
    }
}
