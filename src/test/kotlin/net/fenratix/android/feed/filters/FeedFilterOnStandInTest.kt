/*
 * Runs the whole filter flow through the StandIn rule instead of canned answers. A user is signed
 * up and signed in, and two cases with photos are created under different specialties. Cardiology
 * is then picked on the student filter screen, and the test checks that only the matching case
 * stays in the feed. The feed activity is paused while the filter activity runs, receives its
 * result, and is resumed so that it reloads.
 */
package net.fenratix.android.feed.filters

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.StandInUsers
import net.fenratix.android.createCaseWithPhoto
import net.fenratix.android.testing.StandIn
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The feed's filter against the stand-in (stubs/server): a specialty chosen there leaves only its cases in the feed. */
@RunWith(RobolectricTestRunner::class)
class FeedFilterOnStandInTest {

    @get:Rule val standIn = StandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * StandInUsers is built on the compose rule, so that rule is declared before it.
     */
    @get:Rule val users = StandInUsers(compose)

    @Test
    fun choosingCardiologyLeavesOnlyTheCardiologyCase() {
        // The account is created first and then signed in, so the cases below belong to it.
        users.signUpAs("ann.lee@uni.example", "Ann Lee")
        users.signInAs("ann.lee@uni.example")
        // The last argument sets each case's specialty id. The cardiology case should survive the
        // filter and the dermatology case should not.
        createCaseWithPhoto(compose, "Chest pain at rest", "A 54-year-old with chest pain at rest.", "medicine.cardiology")
        createCaseWithPhoto(compose, "Rash on the forearm", "An itchy rash for a week.", "medicine.dermatology")

        val controller = Robolectric.buildActivity(RootNavigationActivity::class.java).setup()
        val feed = controller.get()
        val list = feed.findViewById<RecyclerView>(R.id.feed_listview)
        // Both cases must be in the unfiltered feed, or the later absence of one would prove
        // nothing.
        waitFor { shownTexts(list).containsAll(listOf("Chest pain at rest", "Rash on the forearm")) }

        feed.findViewById<Toolbar>(R.id.tbMainFeed).menu.performIdentifierAction(R.id.action_filter, 0)
        val filterIntent = shadowOf(feed.application).nextStartedActivity
        // Here the filter action opens StudentFeedFilterActivity, not FeedFilterActivity.
        assertEquals(StudentFeedFilterActivity::class.java.name, filterIntent.component!!.className)
        controller.pause()
        // "Refine filters" lists the specialties under their fields: Cardiology is ticked, then back twice.
        val filters = Robolectric.buildActivity(StudentFeedFilterActivity::class.java, filterIntent).setup().get()
        val rows = filters.findViewById<RecyclerView>(R.id.feed_filters_list)
        // click_to_advance switches the list into refine mode.
        filters.findViewById<View>(R.id.click_to_advance).performClick()
        shownTexts(rows)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.row_title).text.toString() == "Cardiology" }.performClick()
        // Two backs are needed: the first only leaves refine mode and the second finishes the
        // screen with its result.
        filters.onBackPressedDispatcher.onBackPressed()
        filters.onBackPressedDispatcher.onBackPressed()
        // The filter screen's result code and intent are handed to the feed as the answer to
        // filterIntent.
        shadowOf(feed).receiveResult(filterIntent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
        controller.resume()

        // The wait ends only once the dermatology case is gone and the cardiology case remains.
        // The assertion repeats the check with the shown texts in its message.
        waitFor { shownTexts(list).let { "Chest pain at rest" in it && "Rash on the forearm" !in it } }
        val shown = shownTexts(list)
        assertTrue(shown.toString(), "Chest pain at rest" in shown && "Rash on the forearm" !in shown)
    }
}
