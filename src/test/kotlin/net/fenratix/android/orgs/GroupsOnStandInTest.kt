/*
 * Runs the groups and institutions screens against the server of the StandIn rule, with users
 * signed up and in through StandInUsers, which works on Compose screens and so takes the compose
 * rule. A feed's tabs are found among its fragments: the suggested tab is the
 * SuggestedGroupsFeedFrag and the own tab is the other one. Rows are read as shown texts, or found
 * by their text and climbed up to the RecyclerView child. One test joins a group from the
 * suggestions, sees it move to the own tab, leaves it from its details screen and then reopens the
 * details to read the server's new state.
 */
package net.fenratix.android.orgs

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.fenratix.android.R
import net.fenratix.android.StandInUsers
import net.fenratix.android.api.Typeable
import net.fenratix.android.orgs.details.GroupDetailsActivity
import net.fenratix.android.orgs.feed.GroupsFeedActivity
import net.fenratix.android.orgs.feed.InstitutionsFeedActivity
import net.fenratix.android.orgs.feed.suggested.SuggestedGroupsFeedFrag
import net.fenratix.android.testing.StandIn
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The groups and institutions screens against the stand-in of the servers (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class GroupsOnStandInTest {

    @get:Rule val standIn = StandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * StandInUsers is built from the compose rule declared just above it.
     */
    @get:Rule val users = StandInUsers(compose)

    /** Ann signs up (a member of City University Hospital, which she names) and signs in. */
    private fun signIn() {
        // Signs up and then signs in with the same email, so the later screens see a signed-in
        // member.
        users.signUpAs("ann.lee@uni.example", "Ann Lee")
        users.signInAs("ann.lee@uni.example")
    }

    /**
     * single() needs exactly one fragment on each side of the test, and requireView throws if that
     * fragment has no view yet.
     */
    private fun tab(feed: GroupsFeedActivity, suggested: Boolean): View =
        feed.supportFragmentManager.fragments.single { (it is SuggestedGroupsFeedFrag) == suggested }.requireView()

    /** The shown texts of the rows of the feed's own (suggested = false) or suggested tab. */
    private fun rows(feed: GroupsFeedActivity, suggested: Boolean): List<String> = shownTexts(tab(feed, suggested))

    /** The row of the tab that shows [name]. */
    private fun row(feed: GroupsFeedActivity, suggested: Boolean, name: String): View {
        val found = ArrayList<View>()
        tab(feed, suggested).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT)
        // Only a shown match counts, since the text may also sit in views that are not on screen;
        // first throws when there is none.
        var row = found.first { it.isShown }
        // Climbs until the parent is the RecyclerView, so the returned view is the whole row item,
        // which owns the row's buttons and its click.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    @Test
    fun ownAndSuggestedRowsShowTheirNames() {
        signIn()
        val institutions = users.open(InstitutionsFeedActivity::class.java, null)
        // The two tabs load separately; the wait lasts until each shows its expected name.
        waitFor { "Northfield Medical School" in rows(institutions, true) && "City University Hospital" in rows(institutions, false) }

        // Each assert's message is the tab's list of texts, so a failure shows what was on screen.
        assertTrue(rows(institutions, false).toString(), "City University Hospital" in rows(institutions, false))
        assertTrue(rows(institutions, true).toString(), "Northfield Medical School" in rows(institutions, true))
    }

    @Test
    fun aGroupJoinedFromTheSuggestionsCanBeLeft() {
        signIn()
        val groups = users.open(GroupsFeedActivity::class.java, null)
        // the own list loaded (empty) first: a group joined before it loads is not added to it
        waitFor { "Heart Club" in rows(groups, true) &&
            !tab(groups, false).findViewById<SwipeRefreshLayout>(R.id.groupFeedRefreshLayout).isRefreshing }
        // The primary button of the suggested row joins the group, as the next wait on the own tab
        // shows.
        row(groups, true, "Heart Club").findViewById<View>(R.id.btn_primary).performClick()
        waitFor { "Heart Club" in rows(groups, false) }
        // Tapping the own row starts the group's details; users.next gives the intent it started.
        row(groups, false, "Heart Club").performClick()
        val details = Robolectric.buildActivity(GroupDetailsActivity::class.java, users.next(groups)).setup()
        compose.onNodeWithText("Heart Club").assertExists() // the toolbar's title
        compose.onNodeWithContentDescription("Acme Menu").performClick()
        compose.onNodeWithText("Leave this group").performClick()
        waitFor { compose.onAllNodesWithText("Join").fetchSemanticsNodes().isNotEmpty() }
        // Tears the details screen down so it stops loading before the next one is opened.
        details.pause().stop().destroy()

        // The group as the stand-in now answers it: Ann is no member, and may join again.
        users.open(GroupDetailsActivity::class.java,
            GroupDetailsActivity.createIntentFromIds("g1", "Heart Club", Typeable.TargetType.GROUP, "Groups"))
        // The group was reopened from ids, so the Join button reflects what the server now answers
        // rather than state left in the earlier screen.
        waitFor { compose.onAllNodesWithText("Join").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Join").assertExists()
    }
}
