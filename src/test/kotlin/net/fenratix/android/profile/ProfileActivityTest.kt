package net.fenratix.android.profile

import android.widget.TextView
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.testing.TestBackend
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
class ProfileActivityTest {

    @get:Rule
    val backend = TestBackend()

    private fun user(json: String): User = BaseRepository.getGson().fromJson(json, User::class.java)

    @Test
    fun anotherUsersProfileShowsTheNameFromTheServer() {
        backend.signIn(user("""{"id":"me","type":"user","name":"Me Myself","verification_status":"verified"}"""))
        backend.answer("/api/profile/feeds/user/u42", """{"success":true,"response":{
            "target":{"id":"u42","type":"user","name":"Dr Ada Byron","job_title":"Surgeon"},
            "connection_status":"not connected","connection_count":3,"follower_count":1,"following_count":2}}""")

        // As a case card starts it: ProfileActivity.createIntent(userId, context)
        val intent = ProfileActivity.createIntent("u42", org.robolectric.RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val name = activity.findViewById<TextView>(R.id.profile_user_name_textview)
        waitFor { name.text.toString() == "Dr Ada Byron" }

        assertEquals(1, backend.sent("GET /api/profile/feeds/user/u42").size)
        assertEquals("Dr Ada Byron", name.text.toString())
    }

    @Test
    fun openedForAResultBackReturnsTheLoadedUser() {
        backend.signIn(user("""{"id":"me","type":"user","name":"Me Myself","verification_status":"verified"}"""))
        backend.answer("/api/profile/feeds/user/u42", """{"success":true,"response":{
            "target":{"id":"u42","type":"user","name":"Dr Ada Byron"},"connection_status":"connected","follows_target":true}}""")

        // As search starts it: ProfileActivity.createIntentForResult(userId, activity)
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).create().get()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java,
            ProfileActivity.createIntentForResult("u42", caller)).setup().get()
        val name = activity.findViewById<TextView>(R.id.profile_user_name_textview)
        waitFor { name.text.toString() == "Dr Ada Byron" }
        activity.onBackPressedDispatcher.onBackPressed()

        assertTrue(activity.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("Dr Ada Byron", user(result.getStringExtra("user_profile_json")!!).getDisplayName())
        assertTrue(result.getBooleanExtra("user_profile_follows_target", false))
    }
}
