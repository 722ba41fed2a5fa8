/*
 * Publishes a case as a newly signed-up user, then opens the root screen's search tab and follows
 * its My published posts row. The row appears only after the tab has loaded, so the test polls for
 * it. Clicking the row starts an Intent, which the test takes with users.next, checks is for
 * CreateCaseListActivity and opens by hand. That list also loads later, so the test waits for the
 * published title before asserting.
 */
package net.fenratix.android.search

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.StandInUsers
import net.fenratix.android.createCaseWithPhoto
import net.fenratix.android.createcase.list.CreateCaseListActivity
import net.fenratix.android.testing.StandIn
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The search tab against the stand-in (stubs/server): its "My published posts" row leads to the user's own posts. */
@RunWith(RobolectricTestRunner::class)
class SearchOwnPostsOnStandInTest {

    @get:Rule val standIn = StandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Declared after compose, since Kotlin initializes properties in order and this rule is built
     * from it.
     */
    @get:Rule val users = StandInUsers(compose)

    @Test
    fun afterPublishingTheSearchTabOpensTheOwnPosts() {
        users.signUpAs("ann.lee@uni.example", "Ann Lee")
        users.signInAs("ann.lee@uni.example")
        createCaseWithPhoto(compose, "Chest pain at rest", "A 54-year-old with chest pain at rest.")

        val root = users.open(RootNavigationActivity::class.java, null)
        root.findViewById<View>(R.id.root_navigation_tab_search).performClick()
        waitFor { users.rowWithText(root, "My published posts") != null }
        val row = users.rowWithText(root, "My published posts")
        // The message lists the pager's texts, to show which rows appeared if this one did not.
        assertTrue(shownTexts(root.findViewById(R.id.search_view_pager)).toString(), row != null)
        row!!.performClick()

        val ownPosts = users.next(root)
        // Robolectric records the started Intent but does not start it, so only the class is
        // checked here and the next line opens the screen.
        assertEquals(CreateCaseListActivity::class.java.name, ownPosts.component!!.className)
        val list = users.open(CreateCaseListActivity::class.java, ownPosts).findViewById<RecyclerView>(R.id.rvCreateCaseList)
        waitFor { shownTexts(list).contains("Chest pain at rest") }
        assertTrue(shownTexts(list).toString(), shownTexts(list).contains("Chest pain at rest"))
    }
}
