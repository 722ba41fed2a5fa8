package net.fenratix.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import net.fenratix.android.api.OAuthToken
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.launch.verification.start.StartActivity
import net.fenratix.android.signup.CompleteYourProfileActivity
import net.fenratix.android.signup.SignupActivity
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The accounts of the journey on the stand-in server (stubs/server), through the real screens: from the
 * launcher a new user signs up and completes the profile, or signs in; [compose] is the test's compose rule.
 * As a rule it closes the screens it opened when the test ends: one left open keeps its lists loading into the next test.
 */
class StandInUsers(private val compose: ComposeTestRule, private val password: String = "s3cret-pass") : ExternalResource() {

    /**
     * Runs after every test, even a failed one, so no screen keeps loading into the next test and
     * no token or cached user carries over.
     */
    override fun after() = signOut()

    /** From the launcher: sign up, choose a role, confirm the e-mail, complete the profile; then signed out. */
    fun signUpAs(email: String, name: String) {
        val signup = launcher()
        signUp(signup, email, password)
        chooseStudent(signup)
        confirmEmail(signup)
        // The profile screen is whatever the sign-up host started once the e-mail step advanced;
        // completeProfile checks that it really is that screen.
        completeProfile(next(signup), name, "City University")
        // Signing out here leaves each new account created but with nobody signed in, so the next
        // signUpAs starts from the launcher as on a fresh install.
        signOut()
    }

    /** Signs out whoever is signed in, then signs in through the launcher's login: the app lands on the root. */
    fun signInAs(email: String): User {
        // Clearing the stored token and cached user first makes the launcher show the login flow
        // instead of resuming the previous user's session.
        signOut()
        val login = launcher()
        val root = logIn(login, email, password)
        assertEquals(RootNavigationActivity::class.java.name, root.component!!.className)
        // The user comes from the local cache the login filled, read through the login screen's
        // context, not from a fresh server call.
        return UserRepository.getCachedUser2(login)
    }

    /** The launcher, as the app starts: it leads to the sign-up host, shown here. */
    private fun launcher(): SignupActivity {
        // The launcher is started with no intent, as the system would start it.
        val start = open(StartActivity::class.java, null)
        val next = next(start)
        assertEquals(SignupActivity::class.java.name, next.component!!.className)
        // Idling the main looper lets the host add and show its first fragment before any view is
        // looked up.
        return open(SignupActivity::class.java, next).also { idle() }
    }

    private fun signUp(signup: SignupActivity, email: String, password: String) {
        signup.findViewById<TextView>(R.id.signup_signup_for_fenratix).performClick()
        idle()
        // The fields are Compose nodes, found by their label text together with the ability to
        // take typed text.
        compose.onNode(hasSetTextAction() and hasText("Your professional email address")).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        signup.findViewById<TextView>(R.id.signup_cta).performClick()
        // The role choice shows up only after the server took the sign-up, so this wait also
        // covers the network call.
        waitFor { signup.findViewById<View>(R.id.signup_im_a_medical_student) != null }
    }

    private fun chooseStudent(signup: SignupActivity) {
        signup.findViewById<View>(R.id.signup_im_a_medical_student).performClick()
        waitFor { rowWithText(signup, "Medical student") != null }
        // rowWithText returns the clickable parent of the label, so the click reaches the row's
        // listener and not just the text.
        rowWithText(signup, "Medical student")!!.performClick()
        waitFor { signup.findViewById<View>(R.id.frag_prof_email_input_title) != null }
    }

    /** The e-mail typed at sign-up is the one to verify: it is sent on. */
    private fun confirmEmail(signup: SignupActivity) {
        // The advance button stays disabled until the screen is ready to go on, and clicking it
        // earlier would do nothing.
        waitFor { signup.findViewById<View>(R.id.signup_advance_button)?.isEnabled == true }
        signup.findViewById<View>(R.id.signup_advance_button).performClick()
    }

    /** Name and institution; a student's role is their seniority, which the server fills in. */
    private fun completeProfile(intent: Intent, name: String, institution: String) {
        // Fails early, with the class name, if sign-up led anywhere other than profile completion.
        assertEquals(CompleteYourProfileActivity::class.java.name, intent.component!!.className)
        val profile = open(CompleteYourProfileActivity::class.java, intent)
        idle()
        compose.onNode(hasSetTextAction() and hasText("Your full name")).performTextInput(name)

        // Each lookup goes through top because the controls live in whichever fragment is
        // currently shown, and that changes after every step.
        top(profile).findViewById<View>(R.id.signup_institutions_choose).performClick()
        idle()
        // Typing the institution starts the search, and its results are what the next wait looks
        // for.
        top(profile).findViewById<TextInputLayout>(R.id.groups_search_view).editText!!.setText(institution)
        waitFor { rowWithText(profile, "City University Hospital") != null }
        rowWithText(profile, "City University Hospital")!!.performClick()
        idle()
        top(profile).findViewById<View>(R.id.groups_done_button).performClick()
        idle()
        waitFor { top(profile).findViewById<View>(R.id.signup_advance_button)?.isEnabled == true }
        // Two advance clicks are needed: the first moves the profile on a step, and the second, on
        // the fragment then on top, finishes it.
        top(profile).findViewById<View>(R.id.signup_advance_button).performClick()
        idle()
        top(profile).findViewById<View>(R.id.signup_advance_button).performClick()
        // Finishing the profile has to start the root navigation screen; the assertion checks that
        // it does.
        val root = next(profile)
        assertEquals(RootNavigationActivity::class.java.name, root.component!!.className)
    }

    /** The screens the launcher opened, which close when the user signs out. */
    private val screens = ArrayList<ActivityController<*>>()

    /**
     * setup takes the screen through create, start and resume before it is recorded, so it is live
     * when returned.
     */
    fun <T : Activity> open(screen: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(screen, intent).setup().also { screens += it }.get()

    /** As a new install: the screens close, the stored token and the cached user go. */
    fun signOut() {
        // Pause, stop and destroy go in the lifecycle's order so each screen ends as Android would
        // end it.
        screens.forEach { it.pause().stop().destroy() }
        // Clearing the list keeps a later signOut, such as the one in after, from destroying the
        // same screens twice.
        screens.clear()
        UserRepository.saveCachedUser(null)
        OAuthToken.clearToken()
    }

    private fun logIn(signup: SignupActivity, email: String, password: String): Intent {
        // The login form is the same e-mail and password form as sign-up, reached through the
        // "already have an account" link.
        signup.findViewById<TextView>(R.id.signup_already_have_account).performClick()
        idle()
        compose.onNode(hasSetTextAction() and hasText("Your professional email address")).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        signup.findViewById<TextView>(R.id.signup_cta).performClick()
        return next(signup)
    }

    /** The view of the screen on top: the last fragment shown. */
    fun top(activity: FragmentActivity): View =
        activity.supportFragmentManager.fragments.last { it.isVisible && it.view != null }.requireView()

    fun next(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue, so each call to next
        // returns the following started screen and never the same one twice.
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        // On failure the message names the screen and lists what it shows, which usually tells why
        // it did not go on.
        assertTrue("nothing started from ${activity.javaClass.simpleName}; it shows " +
            shownTexts(activity.window.decorView), next != null)
        return next!!
    }

    fun rowWithText(activity: FragmentActivity, text: String): View? {
        val screen = top(activity)
        shownTexts(screen)
        val found = ArrayList<View>()
        // Android matches by contained text and ignores case, so a label that merely contains the
        // given words is found as well.
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // Of all the matches, only the first one actually on screen counts.
        return found.firstOrNull { it.isShown }?.let { clickableParent(it) }
    }

    private fun clickableParent(view: View): View {
        var v: View = view
        // Climbs up until it reaches a clickable view; if none is clickable it stops at the
        // topmost View ancestor, whose parent is no longer a View.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        return v
    }

    /**
     * Runs only the tasks queued on the main looper; work on background threads is left to
     * waitFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
