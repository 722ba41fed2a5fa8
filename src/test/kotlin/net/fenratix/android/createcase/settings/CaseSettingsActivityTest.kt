/*
 * Tests the visibility choice on the case settings screen. Picking the entry at position 3 and
 * tapping Done returns the case with private visibility. For a published case with the upload flag
 * set, the case is stored on the server before the screen closes. chooseOnlyMe signs in, downloads
 * the categories, opens the screen with the case extras and does all the tapping. It returns the
 * activity for the tests to inspect.
 */
package net.fenratix.android.createcase.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.cases.models.Case
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.testing.TestBackend
import net.fenratix.android.feed.models.FeedTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class CaseSettingsActivityTest {

    @get:Rule val backend = TestBackend()

    /** Opens the settings of [case] with the two case extras the screen reads, picks "Only me" and taps Done. */
    private fun chooseOnlyMe(case: Case, uploadWhenDone: Boolean = false): CaseSettingsActivity {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        backend.signIn(BaseRepository.getGson().fromJson("""{"id":"u1","first_name":"Ann","specialty":["medicine"]}""", User::class.java))
        // A signed-in app has the category lists (seniority groups for "recommended for") from the server.
        backend.answer("/api/categories", """{"success":true,"response":{"accreditation":{},"seniority_groups":[{"id":"junior","label":"Junior"}],
            "specialties":[{"id":"medicine","label":"Medicine","children":[]}]}}""")
        // blockingFirst waits for the categories, so they are in place before the screen is built.
        CategoryRepository.downloadCategories(app).blockingFirst()
        // The same case is passed under both case keys, and the upload flag comes from the caller.
        val intent = Intent(app, CaseSettingsActivity::class.java)
            .putExtra("net.fenratix.android.CaseSettingsActivity.KeyOriginalCase", case)
            .putExtra("net.fenratix.android.cases.CASE", case)
            .putExtra("net.fenratix.android.CaseSettingsActivity.UploadWhenDone", uploadWhenDone)
        val activity = Robolectric.buildActivity(CaseSettingsActivity::class.java, intent).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.rvCaseSettingsVisibility)
        // A manual measure and a tall layout make the RecyclerView create its view holders.
        // Without them, findViewHolderForAdapterPosition(3) would return null and the non-null
        // assertion would fail.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // "Only me"
        activity.findViewById<Button>(R.id.btnCaseSettingsDone).performClick()
        // Idling runs Done's handling before the caller reads the result.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun choosingOnlyMeHandsTheCaseBackWithThatVisibility() {
        // The case starts public, so a private result can only come from the click.
        val activity = chooseOnlyMe(Case().apply { id = "c7"; title = "Odd rash"; visibility = CaseVisibility.PUBLIC.shortName })

        val result = shadowOf(activity)
        // RESULT_OK, together with the case extra, is what the caller reads back.
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val returned = result.resultIntent.getParcelableExtra<Case>("net.fenratix.android.cases.CASE")!!
        assertEquals(CaseVisibility.PRIVATE.shortName, returned.visibility)
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun aPublishedCaseIsSavedWithTheNewVisibilityBeforeClosing() {
        backend.answer("POST /api/profile/cases/store", """{"success":true,"response":{"id":"c7","title":"Odd rash","status":"published","visibility":"private"}}""")
        // A published status together with uploadWhenDone set to true makes the screen store the
        // case before it finishes.
        val case = Case().apply { id = "c7"; title = "Odd rash"; visibility = CaseVisibility.PUBLIC.shortName; status = FeedTarget.PublishingStatus.PUBLISHED }

        val activity = chooseOnlyMe(case, uploadWhenDone = true)
        // Finishing follows the store answer, so the test polls for it rather than asserting at
        // once.
        waitFor { activity.isFinishing }

        val body = backend.sent("POST /api/profile/cases/store").first().body.readUtf8()
        // The body must carry the new private visibility and the case id c7.
        assertTrue(body, body.contains("\"visibility\":\"private\"") && body.contains("\"c7\""))
        assertTrue(activity.isFinishing)
    }
}
