/*
 * Helpers that drive the case journey through real activities under Robolectric.
 * createCaseWithPhoto publishes a case, and seeInFeed finds and opens it from the feed. commentOn
 * posts a comment in the case details, and seeCommentAndCounts reopens them to check the result.
 * The two detail helpers reopen the Intent that seeInFeed returns, and idle runs the main looper's
 * queued tasks between steps so click results are delivered.
 */
package net.fenratix.android

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.cases.AccreditationsFactory
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.consent.ConsentStatus
import net.fenratix.android.createcase.posts.CreatePostActivity
import net.fenratix.android.createcase.posts.ui.createpost.CreatePostFragment
import net.fenratix.android.media.CaseMediaActivity
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/*
 * The case journey against the servers' stand-in (stubs/server), through the real screens, for the signed-in
 * user: create a case with a photo, see it in the feed, comment on it in its details, and see the comment and
 * the counts there. BaseRepository.baseUrl must point at the stand-in, and a user must be signed in.
 */

private fun idle() = shadowOf(Looper.getMainLooper()).idle()

private fun app(): Application = ApplicationProvider.getApplicationContext()

/**
 * Creates and publishes a case with one photo, as the create screens do: the photo, picked with the consent
 * obtained in writing, goes through the media editor (Done), comes back to the create post screen, which saves
 * the draft and uploads the photo; then the title and description are typed and the case published.
 * Returns the case as the server sent it back (its id, status and files).
 */
fun createCaseWithPhoto(compose: ComposeTestRule, title: String, description: String, specialty: String = "medicine.general-practice"): Case {
    // blockingFirst blocks until the first emission, so the categories are loaded before any
    // screen opens.
    CategoryRepository.downloadCategories(app()).blockingFirst()
    // nanoTime in the name keeps the files of repeated calls apart. The 40×30 bitmap matches the
    // Size given to the case file below.
    val photo = File(app().cacheDir, "photo-${System.nanoTime()}.jpg").apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
    // A new case as CaseFactory makes it, with the consent screen's answer and the picker's photo.
    val case = Case().apply {
        createdAs = "case"
        category = listOf(specialty)
        visibility = "public"
        accreditations = AccreditationsFactory(app()).getAccreditations()
        consentStatus = ConsentStatus.OBTAINED_IN_WRITING
        files = mutableListOf(MutableCaseFile(photo, CaseFile.Size(40, 30)))
    }
    // setup takes the editor to resumed. Pressing Done and idling leaves the editor's result
    // intent on its shadow, which is passed on below.
    val editor = Robolectric.buildActivity(CaseMediaActivity::class.java, CaseMediaActivity.createIntent(app(), case, 0)).setup().get()
    editor.findViewById<View>(R.id.btnMediaEditDone).performClick()
    idle()
    val picked = shadowOf(editor).resultIntent

    val screen = Robolectric.buildActivity(CreatePostActivity::class.java,
        CreatePostActivity.createIntentFromContext(app(), case).putExtra("requestCode", 5)).setup()
    val activity = screen.get()
    // Searches top-level fragments and their direct children, so the create fragment is found
    // either way; single requires exactly one match.
    val fragment = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        .filterIsInstance<CreatePostFragment>().single()
    // Delivers the editor's result under request code 2, as if the editor had returned it; the
    // suppression covers the deprecated call.
    @Suppress("DEPRECATION") fragment.onActivityResult(2, Activity.RESULT_OK, picked)
    // Waits until neither the case nor any of its files is still local, which is what the
    // assertion below treats as saved.
    waitFor { !fragment.viewModel.editedCase.isLocalCase() && fragment.viewModel.editedCase.files.orEmpty().none { it.isLocal } }
    assertTrue("the draft and its photo were not saved", !fragment.viewModel.editedCase.isLocalCase())

    compose.onNode(hasSetTextAction() and hasText("Title")).performTextInput(title)
    // The description label is matched as a substring, unlike the title.
    compose.onNode(hasSetTextAction() and hasText("Description", substring = true)).performTextInput(description)
    activity.findViewById<Button>(R.id.fenraTixItBtn).performClick()
    idle()
    // Before the feed has told the app its flags, a public post asks who should see it: everyone.
    (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
    idle()
    // A student whose account is not verified yet is told that the post waits for the verification: OK.
    fun waiting() = activity.supportFragmentManager.findFragmentByTag("UnverifiedPostPendingDialog") as DialogFragment?
    waitFor { activity.isFinishing || waiting() != null }
    (waiting()?.dialog as AlertDialog?)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
    idle()
    waitFor { activity.isFinishing }
    assertTrue("the case was not published", activity.isFinishing)
    // The finished screen closes, as on a device, so a next case's screen is the only one with these fields.
    return fragment.viewModel.editedCase.also { screen.pause().stop().destroy() }
}

/**
 * Opens the signed-in root on its feed tab, waits for the case titled [title] and taps it; returns the intent
 * of the case details it opened.
 */
fun seeInFeed(title: String): Intent {
    val activity = Robolectric.buildActivity(RootNavigationActivity::class.java).setup().get()
    val list = activity.findViewById<RecyclerView>(R.id.feed_listview)
    waitFor { shownTexts(list).contains(title) }
    assertTrue(shownTexts(list).toString(), shownTexts(list).contains(title))
    // first throws if no attached row shows the title.
    val row = (0 until list.childCount).map { list.getChildAt(it) }.first { title in shownTexts(it, 1000) }
    row.performClick()
    // Robolectric does not launch the started activity, so the intent the tap asked for is read
    // back from the shadow application.
    val opened = shadowOf(activity.application).nextStartedActivity
    // component!! fails for an intent without an explicit component.
    assertEquals(CaseDetailsActivity::class.java.name, opened.component!!.className)
    return opened
}

private fun shownTexts(activity: Activity) = shownTexts(activity.window.decorView, 6000)

/** Opens the case details of [details] (from seeInFeed) and posts [comment] there; waits until it is shown. */
fun commentOn(details: Intent, comment: String) {
    // A new details activity is built on each call, so every check reads what the server returns
    // at that moment.
    val activity = Robolectric.buildActivity(CaseDetailsActivity::class.java, details).setup().get()
    // The case travels in the intent under this key, and the appearance of its title marks the
    // details as loaded.
    val title = details.getParcelableExtra<net.fenratix.android.api.models.BaseTarget>("net.fenratix.android.cases.CASE")!!.title!!
    waitFor { shownTexts(activity).contains(title) }
    val edit = activity.findViewById<EditText>(R.id.view_feed_entry_comments_edit_comment)
    edit.setText(comment)
    activity.findViewById<View>(R.id.ibCaseDetailsSendComment).performClick()
    // Shown once the server's answer lists it, besides the box it was typed in.
    fun listed() = shownTexts(activity).count { it == comment } - (if (edit.text.toString() == comment) 1 else 0)
    waitFor { listed() > 0 }
    assertTrue(shownTexts(activity).toString(), listed() > 0)
}

/**
 * Opens the case details of [details] and checks what the server now tells of the case: [comment] is shown by
 * its author's name [commenter], with the comments tab counting [comments].
 */
fun seeCommentAndCounts(details: Intent, comment: String, commenter: String, comments: Int) {
    val activity = Robolectric.buildActivity(CaseDetailsActivity::class.java, details).setup().get()
    // comments is both the quantity and the format argument, so 3 picks the plural form for 3 and
    // fills it in with 3.
    val count = activity.resources.getQuantityString(R.plurals.plurals_case_comments, comments, comments)
    waitFor { shownTexts(activity).containsAll(listOf(comment, count)) }
    val shown = shownTexts(activity)
    assertTrue(shown.toString(), shown.containsAll(listOf(comment, count)))
    // The commenter's name is matched inside any shown text, not as a whole string.
    assertTrue(shown.toString(), shown.any { commenter in it })
}
