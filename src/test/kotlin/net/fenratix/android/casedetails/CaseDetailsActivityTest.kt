/*
 * Runs the case-details screen under Robolectric against TestBackend's mock server and checks what
 * it shows and which requests it sends. Before each test a user is signed in, the categories are
 * fetched and the case feed and follows paths get default answers; a test may replace an answer
 * before open() starts the screen. open() builds the intent from case JSON as the feed would,
 * slows every answer, and takes the activity through setup; tests then poll with waitFor until the
 * screen or the server shows the effect.
 */
package net.fenratix.android.casedetails

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.feed.models.FeedEntry
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.TestBackend
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import net.fenratix.android.testing.waitFor
import net.fenratix.android.testing.shownTexts

@RunWith(RobolectricTestRunner::class)
class CaseDetailsActivityTest {

    @get:Rule
    val backend = TestBackend()

    /**
     * A public case by another user (u2) with no poll; ownCase and the poll tests derive their
     * variants by text replacement, so they depend on the exact spelling of created_by and
     * visibility here.
     */
    private val case = """{"type":"case","id":"c1","title":"Rash on the forearm","description":"Itchy for two weeks",
        "created_by":"u2","screen_id":"resource","visibility":"public"}"""

    /**
     * The categories are downloaded with a blocking call before any activity exists, so the screen
     * starts with them in place; the default feed answer holds one comment by u2.
     */
    @Before
    fun signedInWithACaseOnTheServer() {
        backend.signIn(BaseRepository.getGson().fromJson(
            """{"type":"user","id":"u1","first_name":"Ann","last_name":"Lee","needs_setup":false}""", User::class.java))
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[]}}""")
        CategoryRepository.downloadCategories(ApplicationProvider.getApplicationContext()).blockingFirst()
        backend.answer("/api/profile/feeds/case/c1", """{"success":true,"response":{"target":$case,"comment_count":1,
            "latest_comments":[{"id":"k1","body":"Looks like eczema","created_by":"u2","created_at":"2026-12-01T10:00:00+0000"}],
            "users":{"u2":{"type":"user","id":"u2","first_name":"Bob","last_name":"Ray"}}}}""")
        backend.answer("/api/follows/in/case/c1", """{"success":true,"page":1,"pages":1,"total":0,"results":[]}""")
    }

    /**
     * On a device the screen is drawn long before the server answers; under Robolectric the first
     * layout waits for the test, so the answers are held back a little, as a network would.
     */
    private fun slowNetwork() {
        // The current dispatcher is captured before it is replaced, and the wrapper hands every
        // request to it, adding only a 300 ms delay before the headers.
        val server = backend.server.dispatcher
        backend.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                server.dispatch(request).setHeadersDelay(300, TimeUnit.MILLISECONDS)
        }
    }

    /** The case as the feed hands it to this screen (CaseDetailsActivity.createIntent with the feed's target). */
    private fun open(case: String = this.case): Activity {
        slowNetwork()
        // Wrapping the case under "target" and converting through FeedEntry gives the screen the
        // object a feed would pass it.
        val target = BaseRepository.getGson().fromJson("""{"target":$case}""", FeedEntry::class.java).toFeedCase()
        val intent = CaseDetailsActivity.createIntent(target, ApplicationProvider.getApplicationContext())
        return Robolectric.buildActivity(CaseDetailsActivity::class.java, intent).setup().get()
    }

    private fun shownTexts(activity: Activity): List<String> = shownTexts(activity.window.decorView, 6000)

    private fun menu(activity: Activity) = activity.findViewById<Toolbar>(R.id.tbCaseDetails).menu

    /** The signed-in user's own case (Ann's, u1), as the server sends it with no comments yet. */
    private fun ownCase(extra: String = ""): String {
        // The extra text lands right after the author field inside the JSON object, so it must
        // begin with a comma: ownCase(",\"x\":1") yields ..."created_by":"u1","x":1,... Its feed
        // answer has no comments, which is why owner tests wait for the be-first-to-comment text.
        val own = case.replace("\"created_by\":\"u2\"", "\"created_by\":\"u1\"$extra")
        backend.answer("/api/profile/feeds/case/c1", """{"success":true,"response":{"target":$own,"comment_count":0,
            "latest_comments":[],"users":{}}}""")
        return own
    }

    @Test
    fun theCaseAndItsCommentsComeFromTheServer() {
        val activity = open()
        waitFor { shownTexts(activity).contains("Looks like eczema") }

        // One feed request: a case opened from the feed is loaded once, not refetched.
        assertEquals(1, backend.sent("GET /api/profile/feeds/case/c1").size)
        val shown = shownTexts(activity)
        assertTrue(shown.toString(), shown.contains("Rash on the forearm"))
        assertTrue(shown.toString(), shown.contains("Looks like eczema"))
    }

    @Test
    fun aTypedCommentIsPostedForTheCase() {
        backend.answer("POST /api/cases/c1/comments", """{"success":true,"page":1,"pages":1,"total":2,
            "results":[{"id":"k2","body":"Try a steroid cream","created_by":"u1","created_at":"2026-12-02T10:00:00+0000"}],
            "users":{"u1":{"type":"user","id":"u1","first_name":"Ann","last_name":"Lee"}}}""")
        val activity = open()
        // Typing waits until the case has loaded and its title shows.
        waitFor { backend.sent("GET /api/profile/feeds/case/c1").isNotEmpty() && shownTexts(activity).contains("Rash on the forearm") }

        activity.findViewById<EditText>(R.id.view_feed_entry_comments_edit_comment).setText("Try a steroid cream")
        activity.findViewById<View>(R.id.ibCaseDetailsSendComment).performClick()
        waitFor { shownTexts(activity).contains("Try a steroid cream") && backend.sent("POST /api/cases/c1/comments").isNotEmpty() }

        val posted = backend.sent("POST /api/cases/c1/comments").single()
        // The typed text goes out as the JSON body field; the reply's comment is what then
        // appears.
        assertTrue(posted.body.readUtf8().contains("\"body\":\"Try a steroid cream\""))
        assertTrue(shownTexts(activity).contains("Try a steroid cream"))
    }

    @Test
    fun likingACommentSendsTheLikeForThatComment() {
        backend.answer("POST /api/cases/c1/comments/k1/likes", """{"success":true,"id":"k1","like_count":1,"has_user_liked":true}""")
        val activity = open()
        waitFor { shownTexts(activity).contains("Looks like eczema") }

        // With one comment shown, the first like button found by this id belongs to comment k1.
        activity.findViewById<View>(R.id.ib_user_liked).performClick()
        waitFor { backend.sent("POST /api/cases/c1/comments/k1/likes").isNotEmpty() }

        assertEquals(1, backend.sent("POST /api/cases/c1/comments/k1/likes").size)
        assertEquals("1", activity.findViewById<TextView>(R.id.lbl_like_count).text.toString())
    }

    @Test
    fun loadMoreFetchesTheOlderComments() {
        // A comment_count of 2 with one latest comment leaves an older comment on the server,
        // which brings up the load-all link awaited below.
        backend.answer("/api/profile/feeds/case/c1", """{"success":true,"response":{"target":$case,"comment_count":2,
            "latest_comments":[{"id":"k1","body":"Looks like eczema","created_by":"u2","created_at":"2026-12-01T10:00:00+0000"}],
            "users":{"u2":{"type":"user","id":"u2","first_name":"Bob","last_name":"Ray"}}}}""")
        backend.answer("GET /api/cases/c1/comments", """{"success":true,"page":1,"pages":1,"total":2,
            "results":[{"id":"k0","body":"Could be psoriasis","created_by":"u2","created_at":"2026-11-30T10:00:00+0000"}],
            "users":{"u2":{"type":"user","id":"u2","first_name":"Bob","last_name":"Ray"}}}""")
        val activity = open()
        waitFor { shownTexts(activity).contains(activity.getString(R.string.feed_view_target_load_all_comments)) }

        activity.findViewById<View>(R.id.btnRowLink).performClick()
        waitFor { shownTexts(activity).contains("Could be psoriasis") }

        val request = backend.sent("GET /api/cases/c1/comments").single()
        // The older comments are asked for from page 1, and both comments end up shown together.
        assertEquals("1", request.requestUrl!!.queryParameter("page"))
        assertTrue(shownTexts(activity).containsAll(listOf("Looks like eczema", "Could be psoriasis")))
    }

    @Test
    fun aCaseTheServerRefusesClosesWithTheServersMessage() {
        // A 404 with an error_description: the screen must finish by itself, cancelled, and return
        // the server's text under the fail-message extra.
        backend.answer("/api/profile/feeds/case/c1", """{"success":false,"error_description":"This case was removed"}""", code = 404)
        val activity = open()
        waitFor { activity.isFinishing }

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        assertEquals("This case was removed", result.resultIntent.getStringExtra("net.fenratix.android.key_fail_message"))
    }

    @Test
    fun backLeavesTheOpenedCase() {
        val activity = open() as CaseDetailsActivity
        waitFor { shownTexts(activity).contains("Looks like eczema") }

        activity.onBackPressedDispatcher.onBackPressed()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun theOwnerOpensTheirPollWhenTheServerSendsNoClosedFlag() {
        val poll = ownCase(""","created_as":"poll","poll":{"question":"Which cream first?","answer":[{"text":"Steroid"},{"text":"Emollient"}]}""")
        val activity = open(poll)
        waitFor { shownTexts(activity).contains("Which cream first?") }

        assertTrue(!activity.isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pollViewResults).visibility)
    }

    @Test
    fun aPollEndingInTwentyOneHoursShowsTheHoursLeft() {
        // The expiry uses a numeric UTC offset and lies 21 h 30 min (1290 minutes) ahead; the
        // extra half hour keeps at least 21 whole hours left while the test runs.
        val ends = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(21 * 60 + 30)))
        val poll = ownCase(""","created_as":"poll","poll":{"question":"Which cream first?","expires_at":"$ends",
            "answer":[{"text":"Steroid"},{"text":"Emollient"}]}""")
        val activity = open(poll)
        waitFor { shownTexts(activity).contains("Which cream first?") }

        assertEquals("21 hours left", activity.findViewById<TextView>(R.id.pollDetailsStatistics).text.toString())
    }

    @Test
    fun aChangedVoteMovesTheHighlightToTheNewLeadingAnswer() {
        // Signs in again with a verified status, replacing the setup's user; the case stays
        // authored by u2 and its poll has can_vote.
        backend.signIn(BaseRepository.getGson().fromJson(
            """{"type":"user","id":"u1","first_name":"Ann","last_name":"Lee","needs_setup":false,"verification_status":"verified"}""", User::class.java))
        val poll = case.replace("\"visibility\":\"public\"", "\"visibility\":\"public\",\"created_as\":\"poll\",\"poll\":{\"id\":\"p1\"," +
            "\"question\":\"Which cream first?\",\"can_vote\":true,\"answer\":[{\"text\":\"Steroid\"},{\"text\":\"Emollient\"}]}")
        backend.answer("/api/profile/feeds/case/c1", """{"success":true,"response":{"target":$poll,"comment_count":0,"latest_comments":[],"users":{}}}""")
        // Builds a vote reply with five votes in all and user_answered on the larger answer:
        // results(3, 2) marks Steroid, results(2, 3) marks Emollient.
        fun results(steroid: Int, emollient: Int) = """{"success":true,"response":{"id":"p1","question":"Which cream first?","can_vote":false,
            "total_votes":5,"answer":[{"text":"Steroid","votes":$steroid,"user_answered":${steroid > emollient}},
            {"text":"Emollient","votes":$emollient,"user_answered":${emollient > steroid}}]}}"""
        val activity = open(poll)
        waitFor { shownTexts(activity).contains("Which cream first?") }
        // Both cards use the same bar id, so each bar is looked up within its own card.
        val steroidBar = activity.findViewById<View>(R.id.pollCardAnswerA).findViewById<View>(R.id.viewPollCardAnswerPercentage)
        val emollientBar = activity.findViewById<View>(R.id.pollCardAnswerB).findViewById<View>(R.id.viewPollCardAnswerPercentage)

        // Each reply is registered just before its click, so the first vote gets 3 to 2 and the
        // second 2 to 3.
        backend.answer("POST /api/polls/p1", results(steroid = 3, emollient = 2))
        activity.findViewById<View>(R.id.pollCardAnswerA).performClick()
        waitFor { steroidBar.background != null }
        backend.answer("POST /api/polls/p1", results(steroid = 2, emollient = 3))
        activity.findViewById<View>(R.id.pollCardAnswerB).performClick()
        waitFor { emollientBar.background != null }

        assertEquals(2, backend.sent("POST /api/polls/p1").size)
        assertNotNull(emollientBar.background)
        // After the second vote only Emollient's bar keeps a background; Steroid's highlight is
        // cleared, not kept beside it.
        assertNull(steroidBar.background)
    }

    @Test
    fun theOwnerOpensTheirCaseWithTheOwnersMenu() {
        val activity = open(ownCase())
        waitFor { shownTexts(activity).contains(activity.getString(R.string.feed_view_target_be_first_to_comment)) }

        val menu = menu(activity)
        assertNotNull(menu.findItem(R.id.action_edit_case))
        assertNotNull(menu.findItem(R.id.action_delete))
        // The owner gets edit and delete but no report, and without an accreditation no accredited
        // export.
        assertNull(menu.findItem(R.id.action_report_case))
        assertNull(menu.findItem(R.id.action_export_pdf_and_accreditation))
    }

    @Test
    fun anAccreditedCaseOffersItsOwnerTheAccreditedExport() {
        // An accredited accreditation makes the owner's menu offer the accredited export instead
        // of the plain PDF one, and the CPD type is shown.
        val activity = open(ownCase(""","accreditation":[{"type":"cpd","status":"accredited","status_label":"Accredited",
            "status_text":"CPD credit was granted","criteria":[]}]"""))
        waitFor { shownTexts(activity).contains(activity.getString(R.string.feed_view_target_be_first_to_comment)) }

        assertNotNull(menu(activity).findItem(R.id.action_export_pdf_and_accreditation))
        assertNull(menu(activity).findItem(R.id.action_export_pdf))
        assertTrue(shownTexts(activity).contains("CPD"))
    }

    @Test
    fun theFollowLabelRendersAStringOfHtmlItIsGiven() {
        // No wait for the server here: the text is set straight after open() and its tags must not
        // show.
        val label = open().findViewById<TextView>(R.id.lblCaseDetailsHeaderFollowCase)
        label.text = "Follow <b>this case</b>"

        assertEquals("Follow this case", label.text.toString())
    }

    @Test
    fun aReaderFollowsTheCaseWithThePrimaryButton() {
        backend.answer("POST /api/profile/follows/out/case/c1", """{"success":true,"following":true}""")
        val activity = open()
        waitFor { shownTexts(activity).contains("Looks like eczema") }

        val primary = activity.findViewById<TextView>(R.id.btn_case_details_primary)
        // For another user's case the primary button carries the follow label and is visible.
        assertEquals(activity.getString(R.string.case_card_follow), primary.text.toString())
        assertTrue(primary.isShown)
        primary.performClick()
        waitFor { backend.sent("POST /api/profile/follows/out/case/c1").isNotEmpty() }

        // The follow goes out as a form-encoded body, not JSON.
        assertEquals("following=true", backend.sent("POST /api/profile/follows/out/case/c1").single().body.readUtf8())
    }

    @Test
    fun sharingTheCaseSharesTheLinkBranchMakesForIt() {
        // The case gets can_share, and the link service is answered twice: install first, then the
        // link for the case.
        val shareable = case.replace("\"visibility\":\"public\"", "\"visibility\":\"public\",\"can_share\":true")
        backend.answer("/api/profile/feeds/case/c1", """{"success":true,"response":{"target":$shareable,"comment_count":0,
            "latest_comments":[],"users":{}}}""")
        // Branch's link service: the app's install, then the link for the case
        backend.answer("POST /v1/install", """{"session_id":"s1","randomized_bundle_token":"b1","randomized_device_token":"d1",
            "link":"https://fenratix.app.link?%24randomized_bundle_token=b1","data":"{}"}""")
        backend.answer("POST /v1/url", """{"url":"https://fenratix.app.link/Xk2pQ"}""")
        val activity = open(shareable)
        waitFor { shownTexts(activity).contains(activity.getString(R.string.feed_view_target_be_first_to_comment)) }

        menu(activity).performIdentifierAction(R.id.action_share, 0)
        var chooser: Intent? = null
        // The chooser is polled for because the link has to come back from a request before
        // sharing starts.
        waitFor { chooser = shadowOf(activity).nextStartedActivity; chooser != null }

        // The chooser wraps the share intent in EXTRA_INTENT; its text is the invite sentence, one
        // space, then the link from the url reply, whose request must carry the case id.
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals(activity.getString(R.string.invite_someone_i_think_you_might_be_interested_in) + " https://fenratix.app.link/Xk2pQ", text)
        assertTrue(backend.sent("POST /v1/url").single().body.readUtf8().contains("\"id\":\"c1\""))
    }
}
