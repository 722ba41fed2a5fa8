/*
 * Robolectric and compose tests of StartActivity. With the registration_flow_android flag on and
 * no signed-in user, it fetches the flags once and shows its own compose start screen without
 * starting another activity. With the flag on and a signed-in user, going back from the first
 * screen and confirming the dialog sends one authorized DELETE /api/profile. Two user shapes lead
 * to two different first screens. The last test checks that NameFormatter turns specialty ids into
 * display names.
 */
package net.fenratix.android.launch.verification.start

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.launch.verification.NameFormatter
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.testing.waitFor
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
import org.robolectric.shadows.ShadowDialog

/**
 * Activities run under Robolectric, with a compose rule alongside to search their content.
 */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    /**
     * Feature flags, the signed-in user and the delete answer are scripted through this rule.
     */
    @get:Rule val backend = TestBackend()
    /**
     * The empty rule launches no activity; its node searches see the content that the
     * Robolectric-built activity sets.
     */
    @get:Rule val compose = createEmptyComposeRule()

    // until the launcher sets its content there is no compose hierarchy to search
    private fun startScreenShown() = runCatching {
        // The start screen counts as shown once any node contains the phrase.
        compose.onAllNodes(hasText("clinical case discussion", substring = true)).fetchSemanticsNodes().isNotEmpty()
    }.getOrDefault(false)

    @Test
    fun theLauncherStarts() {
        // The launcher is built with no scripted answers, and the test checks only that it does
        // not finish at once.
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()

        assertFalse(activity.isFinishing)
    }

    @Test
    fun newSignupFlowOn_theLauncherShowsItsOwnStartScreenForASignedOutUser() {
        // Turns the new sign-up flow on for a signed-out launch.
        backend.answer("/api/feature-flags", """{"success":true,"response":{"registration_flow_android":true}}""")

        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Polls up to 100 times at 50 ms, about five seconds; return@repeat only skips to the next
        // round, so after the screen shows, the remaining rounds just check again.
        repeat(100) {
            if (startScreenShown()) return@repeat
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Exactly one GET of the feature flags is expected.
        assertEquals(1, backend.sent("GET /api/feature-flags").size)
        assertTrue("the start screen of the new sign-up flow is not shown", startScreenShown())
        // No started activity means the launcher kept the user on its own screen.
        assertNull(shadowOf(start).nextStartedActivity)
    }

    @Test
    fun newSignupFlow_backOnCompleteYourProfileAndConfirmingDeletion_deletesTheAccount() {
        // A user with an email is expected to land on the screen whose text contains "Complete
        // Your".
        backOnTheFirstScreenAndConfirmDeletion("""{"id":"u1","email":"ann@uni.example"}""", "Complete Your")
    }

    @Test
    fun newSignupFlow_backOnTheWorkplaceEmailScreenAndConfirmingDeletion_deletesTheAccount() {
        // A user with only an id is expected to land on the workplace email screen.
        backOnTheFirstScreenAndConfirmDeletion("""{"id":"u1"}""", "Enter your workplace email")
    }

    /**
     * The flags and the delete answer are scripted before sign-in and launch, so the first screen
     * and the deletion both find them.
     */
    private fun backOnTheFirstScreenAndConfirmDeletion(userJson: String, screenText: String) {
        backend.answer("/api/feature-flags", """{"success":true,"response":{"registration_flow_android":true}}""")
        backend.answer("DELETE /api/profile", """{"success":true}""")
        backend.signIn(BaseRepository.getGson().fromJson(userJson, User::class.java))

        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // The screen text is searched the same way as in startScreenShown, treating a missing
        // hierarchy as not shown.
        waitFor { runCatching { compose.onAllNodes(hasText(screenText, substring = true)).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false) }
        // Back goes through the dispatcher, where the screen's back handling is registered.
        start.onBackPressedDispatcher.onBackPressed()
        waitFor { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button confirms the deletion, and the wait lasts until the DELETE is
        // recorded.
        waitFor { backend.sent("DELETE /api/profile").isNotEmpty() }

        val delete = backend.sent("DELETE /api/profile")
        assertEquals("the confirmed deletion sent no delete request", 1, delete.size)
        // The request carries the bearer token that the backend rule signs in with.
        assertEquals("Bearer test-token", delete.single().getHeader("Authorization"))
    }

    @Test
    fun theSignUpFlowsSpecialtyPicker_namesEachSpecialtyFromItsId() {
        // The expected name is the part after the dot, with hyphens turned into spaces and each
        // word capitalised.
        assertEquals("Cardiology", NameFormatter.formatName("medicine.cardiology"))
        assertEquals("Emergency Medicine", NameFormatter.formatName("medicine.emergency-medicine"))
    }
}
