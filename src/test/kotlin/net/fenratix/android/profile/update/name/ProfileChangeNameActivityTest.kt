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
import org.robolectric.shadows.ShadowDialog
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ProfileChangeNameActivityTest {

    @get:Rule
    val backend = TestBackend()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun savingSendsTheChangedNameToTheServer() {
        val me = BaseRepository.getGson().fromJson(
            """{"id":"me","type":"user","name":"Ada Byron","first_name":"Ada","last_name":"Byron"}""", User::class.java)
        backend.signIn(me)
        backend.answer("POST /api/profile", """{"success":true,"response":
            {"id":"me","type":"user","name":"Ada Lovelace","first_name":"Ada","last_name":"Lovelace"}}""")

        // As ProfileUpdateActivity starts it: createIntent(this, profileEditor.getEditedUser())
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        val activity = Robolectric.buildActivity(ProfileChangeNameActivity::class.java,
            ProfileChangeNameActivity.createIntent(caller, me)).setup().get()

        compose.onNodeWithContentDescription("Last name").performTextReplacement("Lovelace")
        activity.findViewById<ServerButton>(R.id.btnChangeNameSave).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }

        val body = JSONObject(backend.sent("POST /api/profile").single().body.readUtf8())
        assertEquals("Ada", body.getString("requested_first_name"))
        assertEquals("Lovelace", body.getString("requested_last_name"))
        assertTrue(activity.isFinishing)
        val saved = shadowOf(activity).resultIntent.getStringExtra("net.fenratix.android.KEY_JSON")
        assertEquals("Lovelace", BaseRepository.getGson().fromJson(saved, User::class.java).lastName)
    }

    @Test
    fun aBlankNameCannotBeSaved() {
        val me = BaseRepository.getGson().fromJson(
            """{"id":"me","type":"user","name":"Ada Byron","first_name":"Ada","last_name":"Byron"}""", User::class.java)
        backend.signIn(me)
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        val activity = Robolectric.buildActivity(ProfileChangeNameActivity::class.java,
            ProfileChangeNameActivity.createIntent(caller, me)).setup().get()

        compose.onNodeWithContentDescription("First name").performTextReplacement(" ")
        val save = activity.findViewById<ServerButton>(R.id.btnChangeNameSave)

        // Both fields share one message line, so it shows under each.
        assertTrue(compose.onAllNodesWithText(activity.getString(R.string.profile_first_name_cannot_be_empty))
            .fetchSemanticsNodes().isNotEmpty())
        assertFalse(save.isEnabled)
        save.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(backend.sent("POST /api/profile").isEmpty())
    }

    @Test
    fun theScreenStillSavesAfterItIsRecreated() {
        val me = BaseRepository.getGson().fromJson(
            """{"id":"me","type":"user","name":"Ada Byron","first_name":"Ada","last_name":"Byron"}""", User::class.java)
        backend.signIn(me)
        backend.answer("POST /api/profile", """{"success":true,"response":
            {"id":"me","type":"user","name":"Ada Lovelace","first_name":"Ada","last_name":"Lovelace"}}""")
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        val controller = Robolectric.buildActivity(ProfileChangeNameActivity::class.java,
            ProfileChangeNameActivity.createIntent(caller, me)).setup()

        // As on a rotation
        controller.recreate()
        val activity = controller.get()
        compose.onNodeWithContentDescription("Last name").performTextReplacement("Lovelace")
        activity.findViewById<ServerButton>(R.id.btnChangeNameSave).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }

        val body = JSONObject(backend.sent("POST /api/profile").single().body.readUtf8())
        assertEquals("Lovelace", body.getString("requested_last_name"))
        controller.pause().stop().destroy()
    }

    @Test
    fun backAfterAnEditAsksBeforeDiscardingIt() {
        val me = BaseRepository.getGson().fromJson(
            """{"id":"me","type":"user","name":"Ada Byron","first_name":"Ada","last_name":"Byron"}""", User::class.java)
        backend.signIn(me)
        val caller = Robolectric.buildActivity(Activity::class.java).create().get()
        val activity = Robolectric.buildActivity(ProfileChangeNameActivity::class.java,
            ProfileChangeNameActivity.createIntent(caller, me)).setup().get()

        compose.onNodeWithContentDescription("Last name").performTextReplacement("Lovelace")
        activity.onBackPressedDispatcher.onBackPressed()

        assertFalse(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
    }
}
