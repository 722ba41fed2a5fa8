/*
 * Robolectric and compose tests of CaseMediaActivity opened on two freshly written JPEGs. The
 * tests start it through startOnTwoPhotos, or openOnTwoPhotos when no controller is needed, and
 * drive it with view clicks, menu items and compose nodes. Each action is followed by an idle of
 * the main looper. Results are read through filesHandedBackOnDone, which presses done and returns
 * the case files extra. The tests cover deleting a photo, leaving and recreating the photo edit
 * screen, keeping conceal points, the thumbnail strip's add button with no list, re-attaching a
 * CaseFileView, and releasing the players of deleted pages.
 */
package net.fenratix.android.media

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.cases.ui.CaseActionListener
import app.cases.ui.CaseListAdapter
import com.joanzapata.iconify.widget.IconTextView
import net.fenratix.android.R
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseFileOptions
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.views.CaseFileView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/*
 * The brightness/contrast editors are left out here: once an adjustment is set, MutableCaseFile renders the
 * edited bitmap through GPUImage on a plain thread, which needs OpenGL ES 2.0 that Robolectric lacks; the
 * uncaught error reaches Crashlytics' handler, which exits the test JVM.
 */
@RunWith(RobolectricTestRunner::class)
class CaseMediaActivityTest {

    /**
     * Provides the signed-in backend the media screen runs against.
     */
    @get:Rule val backend = TestBackend()
    /**
     * The empty compose rule searches the compose edit screens the activity shows.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs main-thread work the last action posted, so each step's effect is in place before the
     * next one.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The media editor on two photos, as CreatePostViewModel.onMediaClick opens it on the first. */
    private fun openOnTwoPhotos(): CaseMediaActivity = startOnTwoPhotos().get()

    /**
     * Returns the controller so a test can recreate the activity.
     */
    private fun startOnTwoPhotos(): ActivityController<CaseMediaActivity> {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // Writes two real 40x30 JPEGs, rash.jpg and arm.jpg, in the cache directory.
        val photos = listOf("rash.jpg", "arm.jpg").map { name ->
            File(app.cacheDir, name).apply {
                outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
        // Each file becomes a MutableCaseFile whose size matches the 40x30 bitmap; the cast fits
        // the list's CaseFile type.
        val case = Case().apply { id = "c9"; title = "Odd rash"; files = photos.map { MutableCaseFile(it, CaseFile.Size(40, 30)) as CaseFile }.toMutableList() }
        // Index 0 opens the editor on rash.jpg.
        return Robolectric.buildActivity(CaseMediaActivity::class.java, CaseMediaActivity.createIntent(app, case, 0)).setup()
    }

    /** Done on the media screen: it closes with OK and hands back the case files. */
    private fun filesHandedBackOnDone(activity: CaseMediaActivity): List<CaseFile> {
        // Done is expected to close the screen with OK; the assert fails the test otherwise.
        activity.findViewById<View>(R.id.btnMediaEditDone).performClick()
        idle()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The files come back as a parcelable list under the cases CASE_FILES extra.
        return result.resultIntent.getParcelableArrayListExtra<CaseFile>("net.fenratix.android.cases.CASE_FILES")!!
    }

    @Test
    fun aPhotoDeletedInTheEditorIsLeftOutOfTheFilesHandedBack() {
        val activity = openOnTwoPhotos()

        // The delete applies to the current page, rash.jpg, and asks for confirmation in a dialog.
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the confirmation, done should hand back only arm.jpg.
        idle()

        val returned = filesHandedBackOnDone(activity)
        assertEquals("arm.jpg", returned.single().asMutable().file!!.name)
    }

    @Test
    fun leavingThePhotoEditScreenWithDoneReturnsToTheMediaScreen() {
        val activity = openOnTwoPhotos()
        activity.findViewById<View>(R.id.btnMediaEditEdit).performClick()
        idle()
        // The "Conceal Area" text marks the compose photo edit screen.
        compose.onNode(hasText("Conceal Area")).assertExists()

        // hasClickAction narrows the match to the clickable Done.
        compose.onNode(hasText("Done") and hasClickAction()).performClick()
        idle()

        // With no "Conceal Area" nodes left, the edit screen has closed, and the media screen's
        // edit button is shown again.
        compose.onAllNodes(hasText("Conceal Area")).assertCountEquals(0)
        assertTrue(activity.findViewById<View>(R.id.btnMediaEditEdit).isShown)
    }

    @Test
    fun concealPointsAlreadyOnAPhotoAreKeptWhenTheConcealEditorIsLeftWithDone() {
        val activity = openOnTwoPhotos()
        // Sets one conceal point on rash.jpg before the editor is opened.
        activity.allCaseFiles[0].asMutable().setConcealPoints(mutableListOf(PointF(0.5f, 0.5f)))
        activity.findViewById<View>(R.id.btnMediaEditEdit).performClick()
        idle()
        compose.onNode(hasText("Conceal Area")).performClick()
        idle()

        // The conceal editor is left through its own view-based done button, then the compose Done
        // leaves the photo edit screen.
        activity.findViewById<View>(R.id.position_adjust_done_button).performClick()
        idle()
        compose.onNode(hasText("Done") and hasClickAction()).performClick()
        idle()

        val returned = filesHandedBackOnDone(activity)
        // The file is found by name, so the check does not depend on the order of the returned
        // list.
        assertEquals(listOf(PointF(0.5f, 0.5f)), returned.first { it.asMutable().file!!.name == "rash.jpg" }.asMutable().concealPoints)
    }

    @Test
    fun aThumbnailStripGivenNoFileListShowsTheAddButton() {
        val activity = openOnTwoPhotos()
        // The strip is built in the activity's context but never attached to its layout.
        val strip = RecyclerView(activity)
        strip.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // A null file list is passed, with a listener that does nothing.
        strip.adapter = CaseListAdapter(null, object : CaseActionListener { override fun scrollToPage(pos: Int) {} })
        // An exact 400x100 measure and layout make the RecyclerView lay out its children without a
        // window.
        strip.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        strip.layout(0, 0, 400, 100)

        assertEquals(1, strip.childCount)
        // The only child is the add button, an IconTextView.
        assertTrue(strip.getChildAt(0) is IconTextView)
    }

    @Test
    fun thePhotoEditScreenComesBackWhenTheActivityIsRecreated() {
        val controller = startOnTwoPhotos()
        controller.get().findViewById<View>(R.id.btnMediaEditEdit).performClick()
        idle()

        // recreate destroys and rebuilds the activity, and the photo edit screen is expected to
        // come back.
        controller.recreate()
        idle()

        compose.onNode(hasText("Conceal Area")).assertExists()
    }

    @Test
    fun aPhotoViewTakenOffScreenAndShownAgainCanBeTakenOffAgain() {
        val activity = openOnTwoPhotos()
        val frame = activity.findViewById<ViewGroup>(android.R.id.content)
        // The view is given the first case file, rash.jpg.
        val photo = CaseFileView(activity, null).apply { setCaseFile(activity.allCaseFiles[0], CaseFileOptions(true)) }
        frame.addView(photo)
        idle()

        frame.removeView(photo)
        // Detaching and re-attaching the same view exercises its off-screen and on-screen
        // handling.
        frame.addView(photo)
        idle()
        // After re-attachment, the surface container holds exactly one child.
        assertEquals(1, photo.findViewById<ViewGroup>(R.id.case_file_surface_container).childCount)
        // Taking the view off a second time must not throw.
        frame.removeView(photo)
    }

    @Test
    fun thePlayersOfThePagesADeleteTakesOffAreReleased() {
        val activity = openOnTwoPhotos()
        val pager = activity.findViewById<ViewPager>(R.id.media_edit_case_view_pager)
        // Captures the player of each page the pager holds before the delete; the assert below
        // expects two.
        val players = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<PlayerView>(R.id.view_simple_case_file_video).player as ExoPlayer }

        shadowOf(activity).clickMenuItem(R.id.action_delete)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // Every player captured before the delete must be released afterwards.
        assertEquals(listOf(true, true), players.map { it.isReleased })
    }
}
