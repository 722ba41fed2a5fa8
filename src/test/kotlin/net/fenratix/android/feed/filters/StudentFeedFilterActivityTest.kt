/*
 * Tests that StudentFeedFilterActivity returns the specialty ticked in refine mode when the user
 * backs out. The categories answer is downloaded first, because the screen builds its rows from
 * the stored specialties. The activity starts with an empty filter_json_keys object, a child row
 * is clicked, and two backs finish it with the choice in the result intent.
 */
package net.fenratix.android.feed.filters

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import net.fenratix.android.R
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.testing.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StudentFeedFilterActivityTest {

    @get:Rule
    val backend = TestBackend()

    @Test
    fun backReturnsTheChosenSpecialty() {
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[{"id":"medicine","label":"Medicine",
            "children":[{"id":"medicine.cardiology","label":"Cardiology"},{"id":"medicine.nephrology","label":"Nephrology"}]}]}}""")
        // blockingFirst makes sure the specialties are stored before the activity is built.
        CategoryRepository.downloadCategories(ApplicationProvider.getApplicationContext()).blockingFirst()
        // The screen reads the current filter from filter_json_keys, here an empty object meaning
        // nothing is chosen yet, and answers under the same key.
        val intent = Intent(ApplicationProvider.getApplicationContext(), StudentFeedFilterActivity::class.java)
            .putExtra("filter_json_keys", "{}")
        val activity = Robolectric.buildActivity(StudentFeedFilterActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.feed_filters_list)

        // "Refine filters" lists the specialties under their field
        activity.findViewById<View>(R.id.click_to_advance).performClick()
        shownTexts(list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.row_title).text.toString() == "Nephrology" }.performClick()
        // The field row shows its label with chosen children over all children: one of two picked
        // gives Medicine (1/2).
        assertTrue(shownTexts(list).toString(), shownTexts(list).contains("Medicine (1/2)"))

        // back leaves refine mode, then the screen
        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()

        // RESULT_OK together with the chosen id mapped to true is what the feed turns into its
        // filters part.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("""{"medicine.nephrology":true}""", shadowOf(activity).resultIntent.getStringExtra("filter_json_keys"))
    }
}
