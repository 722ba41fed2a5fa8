/*
 * Robolectric tests of the quick case editor. The first test checks that pressing back on an
 * unsaved quick case finishes the screen with result code 2 and returns the case holding the typed
 * description. The second test goes from the editor into MediaActivity and feeds it a photo as if
 * picked from the gallery. It then checks that the case and its one media page survive recreation.
 * Both tests sign in through the TestBackend rule before building any activity, and each idles the
 * main looper after an action so that posted work runs before the asserts.
 */
package net.fenratix.android.createcase.quick

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.cases.models.Case
import net.fenratix.android.media.MediaActivity
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Robolectric runs the activities on the JVM, so nothing posted to the main thread runs until the
 * test idles the looper.
 */
@RunWith(RobolectricTestRunner::class)
class CreateCaseQuickActivityTest {

    /**
     * Each test signs in and scripts server answers through this rule.
     */
    @get:Rule val backend = TestBackend()

    @Test
    fun theTypedTextOfAnUnsavedQuickCaseGoesBackToTheCaller() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // The user's specialty list holds "medicine", the same id the categories answer below
        // offers.
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann","specialty":["medicine"]}""", User::class.java))
        backend.answer("/api/categories", """{"success":true,"response":{"accreditation":{},"seniority_groups":[{"id":"junior","label":"Junior"}],
            "specialties":[{"id":"medicine","label":"Medicine","children":[]}]}}""")
        // blockingFirst waits for the first emission, so the categories are stored before the
        // editor is set up.
        CategoryRepository.downloadCategories(app).blockingFirst()
        // MediaActivity.finishEditing opens the quick editor with the case it was editing.
        val case = Case().apply { id = "local-1"; createdAs = "quick-post" }
        // setup takes the editor through create, start and resume on an intent that carries the
        // local quick-post case.
        val activity = Robolectric.buildActivity(CreateCaseQuickActivity::class.java, CreateCaseQuickActivity.createIntent(app, case)).setup().get()

        activity.findViewById<TextInputLayout>(R.id.case_edit_description_layout).editText!!.setText("Rash after a new drug")
        @Suppress("DEPRECATION") activity.onBackPressed() // what the system calls on the back key (the app opts out of predictive back)
        // Idling runs whatever the back handling posted, so the finishing flag and the result are
        // in place for the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        // The expected code is 2, which is neither RESULT_OK (-1) nor RESULT_CANCELED (0).
        assertEquals(2, shadowOf(activity).resultCode)
        // The case comes back as a parcelable under the cases CASE extra, with the typed
        // description filled in.
        val returned = shadowOf(activity).resultIntent.getParcelableExtra<Case>("net.fenratix.android.cases.CASE")!!
        assertEquals("Rash after a new drug", returned.description)
    }

    @Test
    fun aPhotoPickedOnTheMediaScreenIsStillThereAfterTheScreenIsRecreated() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann","specialty":["medicine"]}""", User::class.java))
        // Without this mapping the file's .jpg extension resolves to no MIME type under
        // Robolectric.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        val photo = File(app.cacheDir, "rash.jpg").apply {
            // A real 40x30 JPEG is written so the picked file can be decoded like a photo.
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val case = Case().apply { id = "local-2"; createdAs = "quick-post" }
        val editor = Robolectric.buildActivity(CreateCaseQuickActivity::class.java, CreateCaseQuickActivity.createIntent(app, case)).setup().get()
        editor.findViewById<View>(R.id.case_edit_add_media).performClick()
        // The add-media click only records an intent; this line builds MediaActivity from it by
        // hand.
        val media = Robolectric.buildActivity(MediaActivity::class.java, shadowOf(editor).nextStartedActivity).setup()
        media.get().findViewById<View>(R.id.media_capture_gallery).performClick()
        val picker = shadowOf(media.get()).nextStartedActivityForResult
        // receiveResult delivers the gallery's answer to the request the media screen started, as
        // if the picker returned the photo's file uri.
        shadowOf(media.get()).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(Looper.getMainLooper()).idle()

        // The device turns while the picked photo is shown
        media.recreate()
        // Recreation re-posts work, so the looper is idled again before the state is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(!media.get().isFinishing)
        assertEquals("local-2", media.get().currentCase.id)
        // One page in the pager means the picked photo was kept across the recreation.
        assertEquals(1, media.get().findViewById<ViewPager>(R.id.media_edit_case_view_pager).adapter!!.count)
    }
}
