/*
 * Checks the log-out action of the options screen end to end. After a click on the log-out row the
 * screen finishes, one logout request has reached the server, the stored token is no longer valid
 * and the cached user has no id. The sign-up screen is started with FLAG_ACTIVITY_CLEAR_TASK, and
 * the screen's result code is RESULT_LOGOUT.
 */
package net.fenratix.android.options

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.OAuthToken
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.signup.SignupActivity
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.utils.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class OptionsActivityTest {

    @get:Rule
    val backend = TestBackend()

    @Test
    fun logOutTellsTheServerClearsTheSessionAndReturnsToSignUp() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"type":"user","id":"me","name":"Ann Lee"}""", User::class.java))
        backend.answer("POST /api/logout", """{"success":true}""")

        val controller = Robolectric.buildActivity(OptionsActivity::class.java, OptionsActivity.newIntent()).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.options_logout).performClick()
        // Logging out runs asynchronously; the screen finishing marks its end, so every assert
        // waits on it.
        waitFor { activity.isFinishing }

        assertEquals(1, backend.sent("POST /api/logout").size)
        assertFalse(OAuthToken.getToken().isValid)
        assertNull(UserRepository.getCachedUser(ApplicationProvider.getApplicationContext<App>()).id)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SignupActivity::class.java.name, next.component!!.className)
        // With FLAG_ACTIVITY_CLEAR_TASK the task's other activities are cleared, so back from
        // sign-up cannot return to signed-in screens.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(OptionsActivity.RESULT_LOGOUT, shadowOf(activity).resultCode)
    }
}
