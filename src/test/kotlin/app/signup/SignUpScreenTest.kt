/*
 * Robolectric tests of the sign-up login. Each test registers canned backend answers with the
 * registration flag on, then starts StartActivity. It types into the Compose fields, found by
 * their label text, and presses the join button. It then waits for the resulting screen and checks
 * the requests that were sent.
 */
package app.signup

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import net.fenratix.android.launch.verification.start.StartActivity
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import net.fenratix.android.testing.waitFor

/** The login of the new sign-up flow, which the launcher shows itself when the registration flag is on. */
@RunWith(RobolectricTestRunner::class)
class SignUpScreenTest {

    @get:Rule val backend = TestBackend()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * fetchSemanticsNodes can throw while no Compose content exists yet, so any failure counts as
     * not shown. Substring matching finds the text inside longer strings.
     */
    private fun shown(text: String) = runCatching {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }.getOrDefault(false)

    @Test
    fun wrongPassword_sendsTheTokenRequestAndShowsTheErrorAlert() {
        backend.answer("/api/feature-flags", """{"success":true,"response":{"registration_flow_android":true}}""")
        // A 400 reply carrying invalid_grant is how the token endpoint rejects the credentials.
        backend.answer("POST /oauth/token", """{"error":"invalid_grant"}""", code = 400)

        Robolectric.buildActivity(StartActivity::class.java, StartActivity.createIntent(true)).setup()
        waitFor { shown("Workplace email address") }
        // A field is matched by its label text, and hasSetTextAction picks the editable node
        // rather than a plain label.
        compose.onNode(hasSetTextAction() and hasText("Workplace email address")).performTextInput("ann@uni.example")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("wrong-password")
        compose.onNode(hasText("Join Caresphere")).performClick()
        waitFor { shown("Error") }

        // single fails unless exactly one token request was sent. Its body is form-encoded, so the
        // @ of the typed address arrives as %40.
        val body = backend.sent("POST /oauth/token").single().body.readUtf8()
        // The body serves as the failure message, so a failing run shows exactly what was sent.
        assertTrue(body, body.contains("grant_type=password") && body.contains("username=ann%40uni.example"))
        assertTrue("the error alert is not shown", shown("Error"))
    }

    @Test
    fun aRegisteredUserLogsIn_andTheAppMovesOnToTheRootScreen() {
        backend.answer("/api/feature-flags", """{"success":true,"response":{"registration_flow_android":true}}""")
        backend.answer("POST /oauth/token", """{"access_token":"abc","refresh_token":"r1","expires_in":3600,"token_type":"Bearer"}""")
        backend.answer("/api/profile", """{"success":true,"response":{"id":"u1","name":"Ann Lee","kind":"student",
            "job_title":"Student","needs_setup":false,"institutions":[{"id":"g1","name":"Uni"}]}}""")

        Robolectric.buildActivity(StartActivity::class.java, StartActivity.createIntent(true)).setup()
        waitFor { shown("Workplace email address") }
        compose.onNode(hasSetTextAction() and hasText("Workplace email address")).performTextInput("ann@uni.example")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("s3cret-pass")
        compose.onNode(hasText("Join Caresphere")).performClick()
        // the root destination shows the logo while it opens the root screen
        fun rootShown() = runCatching {
            compose.onAllNodes(hasContentDescription("Signup complete")).fetchSemanticsNodes().isNotEmpty()
        }.getOrDefault(false)
        waitFor { rootShown() }

        // The profile must be fetched exactly once during the whole login.
        assertEquals(1, backend.sent("GET /api/profile").size)
        assertTrue("a signed-in registered user is left on the login", rootShown())
    }
}
