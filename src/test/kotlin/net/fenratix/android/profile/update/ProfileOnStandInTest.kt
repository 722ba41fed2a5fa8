/*
 * Runs the profile edit screens the way a signed-up user would, then signs in again to check what
 * was stored. The first test links two screens by hand. The update screen starts the name screen,
 * and the name screen's result Intent is handed back with receiveResult. Only after that is the
 * bio typed and the whole profile saved, so the test shows that the new last name survives the
 * later save. The second test puts a healthcare professional user and the downloaded categories in
 * their caches before it opens the completion screen, then waits for the job title picker to list
 * a title.
 */
package net.fenratix.android.profile.update

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import net.fenratix.android.R
import net.fenratix.android.StandInUsers
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.UserRepository
import net.fenratix.android.profile.update.name.ProfileChangeNameActivity
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.signup.CompleteYourProfileActivity
import net.fenratix.android.signup.UserType
import net.fenratix.android.testing.StandIn
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The profile's edit screens against the stand-in of the servers (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class ProfileOnStandInTest {

    @get:Rule val standIn = StandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Kotlin runs property initializers in order, so compose must be declared above this rule,
     * which is built from it.
     */
    @get:Rule val users = StandInUsers(compose)

    @Test
    fun aNewLastNameStaysWhenTheBioIsSavedAfterIt() {
        users.signUpAs("ann.lee@uni.example", "Ann Lee")
        val me = users.signInAs("ann.lee@uni.example")

        // As the profile screen starts it
        val edit = users.open(ProfileUpdateActivity::class.java, Intent()
            .putExtra(ProfileUpdateActivity.PROFILE_JSON_KEY, BaseRepository.getGson2().toJson(me)))
        edit.findViewById<View>(R.id.profile_update_name).performClick()
        // The same Intent the click asked to start is passed to receiveResult later, so the result
        // is matched to this request.
        val nameIntent = users.next(edit)
        val name = users.open(ProfileChangeNameActivity::class.java, nameIntent)
        compose.onNodeWithContentDescription("Last name").performTextReplacement("Smith")
        // Save asks for confirmation in an AlertDialog, and the next line presses its positive
        // button.
        name.findViewById<View>(R.id.btnChangeNameSave).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The result is read only after the name screen is finishing.
        waitFor { name.isFinishing }
        // Robolectric does not pass results between activities by itself, so this delivers the
        // name screen's result to the update screen, as onActivityResult would on a device.
        shadowOf(edit).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(name).resultIntent)

        // The bio field is found by its placeholder text together with being editable, which keeps
        // plain text nodes out of the match.
        compose.onNode(hasSetTextAction() and hasText("Add a bio")).performTextInput("Cardiology trainee")
        edit.findViewById<View>(R.id.profile_update_save).performClick()
        waitFor { edit.isFinishing }

        // A second signInAs returns the user after both saves, not the copy the screens were
        // holding.
        val saved = users.signInAs("ann.lee@uni.example")
        // Ann Lee with the last name Smith gives Ann Smith, so the bio save did not send the old
        // name back.
        assertEquals("Ann Smith", saved.getDisplayName())
        assertEquals("Cardiology trainee", saved.description)
    }

    @Test
    fun theJobTitlePickerListsTheJobTitlesOfTheChosenProfession() {
        users.signUpAs("bo.kim@uni.example", "Bo Kim")
        val me = users.signInAs("bo.kim@uni.example")
        // blockingFirst waits for the categories to arrive, so the picker has professions and job
        // titles to list.
        CategoryRepository.downloadCategories(RuntimeEnvironment.getApplication()).blockingFirst()
        // A healthcare professional completing their profile opens the job titles from its row
        me.userKind = UserType.HEALTHCARE_PROFESSIONAL
        // The kind is cached before the completion screen opens, so the screen starts as it does
        // for a healthcare professional.
        UserRepository.saveCachedUser(me)
        val profile = users.open(CompleteYourProfileActivity::class.java, Intent())
        // Runs the pending main-thread work so the screen's views exist before the button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        users.top(profile).findViewById<View>(R.id.signup_job_title_button).performClick()

        // The list fills in later, so the test polls for the Pharmacist row; the assert's message
        // prints the texts shown if the row is missing.
        waitFor { users.rowWithText(profile, "Pharmacist") != null }
        assertTrue(shownTexts(users.top(profile)).toString(), users.rowWithText(profile, "Pharmacist") != null)
    }
}
