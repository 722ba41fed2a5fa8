/*
 * Tests the change-name screen on its own against TestBackend, which signs in a user, answers
 * requests and records them. openAsAda starts the screen with the same intent the profile update
 * screen builds. saveLastName types a last name, confirms the dialog, waits for the screen to
 * finish and returns the recorded POST body as JSON. The tests cover four cases: the requested
 * names and the result Intent, a blank name that blocks saving, saving after the screen is
 * recreated, and back after an edit asking first.
 */
package net.fenratix.android.profile.update.name

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.views.ServerButton
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ProfileChangeNameActivityTest {

    @get:Rule
    val backend = TestBackend()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Ada Byron signed in, and the screen started as ProfileUpdateActivity starts it:
     * createIntent(this, profileEditor.getEditedUser()).
     */
    private fun openAsAda(): ActivityController<ProfileChangeNameActivity> {
        val me = BaseRepository.getGson().fromJson(
            """{"id":"me","type":"user","name":"Ada Byron","first_name":"Ada","last_name":"Byron"}""", User::class.java)
        backend.signIn(me)
        // A plain created Activity serves only as the Context for createIntent.
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        // setup() runs create, start, resume and makes the screen visible, so the Compose fields
        // exist before anything is typed.
        return Robolectric.buildActivity(ProfileChangeNameActivity::class.java,
            ProfileChangeNameActivity.createIntent(caller, me)).setup()
    }

    /** Types the last name, saves and confirms, and the server takes it; returns the body sent. */
    private fun saveLastName(activity: ProfileChangeNameActivity, lastName: String): JSONObject {
        // The reply is registered before the click, so the POST is answered with Ada under the new
        // last name, which the screen hands back as its result.
        backend.answer("POST /api/profile", """{"success":true,"response":
            {"id":"me","type":"user","name":"Ada $lastName","first_name":"Ada","last_name":"$lastName"}}""")
        compose.onNodeWithContentDescription("Last name").performTextReplacement(lastName)
        activity.findViewById<ServerButton>(R.id.btnChangeNameSave).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        // single() fails unless exactly one POST was recorded, so a double save would show up
        // here.
        return JSONObject(backend.sent("POST /api/profile").single().body.readUtf8())
    }

    @Test
    fun savingSendsTheChangedNameToTheServer() {
        val activity = openAsAda().get()

        val body = saveLastName(activity, "Lovelace")
        // The unchanged first name is sent as well, as requested_first_name.
        assertEquals("Ada", body.getString("requested_first_name"))
        assertEquals("Lovelace", body.getString("requested_last_name"))
        assertTrue(activity.isFinishing)
        // The screen returns the saved user as JSON under this extra key, and parsing it back
        // shows that the server's last name came through.
        val saved = shadowOf(activity).resultIntent.getStringExtra("net.fenratix.android.KEY_JSON")
        assertEquals("Lovelace", BaseRepository.getGson().fromJson(saved, User::class.java).lastName)
    }

    @Test
    fun aBlankNameCannotBeSaved() {
        val activity = openAsAda().get()

        // A single space is enough to be treated as blank.
        compose.onNodeWithContentDescription("First name").performTextReplacement(" ")
        val save = activity.findViewById<ServerButton>(R.id.btnChangeNameSave)

        // Both fields share one message line, so it shows under each.
        assertTrue(compose.onAllNodesWithText(activity.getString(R.string.profile_first_name_cannot_be_empty))
            .fetchSemanticsNodes().isNotEmpty())
        assertFalse(save.isEnabled)
        // The button is disabled, so this click must neither show the confirmation dialog nor send
        // a POST.
        save.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(backend.sent("POST /api/profile").isEmpty())
    }

    @Test
    fun theScreenStillSavesAfterItIsRecreated() {
        val controller = openAsAda()

        // As on a rotation
        controller.recreate()
        // After recreate, controller.get() returns the new instance, so the save runs on the
        // recreated screen.
        val body = saveLastName(controller.get(), "Lovelace")
        assertEquals("Lovelace", body.getString("requested_last_name"))
        // Takes the recreated screen through to destroy so that it is torn down before the next
        // test.
        controller.pause().stop().destroy()
    }

    @Test
    fun backAfterAnEditAsksBeforeDiscardingIt() {
        val activity = openAsAda().get()

        compose.onNodeWithContentDescription("Last name").performTextReplacement("Lovelace")
        // Goes through the back dispatcher, as a system back does, so the screen's own back
        // callback runs.
        activity.onBackPressedDispatcher.onBackPressed()

        // Instead of finishing and dropping the unsaved last name, the screen stays open and shows
        // a dialog.
        assertFalse(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
    }
}
