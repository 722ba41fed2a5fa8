/*
 * Tests the list of the signed-in user's own published posts. It checks that a row loads the full
 * case and opens the post editor, that an edited title is saved, that a second page is appended
 * and that an empty answer ends loading. openOwnPosts wraps the backend's dispatcher so every
 * answer waits on a latch until the activity has been built, then releases the latch. This
 * reproduces the device order, where the first frame comes before any answer. The editor test
 * drives a Compose text field through the empty compose rule, which finds Compose nodes in
 * activities the test builds itself.
 */
package net.fenratix.android.createcase.list

import android.os.Looper
import android.widget.Button
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.kennyc.view.MultiStateView
import createcase.list.createIntent
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.createcase.posts.CreatePostActivity
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CreateCaseListActivityTest {

    @get:Rule val backend = TestBackend()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Starts the screen with the server's answers held until it is up: the list is built in the first frame,
     * which on a device comes before any answer is handled.
     */
    private fun openOwnPosts(): CreateCaseListActivity {
        // One count: every dispatch blocks until countDown runs after setup, or for ten seconds at
        // most, after which the answer goes out anyway.
        val gate = CountDownLatch(1)
        // The rule's own dispatcher is kept, so the wrapper still returns the registered answers
        // and only their timing changes.
        val answers = backend.server.dispatcher
        backend.server.dispatcher = object : Dispatcher() {
            // also runs the await first; dispatch is then called on the original dispatcher with
            // the same request.
            override fun dispatch(request: RecordedRequest) = answers.also { gate.await(10, TimeUnit.SECONDS) }.dispatch(request)
        }
        // createIntent is an extension on the application context; it builds the screen's intent
        // for the PUBLISHED status.
        val intent = ApplicationProvider.getApplicationContext<android.app.Application>()
            .createIntent(FeedTarget.PublishingStatus.PUBLISHED, false)
        // The latch is released only after setup has returned, so the screen's first requests are
        // answered after create, start and resume.
        return Robolectric.buildActivity(CreateCaseListActivity::class.java, intent).setup().get().also { gate.countDown() }
    }

    @Test
    fun tappingAnOwnPostLoadsItAndOpensItForEditing() {
        // The signed-in id u1 is the same as created_by in the feed entry below.
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann"}""", User::class.java))
        // The feed answer holds only the post's summary. The case path registered next is what the
        // click fetches.
        backend.answer("/api/profile/feeds/my-cases/published", """{"success":true,"response":{"page":1,"pages":1,"total":1,
            "entries":[{"target":{"type":"case","id":"c7","title":"Odd rash","created_by":"u1","created_at":"2026-12-01T10:00:00+0000","status":"published"}}]}}""")
        backend.answer("/api/profile/cases/c7", """{"success":true,"response":{"id":"c7","title":"Odd rash","created_as":"case","status":"published"}}""")
        val activity = openOwnPosts()
        val list = activity.findViewById<RecyclerView>(R.id.rvCreateCaseList)
        // By the time openOwnPosts returns, the latch is open, so this only waits for the first
        // page to be bound.
        waitFor { list.adapter?.itemCount == 1 }
        assertTrue(shownTexts(list).contains("Odd rash"))

        list.getChildAt(0).performClick()
        // The editor starts only after the case answer has arrived. peekNextStartedActivity looks
        // without consuming, so the intent can still be taken below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        // One GET of the case shows that the click loaded it before opening the editor.
        assertEquals(1, backend.sent("GET /api/profile/cases/c7").size)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CreatePostActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun anOwnPostWithItsCpdAccreditationOpensInTheEditorAndSavesAChangedTitle() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann"}""", User::class.java))
        backend.answer("/api/profile/feeds/my-cases/published", """{"success":true,"response":{"page":1,"pages":1,"total":1,
            "entries":[{"target":{"type":"case","id":"c7","title":"Odd rash","created_by":"u1","created_at":"2026-12-01T10:00:00+0000","status":"published"}}]}}""")
        // The full case adds a description, a category, a consent status and a CPD accreditation
        // whose status is none.
        backend.answer("/api/profile/cases/c7", """{"success":true,"response":{"id":"c7","title":"Odd rash","description":"Seen on the left arm",
            "created_as":"case","status":"published","visibility":"private","category":["medicine"],"consent_status":"not_needed",
            "accreditation":[{"type":"cpd","status":"none","status_label":"None","status_text":"Request CPD","criteria":[]}]}}""")
        // The categories supply the CPD texts and the medicine specialty named in the case's
        // category.
        backend.answer("/api/categories", """{"success":true,"response":{"accreditation":{"cpd":{"title":"CPD","request_text":"Request CPD",
            "requested_text":"CPD requested"}},"seniority_groups":[],"specialties":[{"id":"medicine","label":"Medicine","children":[]}]}}""")
        // The store answer echoes the changed title.
        backend.answer("POST /api/profile/cases/store", """{"success":true,"response":{"id":"c7","title":"Odd rash on the arm","created_as":"case","status":"published"}}""")
        val activity = openOwnPosts()
        val list = activity.findViewById<RecyclerView>(R.id.rvCreateCaseList)
        waitFor { list.adapter?.itemCount == 1 }
        // Lays the rows out so that getChildAt(0) has a view to click.
        shownTexts(list)
        list.getChildAt(0).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        // A real editor is built from the intent the list started.
        val editor = Robolectric.buildActivity(CreatePostActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Finds the editable Compose field that shows the loaded title and replaces its whole
        // text.
        compose.onNode(hasSetTextAction() and hasText("Odd rash")).performTextReplacement("Odd rash on the arm")
        editor.findViewById<Button>(R.id.saveChangesBtn).performClick()
        // Idling runs the save click. waitFor then covers the time until the request reaches the
        // server.
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { backend.sent("POST /api/profile/cases/store").isNotEmpty() }

        val body = backend.sent("POST /api/profile/cases/store").single().body.readUtf8()
        // The body must carry both the new title and the case id c7, so the store request names
        // the existing case.
        assertTrue(body, body.contains("\"Odd rash on the arm\"") && body.contains("\"id\":\"c7\""))
    }

    @Test
    fun theSecondPageOfOwnPostsIsAddedBelowTheFirst() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann"}""", User::class.java))
        // Answers are keyed by the full path and query. Page 1 reports two pages, and page 2 holds
        // the second post.
        backend.answer("/api/profile/feeds/my-cases/published?page=1&per_page=30", """{"success":true,"response":{"page":1,"pages":2,"total":2,
            "entries":[{"target":{"type":"case","id":"c7","title":"Odd rash","created_by":"u1","created_at":"2026-12-01T10:00:00+0000","status":"published"}}]}}""")
        backend.answer("/api/profile/feeds/my-cases/published?page=2&per_page=30", """{"success":true,"response":{"page":2,"pages":2,"total":2,
            "entries":[{"target":{"type":"case","id":"c8","title":"Swollen knee","created_by":"u1","created_at":"2026-11-30T10:00:00+0000","status":"published"}}]}}""")
        val activity = openOwnPosts()
        val list = activity.findViewById<RecyclerView>(R.id.rvCreateCaseList)
        // The screen asks for page 1 twice (bindViewModel and initPresenter); both go out before the list is laid out.
        waitFor { backend.sent("/api/profile/feeds/my-cases/published").size == 2 && list.adapter?.itemCount == 1 }
        shownTexts(list) // laid out, the list sees its end and asks for page 2
        // The page-2 request is found by its query string. The list must then hold two rows, one
        // from each page.
        waitFor { backend.requests.any { it.path!!.contains("published?page=2") } && list.adapter?.itemCount == 2 }

        val texts = shownTexts(list)
        assertTrue(texts.toString(), texts.contains("Odd rash") && texts.contains("Swollen knee"))
    }

    @Test
    fun anEmptyListOfOwnPostsStopsLoading() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann"}""", User::class.java))
        // An empty entries array with a total of 0.
        backend.answer("/api/profile/feeds/my-cases/published", """{"success":true,"response":{"page":1,"pages":1,"total":0,"entries":[]}}""")
        val activity = openOwnPosts()
        // The state view is taken as the list's parent, which relies on the list sitting directly
        // inside the MultiStateView.
        val states = activity.findViewById<RecyclerView>(R.id.rvCreateCaseList).parent as MultiStateView
        // Waits until the request is out and the view has left LOADING, so the assertion does not
        // race the first answer.
        waitFor { backend.sent("/api/profile/feeds/my-cases/published").isNotEmpty() && states.viewState != MultiStateView.ViewState.LOADING }

        // With no entries, the screen shows CONTENT rather than staying in LOADING.
        assertEquals(MultiStateView.ViewState.CONTENT, states.viewState)
    }
}
