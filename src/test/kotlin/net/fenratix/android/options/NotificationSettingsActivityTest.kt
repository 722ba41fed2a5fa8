/*
 * Opens the notification settings screen against canned server replies and checks what toggling a
 * switch does. The change is posted to the server; if the server refuses it, a toast shows the
 * server's error and the switch returns to on. Each test loads one group holding one setting,
 * waits for the list to fill, lays the list out by hand so its rows exist, then clicks the switch
 * and waits for the POST.
 */
package net.fenratix.android.options

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import net.fenratix.android.testing.waitFor

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsActivityTest {

    @get:Rule
    val backend = TestBackend()

    @Test
    fun turningASettingOffSendsItToTheServer() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"type":"user","id":"me","name":"Ann Lee"}""", User::class.java))
        // One group with one setting; the waits below expect two adapter items for it.
        backend.answer("GET /api/profile/preferences/notifications", """{"success":true,"response":[{"label":"Cases",
            "settings":[{"id":"case_comments","label":"Comments on my cases","enabled":true}]}]}""")
        backend.answer("POST /api/profile/preferences/notifications", """{"success":true}""")

        // As the settings screen opens it: NotificationSettingsActivity.newIntent()
        val activity = Robolectric.buildActivity(NotificationSettingsActivity::class.java, NotificationSettingsActivity.newIntent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvNotificationSettings)
        // The list fills asynchronously; a list with no adapter yet counts as zero items.
        waitFor { (list.adapter?.itemCount ?: 0) == 2 }
        // Measuring and laying out at an exact 1080 by 2000 pixels makes the RecyclerView bind its
        // rows, without which findViewById below would not find the switch.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        val switch = list.findViewById<SwitchCompat>(R.id.notification_setting_switch)
        assertEquals("Comments on my cases", switch.text.toString())
        // The setting starts enabled, so this click turns it off.
        switch.performClick()
        waitFor { backend.sent("POST /api/profile/preferences/notifications").isNotEmpty() }

        val body = backend.sent("POST /api/profile/preferences/notifications").single().body.readUtf8()
        // The body holds only the changed setting, keyed by its id, with its new value false.
        assertEquals("""{"case_comments":false}""", body)
    }

    @Test
    fun aSettingTheServerRefusesSwitchesBack() {
        backend.signIn(BaseRepository.getGson().fromJson("""{"type":"user","id":"me","name":"Ann Lee"}""", User::class.java))
        backend.answer("GET /api/profile/preferences/notifications", """{"success":true,"response":[{"label":"Cases",
            "settings":[{"id":"case_comments","label":"Comments on my cases","enabled":true}]}]}""")
        // The server refuses with success false and an error message, which is the text the toast
        // must show.
        backend.answer("POST /api/profile/preferences/notifications", """{"success":false,"error":"Not now"}""")

        val activity = Robolectric.buildActivity(NotificationSettingsActivity::class.java, NotificationSettingsActivity.newIntent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvNotificationSettings)
        waitFor { (list.adapter?.itemCount ?: 0) == 2 }
        layOut(list)
        list.findViewById<SwitchCompat>(R.id.notification_setting_switch).performClick()
        // Waits for both the POST and the toast, since the toast only follows the reply.
        waitFor { backend.sent("POST /api/profile/preferences/notifications").isNotEmpty() && ShadowToast.getLatestToast() != null }

        assertEquals("Not now", ShadowToast.getTextOfLatestToast())
        // Lays the list out again so the row is rebound after the refusal; the switch must then
        // read checked again.
        layOut(list)
        assertTrue(list.findViewById<SwitchCompat>(R.id.notification_setting_switch).isChecked)
    }

    /**
     * Measures and lays out the list at a fixed exact size so its rows are bound, the same steps
     * the first test runs inline.
     */
    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
    }
}
