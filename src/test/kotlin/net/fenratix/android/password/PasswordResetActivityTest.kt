/*
 * Checks the password reset screen. The typed email is posted to the reset endpoint; on success
 * the sent-confirmation screen starts and shows its resend button, and on a refused email an error
 * dialog shows and no screen starts. requestReset builds a plain Activity as the caller, opens the
 * reset screen with an empty preset email, types into the Compose field labelled "Email address"
 * and clicks the cta button.
 */
package net.fenratix.android.password

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import net.fenratix.android.R
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class PasswordResetActivityTest {

    @get:Rule val backend = TestBackend()
    @get:Rule val compose = createEmptyComposeRule()

    /** The reset screen as the login opens it (with the email typed there, here none), the email typed, sent. */
    private fun requestReset(email: String): PasswordResetActivity {
        val login = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reset = Robolectric.buildActivity(PasswordResetActivity::class.java,
            PasswordResetActivity.createIntent(login, "")).setup().get()
        // Matches the editable node showing that label, so the input goes into the email field.
        compose.onNode(hasSetTextAction() and hasText("Email address")).performTextInput(email)
        reset.findViewById<View>(R.id.cta).performClick()
        return reset
    }

    @Test
    fun reset_sendsTheTypedEmailAndShowsTheSentScreen() {
        backend.answer("POST /api/password/reset", """{"success":true}""")

        val reset = requestReset("ann@uni.example")
        var sent: Intent? = null
        // The sent screen starts only after the reply arrives; sent keeps its intent.
        waitFor { shadowOf(reset).nextStartedActivity?.also { sent = it } != null }

        // The body is form-encoded, so the @ of the email is sent as %40.
        assertEquals("email=ann%40uni.example", backend.sent("POST /api/password/reset").single().body.readUtf8())
        assertEquals(PasswordResetSentActivity::class.java.name, sent!!.component!!.className)
        val sentScreen = Robolectric.buildActivity(PasswordResetSentActivity::class.java, sent).setup().get()
        assertEquals(View.VISIBLE, sentScreen.findViewById<View>(R.id.password_resend).visibility)
    }

    @Test
    fun unknownEmail_showsTheErrorAndNoSentScreen() {
        backend.answer("POST /api/password/reset",
            """{"success":false,"error_description":"No account with this email"}""", code = 422)

        val reset = requestReset("nobody@uni.example")
        // The error arrives as a dialog, so the wait lasts until one exists.
        waitFor { ShadowDialog.getLatestDialog() != null }

        assertEquals(1, backend.sent("POST /api/password/reset").size)
        assertTrue("no error shown", ShadowDialog.getLatestDialog()?.isShowing == true)
        // A null next activity means the sent screen was never started.
        assertNull(shadowOf(reset).nextStartedActivity)
    }
}
