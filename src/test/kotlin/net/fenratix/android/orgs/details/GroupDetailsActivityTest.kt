/*
 * Robolectric tests of the group details screen, whose content is Compose. Robolectric builds the
 * activity, while an empty Compose rule finds and taps its nodes. openGroup signs in a verified
 * user, serves the group's feed and builds the screen, then waits for the group's name. Each test
 * registers its own tab and action replies before calling openGroup. closeScreen tears the screen
 * down after each test so its loads stop. Requests are checked through what the backend recorded,
 * and the UI through Compose semantics nodes.
 */
package net.fenratix.android.orgs.details

import android.content.Intent
import android.os.Parcel
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.User
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.testing.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class GroupDetailsActivityTest {

    @get:Rule
    val backend = TestBackend()

    /**
     * The empty rule launches nothing; it only reaches the Compose content of whatever activity
     * the test builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Shared group JSON, spliced into several replies with $group so the feed, the updates and the
     * join reply all describe the same group.
     */
    private val group = """{"id":"g1","type":"group","name":"Heart Club","title":"Heart Club","access":"open",
        "description":"Cardiology cases","theme":{"display_title":"window"}}"""

    /**
     * Set by openGroup; stays null in tests that never open the screen, and closeScreen allows for
     * that.
     */
    private var screen: ActivityController<GroupDetailsActivity>? = null

    /** Leaves the screen: one left open keeps its lists loading into the next test. */
    @After
    fun closeScreen() {
        // Does nothing when no screen was opened.
        screen?.pause()?.stop()?.destroy()
    }

    private fun openGroup() {
        // Signed in before the screen starts, since setup triggers its loads.
        backend.signIn(BaseRepository.getGson().fromJson(
            """{"id":"me","type":"user","name":"Me","verification_status":"verified"}""", User::class.java))
        // Not connected and can_join true, so the screen offers Join.
        backend.answer("GET /api/profile/feeds/group/g1", """{"success":true,"response":{"id":"g1","target":$group,
            "connection_status":"not connected","can_join":true}}""")
        // As the requests list opens a group: createIntentFromIds(id, name, GROUP, "Requests")
        val intent = GroupDetailsActivity.createIntentFromIds("g1", "Heart Club", Typeable.TargetType.GROUP, "Requests")
        screen = Robolectric.buildActivity(GroupDetailsActivity::class.java, intent).setup()
        // The group's name appearing is the sign that the feed has loaded.
        waitFor { compose.onAllNodesWithText("Heart Club").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theGroupLoadsFromTheServerAndJoiningSendsTheJoinRequest() {
        // The reply marks the user connected and carries an update whose resource says the user
        // can no longer join.
        backend.answer("POST /api/profile/connections/group/g1", """{"success":true,"connection_status":"connected",
            "update":{"id":"u1","verb":"join","actor":"me","resource":{"can_join":false,"target":$group}}}""")
        openGroup()
        // onNodeWithText fails on more than one match, so the name must appear exactly once.
        compose.onNodeWithText("Heart Club").assertExists()

        compose.onNodeWithText("Join").performClick()
        // Waits until the request has gone out and no Join node is left.
        waitFor { backend.sent("POST /api/profile/connections/group/g1").isNotEmpty() &&
            compose.onAllNodesWithText("Join").fetchSemanticsNodes().isEmpty() }

        // single() checks that only one join was posted; the body is form-encoded with
        // connect=true.
        val join = backend.sent("POST /api/profile/connections/group/g1").single().body.readUtf8()
        assertTrue(join, join.contains("connect=true"))
        // The reply makes the user a member: the join button goes.
        assertEquals(0, compose.onAllNodesWithText("Join").fetchSemanticsNodes().size)
    }

    @Test
    fun aRefusedJoinShowsTheErrorAndKeepsTheJoinButton() {
        // A 500 with success false refuses the join.
        backend.answer("POST /api/profile/connections/group/g1", """{"success":false}""", code = 500)
        openGroup()

        compose.onNodeWithText("Join").performClick()
        // A node reading Update appearing is what the test takes as the error being shown.
        waitFor { compose.onAllNodesWithText("Update").fetchSemanticsNodes().isNotEmpty() }

        // One request, not retried, and the Join button remains for another try.
        assertEquals(1, backend.sent("POST /api/profile/connections/group/g1").size)
        compose.onNodeWithText("Update").assertExists()
        compose.onNodeWithText("Join").assertExists()
    }

    @Test
    fun aPostOfTheCasesTabOpensInCaseDetails() {
        // One post, open to unverified users too: a tap opens it with no promotion first
        backend.answer("/api/profile/feeds/group/g1/cases?page=1", """{"success":true,"response":{"users":{},"entries":[
            {"target":{"id":"p1","type":"case","title":"Odd rash","created_as":"case","created_at":"2024-05-01T10:00:00+0000",
            "status":"published","visibility":"public","recommended_for":[],"url":"","screen_id":"resource",
            "can_unverified_view":true}}]}}""")
        // The page-1 reply above holds the post; this one, for the path without the page query, is
        // an empty list, so a further page load finds no more posts.
        backend.answer("/api/profile/feeds/group/g1/cases", """{"success":true,"response":{"users":{},"entries":[]}}""")
        // The post's own feed, which the tap fetches; the test counts this request below.
        backend.answer("GET /api/profile/feeds/case/p1", """{"success":true,"response":{"target":{"id":"p1","type":"case",
            "title":"Odd rash","created_as":"case","status":"published","screen_id":"resource"}}}""")
        openGroup()
        // The tab label is matched in capitals, as it is shown.
        compose.onNodeWithText("CASES").performClick()
        waitFor { compose.onAllNodesWithText("Odd rash").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Odd rash").performClick()
        var opened: Intent? = null
        // The tap starts an activity for a result; Robolectric only records the intent, so the
        // test polls for it.
        waitFor { shadowOf(screen!!.get()).nextStartedActivityForResult?.also { opened = it.intent } != null }

        assertEquals(CaseDetailsActivity::class.java.name, opened?.component?.className)
        // Exactly one fetch of the post.
        assertEquals(1, backend.sent("GET /api/profile/feeds/case/p1").size)
    }

    @Test
    fun aGroupFromTheServerParcelledIntoAnIntentComesBackWhole() {
        // Parsed with the app's Gson, so every field, including the nested theme and address, is
        // filled as a server reply would fill it.
        val sent = BaseRepository.getGson().fromJson("""{"id":"g1","type":"group","title":"Heart Club","access":"open",
            "alternate_id":"77","has_background_image":true,"background_image_url":"https://img.example/g1.jpg",
            "theme":{"display_title":"always","brand_color":"#aa0000"},"address":{"city":"Leeds"}}""", Group::class.java)
        val parcel = Parcel.obtain()
        // Writing the whole Intent runs the Group through its Parcelable code.
        Intent().putExtra("group", sent).writeToParcel(parcel, 0)
        // Rewinds to the start, because reading from the write position would find nothing.
        parcel.setDataPosition(0)
        val back = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra<Group>("group")!!
        // Returns the parcel to the pool once it has been read.
        parcel.recycle()

        assertEquals("Heart Club", back.title)
        assertEquals("g1", back.id)
        assertEquals("77", back.alternateId)
        // The image URL is built through the same sizer on both, so the background fields must
        // survive the round trip.
        assertEquals(sent.getBackgroundImageUrl(ImageUrlSizer.GROUP_LARGE), back.getBackgroundImageUrl(ImageUrlSizer.GROUP_LARGE))
        // The themes are compared with equals, so every theme field counts.
        assertEquals(sent.theme, back.theme)
        assertEquals("Leeds", back.address?.city)
    }

    @Test
    @Config(qualifiers = "h800dp") // tall enough that the updates tab shows both requests
    fun approvingAJoinRequestAnswersOnlyTheRequestTapped() {
        // Two join requests, n1 from u2 and n2 from u3, both for this group; the users map gives
        // their names.
        backend.answer("/api/profile/feeds/group/g1/updates?page=1", """{"success":true,"response":{"entries":[
            {"id":"n1","ts":"2026-12-14T09:00:00+0000","actor":"u2","verb":"group_admin_join_request","score":1,"resource":{"target":$group}},
            {"id":"n2","ts":"2026-12-14T10:00:00+0000","actor":"u3","verb":"group_admin_join_request","score":1,"resource":{"target":$group}}],
            "users":{"u2":{"type":"user","id":"u2","name":"Dr Bo Kim"},"u3":{"type":"user","id":"u3","name":"Dr Cy Ray"}}}}""")
        // For the path without the page query: an empty list for loads other than page 1.
        backend.answer("/api/profile/feeds/group/g1/updates", """{"success":true,"response":{"entries":[],"users":{}}}""")
        // Approval posts to the group's accept path.
        backend.answer("POST /api/groups/g1/accept", """{"success":true}""")
        openGroup()
        compose.onNodeWithText("UPDATES").performClick()
        waitFor { compose.onAllNodesWithText("Dr Cy Ray").fetchSemanticsNodes().isNotEmpty() }

        // Taps the second requester's card, not the first.
        compose.onNodeWithText("Dr Cy Ray").performClick()
        waitFor { compose.onAllNodesWithText("APPROVE").fetchSemanticsNodes().isNotEmpty() }
        // One dialog, the tapped card's: approving it answers Dr Cy Ray's request alone
        assertEquals(1, compose.onAllNodesWithText("APPROVE").fetchSemanticsNodes().size)
        compose.onNodeWithText("APPROVE").performClick()
        waitFor { backend.sent("POST /api/groups/g1/accept").isNotEmpty() }

        val approved = backend.sent("POST /api/groups/g1/accept").single().body.readUtf8()
        // The accept body is JSON and must name u3, the tapped card's actor, not u2.
        assertTrue(approved, approved.contains("\"user_id\":\"u3\""))
    }

    @Test
    @Config(qualifiers = "h800dp") // tall enough that the updates tab shows both updates
    fun hidingAnUpdateHidesThatOneAndTheListSettles() {
        // Two updates, n1 about u2 and n2 about u3; the hide reply below is registered only for
        // n1.
        backend.answer("/api/profile/feeds/group/g1/updates?page=1", """{"success":true,"response":{"entries":[
            {"id":"n1","ts":"2026-12-14T09:00:00+0000","actor":"u2","verb":"connection_accepted","score":1,"resource":{"target":{"type":"user","id":"u2","name":"Dr Bo Kim"}}},
            {"id":"n2","ts":"2026-12-14T10:00:00+0000","actor":"u3","verb":"connection_accepted","score":1,"resource":{"target":{"type":"user","id":"u3","name":"Dr Cy Ray"}}}],
            "users":{"u2":{"type":"user","id":"u2","name":"Dr Bo Kim"},"u3":{"type":"user","id":"u3","name":"Dr Cy Ray"}}}}""")
        backend.answer("/api/profile/feeds/group/g1/updates", """{"success":true,"response":{"entries":[],"users":{}}}""")
        backend.answer("POST /api/profile/feeds/updates/visibility/n1", """{"success":true,"visible":false}""")
        openGroup()
        compose.onNodeWithText("UPDATES").performClick()
        waitFor { compose.onAllNodesWithText("Dr Cy Ray").fetchSemanticsNodes().isNotEmpty() }

        // A long press on the first update opens its menu.
        compose.onNodeWithText("Dr Bo Kim").performTouchInput { longClick() }
        waitFor { compose.onAllNodesWithText("Hide this update").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Hide this update").performClick()
        // The hide goes to n1's visibility path.
        waitFor { backend.sent("POST /api/profile/feeds/updates/visibility/n1").isNotEmpty() }

        compose.waitForIdle() // the cards no longer recompose each other without end
        // The hidden update shows a notice, while the other update stays listed.
        compose.onNodeWithText("This update is now hidden.").assertExists()
        compose.onNodeWithText("Dr Cy Ray").assertExists()
    }

    @Test
    @Config(qualifiers = "h800dp") // tall enough that the list shows its third row, the member
    fun theAboutTabListsTheMembersUnderTheDescriptionAndTheirCount() {
        // One member on page 1.
        backend.answer("/api/profile/feeds/group/g1/members?page=1", """{"page":1,"pages":1,"total":1,"results":[
            {"id":"u7","type":"user","name":"Dr Eva Moss","job_title":"Cardiologist","connection_status":"connected"}]}""")
        // Other member loads get page 2 of 1 with no results, so paging ends.
        backend.answer("/api/profile/feeds/group/g1/members", """{"page":2,"pages":1,"total":1,"results":[]}""")
        openGroup()
        waitFor { compose.onAllNodesWithText("Dr Eva Moss").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Dr Eva Moss").assertExists()
        compose.onNodeWithText("Cardiologist").assertExists()
        // The count follows total and reads in the singular for one.
        compose.onNodeWithText("1 member").assertExists()
        compose.onNodeWithText("Cardiology cases").assertExists()
        // With substring true, any node containing the text matches, so no offline message shows
        // in any form.
        assertEquals(0, compose.onAllNodesWithText("No internet", substring = true).fetchSemanticsNodes().size)
    }
}
