/*
 * Tests that UploadDocumentActivity uploads a photo picked from the gallery to the verification
 * endpoint and finishes with a result code. pickAndSend signs in, opens the screen in upload mode,
 * answers the gallery request with a JPEG from the cache directory, presses save and waits until
 * the activity finishes. It also stores that file in photo, which the tests read only after it
 * returns. Each test registers the POST answer before calling it, which sets the result code it
 * then checks.
 */
package net.fenratix.android.media.document

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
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
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class UploadDocumentActivityTest {

    @get:Rule val backend = TestBackend()

    /** Opens the screen as VerificationHelper does (upload mode), picks a photo from the gallery and sends it. */
    private fun pickAndSend(): UploadDocumentActivity {
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann"}""", User::class.java))
        // Robolectric's MimeTypeMap has no mappings until they are added, so without this the jpg
        // file would have no image type.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        val activity = Robolectric.buildActivity(UploadDocumentActivity::class.java, UploadDocumentActivity.createIntent(app)).setup().get()
        photo = File(app.cacheDir, "licence.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

        activity.findViewById<View>(R.id.media_capture_gallery).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The gallery answers with a file URI pointing at the photo written above.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Draining the looper lets the picked photo be processed before save is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.save_button).performClick()
        // The activity finishes after the upload's answer in both the success and the refusal
        // case, so this wait covers both tests.
        waitFor { activity.isFinishing }
        return activity
    }

    /**
     * Set by pickAndSend, and valid only after it has run.
     */
    private lateinit var photo: File

    @Test
    fun aDocumentPickedFromTheGalleryIsUploadedForVerification() {
        backend.answer("POST /api/profile/verification-id", """{"success":true}""")

        val activity = pickAndSend()

        val upload = backend.sent("POST /api/profile/verification-id").single()
        // The document goes up as a multipart form.
        assertTrue(upload.headers["Content-Type"]!!.startsWith("multipart/form-data"))
        // A body larger than half the file's length shows the photo's bytes were sent along.
        assertTrue(upload.body.size > photo.length() / 2)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aRefusedDocumentHandsBackTheCancelCode() {
        backend.answer("POST /api/profile/verification-id", """{"success":false,"error":"invalid_document"}""")

        val activity = pickAndSend()

        assertEquals(1, backend.sent("POST /api/profile/verification-id").size)
        assertTrue(activity.isFinishing)
        // A refused document finishes with result code 6905 instead of RESULT_OK, after exactly
        // one upload.
        assertEquals(6905, shadowOf(activity).resultCode)
    }
}
