/*
 * Runs the post-creation screen under Robolectric with TestBackend's mock server and checks
 * publishing: what is sent, how the screen reacts to the server's answer, and how attached photos
 * are uploaded. open() signs a user in, downloads the categories, builds a new case that a test
 * may change, and starts the screen with a request code and a section to jump to. Fields are typed
 * through Compose nodes found by label, while the publish button and checkboxes are ordinary
 * views; after each click the main looper is idled so posted work runs before the test waits on
 * the server.
 */
package net.fenratix.android.createcase.posts

import android.graphics.Bitmap
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.cases.AccreditationsFactory
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.consent.ConsentStatus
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import net.fenratix.android.testing.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CreatePostActivityTest {

    @get:Rule val backend = TestBackend()
    /**
     * An empty rule launches no activity; Robolectric starts the screen and the rule finds the
     * Compose content of whatever is showing.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** A new case as CaseFactory makes it for CreateCaseListActivity's createPostFlow: a "case" post with the user's specialty. */
    private fun newCase(app: android.app.Application) = Case().apply {
        createdAs = "case"
        category = listOf("medicine")
        visibility = "private" // a new user's default
        accreditations = AccreditationsFactory(app).getAccreditations()
    }

    /**
     * section defaults to -1 and withCase to no change; withCase runs on the case before the
     * intent is built, which is how the photo and settings tests shape the post.
     */
    private fun open(section: Int = -1, withCase: (Case) -> Unit = {}): CreatePostActivity {
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann","specialty":["medicine"],"verified":true}""", User::class.java))
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        // A signed-in app has the category lists (specialties, seniority groups) from the server.
        backend.answer("/api/categories", """{"success":true,"response":{"accreditation":{"cpd":{"title":"CPD","request_text":"Request CPD","requested_text":"CPD requested"}},"seniority_groups":[{"id":"junior","label":"Junior"}],
            "specialties":[{"id":"medicine","label":"Medicine","children":[]}]}}""")
        // The categories are answered and fully downloaded before newCase and the intent are made.
        CategoryRepository.downloadCategories(app).blockingFirst()
        val intent = CreatePostActivity.createIntentFromContext(app, newCase(app).also(withCase)).putExtra("requestCode", 5)
            .putExtra("net.fenratix.android.cases.JUMP_TO_SECTION", section)
        return Robolectric.buildActivity(CreatePostActivity::class.java, intent).setup().get()
    }

    @Test
    fun publishingSendsTheTypedPostAndHandsTheCaseBack() {
        backend.answer("POST /api/profile/cases/store",
            """{"success":true,"response":{"id":"c42","title":"Odd rash","created_as":"case","status":"published"}}""")
        val activity = open()

        // The title field is matched by its set-text action and exact text; the description by
        // substring, so its label may hold more words.
        compose.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Odd rash")
        compose.onNode(hasSetTextAction() and hasText("Description", substring = true)).performTextInput("Seen on the left arm")
        activity.findViewById<Button>(R.id.fenraTixItBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { activity.isFinishing }

        val body = backend.sent("POST /api/profile/cases/store").single().body.readUtf8()
        assertTrue(body, body.contains("\"Odd rash\"") && body.contains("Seen on the left arm"))
        assertTrue(activity.isFinishing)
        // After a successful store the screen finishes and hands the case back with result code 2.
        assertEquals(2, shadowOf(activity).resultCode)
    }

    @Test
    fun publishingWithoutATitleShowsTheErrorAndSendsNothing() {
        val activity = open()

        compose.onNode(hasSetTextAction() and hasText("Description", substring = true)).performTextInput("Seen on the left arm")
        activity.findViewById<Button>(R.id.fenraTixItBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The missing title is reported on screen with no request sent, and the screen stays open.
        compose.onNode(hasText("Missing title", substring = true)).assertExists()
        assertTrue(backend.sent("POST /api/profile/cases/store").isEmpty())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun aRefusedPublishShowsTheServersReasonAndKeepsTheScreen() {
        // A 422 carrying an errors list; the dialog's message must be that error's title.
        backend.answer("POST /api/profile/cases/store", """{"success":false,"errors":[{"id":"title","title":"Title is too long"}]}""", 422)
        val activity = open()

        compose.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Odd rash")
        compose.onNode(hasSetTextAction() and hasText("Description", substring = true)).performTextInput("Seen on the left arm")
        activity.findViewById<Button>(R.id.fenraTixItBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { backend.sent("POST /api/profile/cases/store").isNotEmpty() && ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message) != null }

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("Title is too long", message.text.toString())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun publishingAPostWithAPhotoSendsThePostAndUploadsThePhoto() {
        // A real 40 by 30 JPEG in the cache directory, matching the size given to MutableCaseFile
        // in publishWithPhoto.
        val photo = File(app.cacheDir, "rash.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        publishWithPhoto("c42", photo)
        waitFor { backend.sent("POST /api/profile/cases/c42/files").isNotEmpty() }

        val body = backend.sent("POST /api/profile/cases/store").single().body.readUtf8()
        // The post is stored first with its files listed; the photo then goes up as a multipart
        // request to the files path of the id from the store reply.
        assertTrue(body, body.contains("\"Odd rash\"") && body.contains("\"files\""))
        val upload = backend.sent("POST /api/profile/cases/c42/files").single().body.readUtf8()
        // The first 500 characters of the upload serve as the failure message, enough to show the
        // part headers.
        assertTrue(upload.take(500), upload.contains("name=\"file\"") && upload.contains("image/jpeg"))
    }

    @Test
    fun aPhotoWhoseFileIsGoneIsReportedAsFailedAndNotUploadedEmpty() {
        // The photo's file is gone from the app's cache, which the system clears when space runs low.
        publishWithPhoto("c44", File(app.cacheDir, "gone.jpg"))
        // The file was never written, so the test waits for the failure toast instead of an
        // upload.
        waitFor { ShadowToast.getLatestToast() != null }

        assertEquals("Upload failed. Check your connection and try again", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.sent("POST /api/profile/cases/c44/files").isEmpty())
    }

    private val app get() = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()

    /** Publishes a titled post holding [photo], as case [caseId] on the server. */
    private fun publishWithPhoto(caseId: String, photo: File) {
        backend.answer("POST /api/profile/cases/store",
            """{"success":true,"response":{"id":"$caseId","title":"Odd rash","created_as":"case","status":"published"}}""")
        // Both answers are keyed to caseId, so the upload path follows the id the store reply
        // returns.
        backend.answer("POST /api/profile/cases/$caseId/files", """{"success":true,"response":{"id":"f1","case_id":"$caseId"}}""")
        val activity = open { case ->
            case.files = mutableListOf<CaseFile>(MutableCaseFile(photo, CaseFile.Size(40, 30)))
            case.consentStatus = ConsentStatus.OBTAINED_IN_WRITING
        }

        compose.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Odd rash")
        compose.onNode(hasSetTextAction() and hasText("Description", substring = true)).performTextInput("Seen on the left arm")
        activity.findViewById<Button>(R.id.fenraTixItBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun publishingWhileAPhotosThumbnailStillLoadsSendsThePost() {
        backend.answer("POST /api/profile/cases/store",
            """{"success":true,"response":{"id":"c43","title":"Odd rash","created_as":"case","status":"published"}}""")
        // The server holds the photo's download, so the screen's thumbnail waits in MutableCaseFile.listenerPairs.
        val download = CountDownLatch(1)
        val answers = backend.server.dispatcher
        // Only the photo's download is held, blocking its server thread for up to 10 seconds or
        // until the latch opens; every other request goes through at once.
        backend.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                answers.also { if (request.path == "/photos/rash.jpg") download.await(10, TimeUnit.SECONDS) }.dispatch(request)
        }
        // The server's photo, made mutable as the media editor hands it back.
        val photo = BaseRepository.getGson().fromJson("""{"id":"f-loading","mime_type":"image/jpeg",
            "source_url":"${backend.server.url("/photos/rash.jpg")}"}""", CaseFile::class.java).asMutable()
        val activity = open { case ->
            case.files = mutableListOf<CaseFile>(photo)
            case.consentStatus = ConsentStatus.OBTAINED_IN_WRITING
        }

        compose.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Odd rash")
        compose.onNode(hasSetTextAction() and hasText("Description", substring = true)).performTextInput("Seen on the left arm")
        activity.findViewById<Button>(R.id.fenraTixItBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The store request must go out while the download is still held; the latch is opened only
        // afterwards, freeing the server thread.
        waitFor { backend.sent("POST /api/profile/cases/store").isNotEmpty() }
        download.countDown()

        val body = backend.sent("POST /api/profile/cases/store").single().body.readUtf8()
        // The sent post names the server file by its id, f-loading, though its thumbnail never
        // loaded.
        assertTrue(body, body.contains("\"Odd rash\"") && body.contains("f-loading"))
    }

    @Test
    fun thePostSettingsOpenForAPostWithoutAnAccreditation() {
        // A post whose case carries no accreditation (none offered in the categories), opened on its settings.
        val activity = open(section = 2) { case -> case.accreditations = arrayListOf() }

        // Opened on section 2 with no accreditation, the CPD box starts unchecked, and clicking it
        // must not close the screen.
        val cpd = activity.findViewById<CheckBox>(R.id.postSettingsCPD)
        assertTrue(!cpd.isChecked)
        cpd.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!activity.isFinishing)
    }
}
