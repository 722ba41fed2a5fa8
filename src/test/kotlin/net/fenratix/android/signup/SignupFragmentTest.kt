/*
 * Robolectric tests for the sign-up form of SignupActivity, opened straight from
 * SignupActivity.newIntent while TestBackend answers the requests. openSignupAndType switches to
 * the form, types into the two Compose fields and presses the button, so answers must be
 * registered before it is called. The tests read back the register request body and check that
 * success leads to the UserTypeFragment step with the new user cached. They also check that a bad
 * or missing email, or a rejection by the server, puts a message in the banner without moving on.
 */
package net.fenratix.android.signup

import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import net.fenratix.android.R
import net.fenratix.android.api.UserRepository
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class SignupFragmentTest {

    @get:Rule val backend = TestBackend()
    @get:Rule val compose = createEmptyComposeRule()

    private fun openSignupAndType(email: String, password: String): SignupActivity {
        val signup = Robolectric.buildActivity(SignupActivity::class.java, SignupActivity.newIntent()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The sign-up link switches the screen to the form; the idle that follows lets that
        // transaction run before the fields are searched.
        signup.findViewById<TextView>(R.id.signup_signup_for_fenratix).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        compose.onNode(hasSetTextAction() and hasText("Your professional email address")).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        signup.findViewById<TextView>(R.id.signup_cta).performClick()
        return signup
    }

    @Test
    fun signUp_sendsTheTypedEmailAndPasswordAndGoesOnToTheUserType() {
        // Register, token and profile are all answered before the form is sent; the id u9 checked
        // at the end comes only from these answers.
        backend.answer("POST /api/register", """{"success":true,"response":{"id":"u9","email":"new@uni.example"}}""")
        backend.answer("POST /oauth/token", """{"access_token":"abc","refresh_token":"r1","expires_in":3600}""")
        backend.answer("/api/profile", """{"success":true,"response":{"id":"u9","email":"new@uni.example"}}""")
        val signup = openSignupAndType("new@uni.example", "Pa55word")
        // The wait ends once the user type fragment has been added under its class-name tag.
        waitFor { signup.supportFragmentManager.findFragmentByTag(UserTypeFragment::class.java.name) != null }

        val body = backend.sent("POST /api/register").single().body.readUtf8()
        assertEquals("email=new%40uni.example&password=Pa55word", body)
        assertNotNull("the user type step is not shown",
            signup.supportFragmentManager.findFragmentByTag(UserTypeFragment::class.java.name))
        assertTrue(UserRepository.getCachedUser(signup).id == "u9")
    }

    @Test
    fun formOpenedWithNoUser_signUpSendsTheTypedEmailAndPassword() {
        // the server turns the address down, so each form stays on screen after its request
        backend.answer("POST /api/register",
            """{"error":"email_taken","error_description":"This email address is already registered."}""", code = 422)
        val signup = Robolectric.buildActivity(SignupActivity::class.java, SignupActivity.newIntent()).setup().get()
        // both forms of the sign-up screen, each created with no user
        listOf(SignupFragment.newInstance(null), SignupFrag.newInstance(null)).forEachIndexed { i, form ->
            signup.showFragment(form)
            shadowOf(Looper.getMainLooper()).idle()
            compose.onNode(hasSetTextAction() and hasText("Your professional email address")).performTextInput("new@uni.example")
            compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("Pa55word")
            // The button is looked up in this form's own view, so the click reaches it even if
            // another view in the activity has the same id.
            form.requireView().findViewById<TextView>(R.id.signup_cta).performClick()
            // The count grows by one per form, 1 after the first pass and 2 after the second, so
            // the second form's request cannot be taken for the first.
            waitFor { backend.sent("POST /api/register").size == i + 1 }
        }

        // Both form classes, each created with no user, must send the same encoded body.
        assertEquals(listOf("email=new%40uni.example&password=Pa55word", "email=new%40uni.example&password=Pa55word"),
            backend.sent("POST /api/register").map { it.body.readUtf8() })
    }

    @Test
    fun emailWithoutAt_showsInvalidEmailAndSendsNothing() {
        // new.uni.example has no @, so the form must reject it before any request is made.
        val signup = openSignupAndType("new.uni.example", "Pa55word")
        // Lets the posted banner update run before the banner is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(signup.getString(R.string.signup_Invalid_email),
            signup.findViewById<TextView>(R.id.custom_server_banner_message).text.toString())
        // No register answer is set in this test, and the empty list shows that no request was
        // sent.
        assertTrue(backend.sent("POST /api/register").isEmpty())
        assertNull(signup.supportFragmentManager.findFragmentByTag(UserTypeFragment::class.java.name))
    }

    @Test
    fun signUpWithNoEmailTyped_showsInvalidEmailAndSendsNothing() {
        val signup = Robolectric.buildActivity(SignupActivity::class.java, SignupActivity.newIntent()).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        signup.findViewById<TextView>(R.id.signup_signup_for_fenratix).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the password is typed; the email field stays empty.
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("Pa55word")
        signup.findViewById<TextView>(R.id.signup_cta).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(signup.getString(R.string.signup_Invalid_email),
            signup.findViewById<TextView>(R.id.custom_server_banner_message).text.toString())
        assertTrue(backend.sent("POST /api/register").isEmpty())
    }

    @Test
    fun anEmailAlreadyTaken_showsTheServersReasonAndStaysOnTheForm() {
        // A 422 with an error_description, whose text must reach the banner.
        backend.answer("POST /api/register",
            """{"error":"email_taken","error_description":"This email address is already registered."}""", code = 422)
        val signup = openSignupAndType("ann@uni.example", "Pa55word")
        val banner = signup.findViewById<TextView>(R.id.custom_server_banner_message)
        waitFor { banner.text.isNotEmpty() }

        assertEquals("This email address is already registered.", banner.text.toString())
        // The form stays on screen and no user type step is added.
        assertNull(signup.supportFragmentManager.findFragmentByTag(UserTypeFragment::class.java.name))
    }
}
