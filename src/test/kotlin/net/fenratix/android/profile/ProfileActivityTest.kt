/*
 * Robolectric tests of the user profile screen against a TestBackend rule. They cover loading
 * another user, the contact info, the result handed back when the screen was opened for one, the
 * invite path from a case card's share button, and reloading cases after a failed load. Each test
 * signs in and registers its replies before building the activity, since setup starts the loads.
 * It then waits for the loaded text and checks both the screen and the recorded requests. The user
 * helper reads JSON with the app's Gson for sign-in users and for result extras alike.
 */
package net.fenratix.android.profile

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.invitetotarget.InviteToTargetActivity
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    @get:Rule
    val backend = TestBackend()

    /**
     * Parses with the app's own Gson, so users and result extras are read the way the app reads
     * them.
     */
    private fun user(json: String): User = BaseRepository.getGson().fromJson(json, User::class.java)

    @Test
    fun anotherUsersProfileShowsTheNameFromTheServer() {
        backend.signIn(user("""{"id":"me","type":"user","name":"Me Myself","verification_status":"verified"}"""))
        // The feed for u42 carries the name the test waits for.
        backend.answer("/api/profile/feeds/user/u42", """{"success":true,"response":{
            "target":{"id":"u42","type":"user","name":"Dr Ada Byron","job_title":"Surgeon"},
            "connection_status":"not connected","connection_count":3,"follower_count":1,"following_count":2}}""")

        // As a case card starts it: ProfileActivity.createIntent(userId, context)
        val intent = ProfileActivity.createIntent("u42", org.robolectric.RuntimeEnvironment.getApplication())
        // setup() runs create, start and resume, which starts the load.
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val name = activity.findViewById<TextView>(R.id.profile_user_name_textview)
        waitFor { name.text.toString() == "Dr Ada Byron" }

        // Exactly one GET of the feed, so the profile is not fetched twice.
        assertEquals(1, backend.sent("GET /api/profile/feeds/user/u42").size)
        assertEquals("Dr Ada Byron", name.text.toString())
    }

    @Test
    fun theInfoTabShowsTheUsersWebsiteInTheWebsiteField() {
        backend.signIn(user("""{"id":"me","type":"user","name":"Me Myself","verification_status":"verified"}"""))
        // The contact has both a phone and a mobile, so the phone field must show the phone one.
        backend.answer("/api/profile/feeds/user/u42", """{"success":true,"response":{
            "target":{"id":"u42","type":"user","name":"Dr Ada Byron","contact":{"email":"ada@example.org",
            "phone":"555 0100","mobile":"555 0199","website":"ada.example.org"}},"connection_status":"connected"}}""")

        val activity = Robolectric.buildActivity(ProfileActivity::class.java,
            ProfileActivity.createIntent("u42", RuntimeEnvironment.getApplication())).setup().get()
        val website = activity.findViewById<TextView>(R.id.profile_contact_website)
        // Waits until the website field is filled from the reply.
        waitFor { website.text.isNotEmpty() }

        assertEquals("ada.example.org", website.text.toString())
        assertEquals("555 0100", activity.findViewById<TextView>(R.id.profile_contact_phone).text.toString())
    }

    @Test
    fun openedForAResultBackReturnsTheLoadedUser() {
        backend.signIn(user("""{"id":"me","type":"user","name":"Me Myself","verification_status":"verified"}"""))
        // follows_target true is what the result's boolean extra must carry.
        backend.answer("/api/profile/feeds/user/u42", """{"success":true,"response":{
            "target":{"id":"u42","type":"user","name":"Dr Ada Byron"},"connection_status":"connected","follows_target":true}}""")

        // As search starts it: ProfileActivity.createIntentForResult(userId, activity)
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).create().get()
        // The caller is a plain created Activity, enough for createIntentForResult to build its
        // intent.
        val activity = Robolectric.buildActivity(ProfileActivity::class.java,
            ProfileActivity.createIntentForResult("u42", caller)).setup().get()
        val name = activity.findViewById<TextView>(R.id.profile_user_name_textview)
        waitFor { name.text.toString() == "Dr Ada Byron" }
        // Back goes through the dispatcher as a system back would, so any callback the screen
        // registered there runs.
        activity.onBackPressedDispatcher.onBackPressed()

        assertTrue(activity.isFinishing)
        // The result holds the loaded user as JSON plus the follow flag; the flag defaults to
        // false when read, so true proves the screen set it.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("Dr Ada Byron", user(result.getStringExtra("user_profile_json")!!).getDisplayName())
        assertTrue(result.getBooleanExtra("user_profile_follows_target", false))
    }

    @Test
    fun openedForAResultAndRecreatedBackStillReturnsTheLoadedUser() {
        backend.signIn(user("""{"id":"me","type":"user","name":"Me Myself","verification_status":"verified"}"""))
        backend.answer("/api/profile/feeds/user/u42", """{"success":true,"response":{
            "target":{"id":"u42","type":"user","name":"Dr Ada Byron"},"connection_status":"connected"}}""")
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).create().get()
        // The controller is kept so the test can recreate the activity.
        val screen = Robolectric.buildActivity(ProfileActivity::class.java,
            ProfileActivity.createIntentForResult("u42", caller)).setup()

        // The screen turns, then the user goes back
        screen.recreate()
        // recreate() builds a new instance, so the activity and its views are looked up only after
        // it.
        val activity = screen.get()
        val name = activity.findViewById<TextView>(R.id.profile_user_name_textview)
        waitFor { name.text.toString() == "Dr Ada Byron" }
        activity.onBackPressedDispatcher.onBackPressed()

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result still holds the user after recreation.
        assertEquals("Dr Ada Byron", user(shadowOf(activity).resultIntent.getStringExtra("user_profile_json")!!).getDisplayName())
    }

    @Test
    fun invitingFromTheCardOfAnOwnInviteOnlyCaseOpensTheCasesInviteScreen() {
        backend.signIn(user("""{"id":"me","type":"user","name":"Me Myself","verification_status":"verified","needs_setup":false}"""))
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[]}}""")
        // blockingFirst waits for the categories to load, so they exist before any screen needs
        // them.
        CategoryRepository.downloadCategories(RuntimeEnvironment.getApplication()).blockingFirst()
        backend.answer("/api/profile/feeds/user/me", """{"success":true,"response":{"target":{"id":"me","type":"user","name":"Me Myself"}}}""")
        // An empty page, reused for the published and draft lists.
        val noCases = """{"success":true,"response":{"page":1,"pages":1,"total":0,"entries":[]}}"""
        backend.answer("/api/profile/feeds/my-cases/published", noCases)
        backend.answer("/api/profile/feeds/my-cases/drafts", noCases)
        // One followed case created by this user, invite-only and shareable.
        backend.answer("/api/profile/feeds/user/me/cases/following", """{"success":true,"response":{"page":1,"pages":1,"total":1,
            "entries":[{"target":{"type":"case","id":"c5","title":"Lesion on the scalp","created_by":"me","visibility":"invite",
            "can_share":true}}]}}""")

        // The profile tab on the user's cases, the followed ones open, as RootNavigationActivity shows it
        val intent = Intent(RuntimeEnvironment.getApplication(), RootNavigationActivity::class.java).putExtra("destination", "profile - cases")
        // The destination extra opens the root screen on the profile's cases.
        val activity = Robolectric.buildActivity(RootNavigationActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.profile_recycler_view)
        waitFor { shownTexts(list).contains("Lesion on the scalp") }

        // findViewById on the list returns the first share button, the only card's.
        list.findViewById<View>(R.id.btn_share).performClick()
        var chooser: Intent? = null
        // The share opens a chooser through the application, which the test takes from its started
        // activities.
        waitFor { chooser = shadowOf(activity.application).nextStartedActivity; chooser != null }
        // The chooser's only initial intent must be the invite screen.
        val invite = chooser!!.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(InviteToTargetActivity::class.java.name, invite.component!!.className)
        // Building it through setup starts its load of the case.
        Robolectric.buildActivity(InviteToTargetActivity::class.java, invite).setup()
        waitFor { backend.sent("GET /api/profile/cases/c5").isNotEmpty() }

        // Exactly one fetch of the case.
        assertEquals(1, backend.sent("GET /api/profile/cases/c5").size)
    }

    @Test
    fun anotherUsersCasesLoadWhenTheProfileIsShownAgainAfterAFailedLoad() {
        backend.signIn(user("""{"id":"me","type":"user","name":"Me Myself","verification_status":"verified"}"""))
        backend.answer("/api/profile/feeds/user/u42", """{"success":true,"response":{
            "target":{"id":"u42","type":"user","name":"Dr Ada Byron"},"connection_status":"connected"}}""")
        // The cases feed fails with a 500, so the first load errors.
        backend.answer("/api/profile/feeds/user/u42/cases", "{}", 500)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java,
            ProfileActivity.createIntent("u42", RuntimeEnvironment.getApplication())).setup()
        val banner = screen.get().findViewById<TextView>(R.id.custom_server_banner_message)
        // The banner being filled shows the failure.
        waitFor { banner.text.isNotEmpty() }
        assertEquals(1, backend.sent("/api/profile/feeds/user/u42/cases").size)

        // The server answers again; the user comes back to the profile
        backend.answer("/api/profile/feeds/user/u42/cases?page=1", """{"success":true,"response":{"page":1,"pages":1,"users":{},
            "entries":[{"target":{"id":"p1","type":"case","title":"Odd rash","created_as":"case","status":"published"}}]}}""")
        // The new page-1 reply carries a case; the path without the page query is an empty list
        // for other loads.
        backend.answer("/api/profile/feeds/user/u42/cases", """{"success":true,"response":{"users":{},"entries":[]}}""")
        // Pause then resume is the user coming back, after which the cases load again.
        screen.pause().resume()
        val list = screen.get().findViewById<RecyclerView>(R.id.profile_recycler_view)
        waitFor { shownTexts(list).contains("Odd rash") }

        // The shown texts serve as the failure message.
        assertTrue(shownTexts(list).toString(), shownTexts(list).contains("Odd rash"))
    }
}
