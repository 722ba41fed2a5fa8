/*
 * Robolectric tests for the login form of SignupActivity, run against canned TestBackend answers
 * and checked through the requests the backend recorded. openLogin reaches the form from
 * StartActivity by following the started intent and clicking through, and openLoginAndType fills
 * both Compose fields and presses the shared button. The tests check the encoded password grant,
 * the banner on a 401, that typing order does not matter for enabling the button, and the LinkedIn
 * flow, whose browser return is replayed as a new StartActivity intent. Each answer has to be
 * registered before the step that sends its request.
 */
package net.fenratix.android.signup

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.launch.verification.start.StartActivity
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class LoginFragTest {

    @get:Rule val backend = TestBackend()
    @get:Rule val compose = createEmptyComposeRule()

    private val token = """{"access_token":"abc","refresh_token":"r1","expires_in":3600,"token_type":"Bearer"}"""
    private val completeUser = """{"success":true,"response":{"id":"u1","name":"Ann Lee","kind":"student",
        "job_title":"Student","institutions":[{"id":"g1","name":"Uni"}]}}"""

    /** From the launcher to the login form of the sign-up host. */
    private fun openLogin(): SignupActivity {
        backend.answer("/api/feature-flags", """{"success":true,"response":{"registration_flow_android":false}}""")
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        var next: Intent? = null
        // nextStartedActivity hands out each intent only once, so it is kept in next as soon as it
        // appears. waitFor gives up without failing after 200 tries of 50 ms, which leaves the
        // assertion below to fail.
        waitFor { shadowOf(start).nextStartedActivity?.also { next = it } != null }
        assertEquals(SignupActivity::class.java.name, next!!.component!!.className)

        val signup = Robolectric.buildActivity(SignupActivity::class.java, next).setup().get()
        // Runs posted work, such as fragment transactions, so that the views looked up next exist.
        shadowOf(Looper.getMainLooper()).idle()
        signup.findViewById<TextView>(R.id.signup_already_have_account).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return signup
    }

    /** The login form with email and password typed in and sent. */
    private fun openLoginAndType(email: String, password: String): SignupActivity {
        val signup = openLogin()
        // hasSetTextAction limits the match to an editable field, not a label that shows the same
        // text.
        compose.onNode(hasSetTextAction() and hasText("Your professional email address")).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        signup.findViewById<TextView>(R.id.signup_cta).performClick()
        return signup
    }

    @Test
    fun logInWithEmailAndPassword_sendsTheTokenRequestAndOpensTheRootScreen() {
        // Both answers are set before the form is sent, because the click starts the requests.
        backend.answer("POST /oauth/token", token)
        backend.answer("/api/profile", completeUser)

        val signup = openLoginAndType("ann@uni.example", "s3cret!")
        var started: Intent? = null
        waitFor { shadowOf(signup).nextStartedActivity?.also { started = it } != null }

        val body = backend.sent("POST /oauth/token").single().body.readUtf8()
        assertTrue(body, body.contains("grant_type=password"))
        assertTrue(body, body.contains("username=ann%40uni.example"))
        assertTrue(body, body.contains("password=s3cret%21"))
        assertEquals(RootNavigationActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun passwordTypedBeforeTheEmail_theLoginButtonIsEnabled() {
        val signup = openLogin()
        // The password goes in first, so the button's enabled state must follow both fields
        // whatever order they are typed in.
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("s3cret!")
        compose.onNode(hasSetTextAction() and hasText("Your professional email address")).performTextInput("ann@uni.example")

        assertTrue(signup.findViewById<TextView>(R.id.signup_cta).isEnabled)
    }

    @Test
    fun wrongPassword_showsTheServerErrorAndStaysOnTheLogin() {
        // A 401 carrying an error_description; the banner must show that text and not a generic
        // message.
        backend.answer("POST /oauth/token",
            """{"error":"invalid_credentials","error_description":"Wrong email or password. Please try again."}""", code = 401)

        val signup = openLoginAndType("ann@uni.example", "wrong")
        val banner = signup.findViewById<TextView>(R.id.custom_server_banner_message)
        waitFor { banner.text.isNotEmpty() }

        // Exactly one request rules out a retry after the 401.
        assertEquals(1, backend.sent("POST /oauth/token").size)
        assertEquals("Wrong email or password. Please try again.", banner.text.toString())
        assertEquals(null, shadowOf(signup).nextStartedActivity)
        // The login fragment, found by its class-name tag, must still be showing.
        assertTrue(signup.supportFragmentManager.findFragmentByTag(LoginFrag::class.java.name)!!.isVisible)
    }

    @Test
    fun logInWithLinkedIn_theProvidersAnswerComesBackToTheAppAndIsTradedForAToken() {
        val signup = openLogin()
        signup.findViewById<View>(R.id.signup_linkedin_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The provider page opens as a VIEW intent, and its redirect_uri and state are reused
        // below to build the return.
        val providerPage = shadowOf(signup).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, providerPage.action)
        val redirect = providerPage.data!!.getQueryParameter("redirect_uri")!!
        val state = providerPage.data!!.getQueryParameter("state")!!

        // the provider sends the browser to the redirect address with the code and the state it was given
        val answer = Intent(Intent.ACTION_VIEW, Uri.parse("$redirect?code=c0de&is_new=0&state=$state")).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest must route the redirect address, as a browsable VIEW, to StartActivity; the
        // message names the address when it does not.
        val receiver = signup.packageManager.resolveActivity(answer, 0)
        assertEquals("nothing receives $redirect", StartActivity::class.java.name, receiver?.activityInfo?.name)
        backend.answer("POST /oauth/token", token)
        backend.answer("/api/profile", completeUser)
        // Building StartActivity with this intent plays the browser's return; the wait below holds
        // until the code has been traded.
        Robolectric.buildActivity(StartActivity::class.java, answer).setup()
        waitFor { backend.sent("POST /oauth/token").isNotEmpty() }

        val body = backend.sent("POST /oauth/token").single().body.readUtf8()
        assertTrue(body, body.contains("code=c0de"))
        assertTrue(body, body.contains("redirect_uri=" + Uri.encode(redirect)))
    }

    @Test
    fun logInWithLinkedInTwice_theAnswerToTheFirstIsNotTradedForAToken() {
        val signup = openLogin()
        // Each pass opens the provider page, keeps its state and backs out, so two launches give
        // two states.
        val states = List(2) {
            signup.findViewById<View>(R.id.signup_linkedin_view).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val state = shadowOf(signup).nextStartedActivity.data!!.getQueryParameter("state")!!
            signup.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            state
        }
        backend.answer("POST /oauth/token", token)
        backend.answer("/api/profile", completeUser)

        // The answer carrying the first state is delivered before the one carrying the second.
        Robolectric.buildActivity(StartActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("fenratix://authcomplete?code=old&state=${states[0]}"))).setup()
        Robolectric.buildActivity(StartActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("fenratix://authcomplete?code=new&state=${states[1]}"))).setup()
        // Reads a clone of each body so the recorded bodies can still be read in the next step.
        waitFor { backend.sent("POST /oauth/token").any { it.body.clone().readUtf8().contains("code=new") } }

        val bodies = backend.sent("POST /oauth/token").map { it.body.readUtf8() }
        // Comparing with listOf(true) requires exactly one token request and requires that it
        // carry code=new; the message lists the bodies that were sent.
        assertEquals(bodies.toString(), listOf(true), bodies.map { it.contains("code=new") })
    }
}
