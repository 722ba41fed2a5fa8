/*
 * Drives the push-message service under Robolectric and checks the notifications it posts: their
 * title and text, the channel each one lands in, and where a tap leads. push() creates a fresh
 * service, hands it one message built from key/value pairs and returns the single notification the
 * notification manager then holds. tap() signs a user in, loads categories and starts the root
 * screen with the intent wrapped in that notification's content PendingIntent. The tap tests then
 * follow the chain of started activities one hop at a time, so push must run before tap, and each
 * step reads the next started activity in order.
 */
package net.fenratix.android.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import app.keys.ExtraKeys
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.feed.ViewFeedEntryActivity
import net.fenratix.android.profile.ProfileActivity
import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.testing.FakeAndroidKeyStore
import net.fenratix.android.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MsFirebaseMessagingServiceTest {

    /**
     * The backend rule signs users in, gives canned answers to request paths and records the
     * requests the app sends; every test below relies on it.
     */
    @get:Rule
    val backend = TestBackend()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = context.getSystemService(NotificationManager::class.java)

    /** Shows a push as the service does when it arrives, and returns the notification. */
    private fun push(vararg data: Pair<String, String>): Notification {
        // Clears earlier notifications so that single() below sees only this push's notification;
        // with an earlier one still posted, single() would throw.
        manager.cancelAll()
        // A new service per push, built through its create lifecycle, so its onCreate work has run
        // before the message arrives.
        val service = Robolectric.buildService(MsFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("fcm@test").setData(data.toMap()).build())
        // single() fails the test when the service posts no notification or more than one.
        return shadowOf(manager).allNotifications.single()
    }

    /** Taps [notification] while signed in: the root screen opens with the notification's intent. */
    private fun tap(notification: Notification): RootNavigationActivity {
        // The user is parsed with the app's own Gson, so the JSON fields map as the app reads
        // them; needs_setup is false.
        backend.signIn(BaseRepository.getGson().fromJson(
            """{"type":"user","id":"u1","first_name":"Ann","last_name":"Lee","needs_setup":false}""", User::class.java))
        backend.answer("/api/categories", """{"success":true,"response":{"specialties":[]}}""")
        // blockingFirst waits until the category download, answered by the empty specialties list
        // above, has finished before the root screen starts.
        CategoryRepository.downloadCategories(context).blockingFirst()
        // savedIntent is the Intent inside the PendingIntent, which is what the system would start
        // when the notification is tapped.
        val opens = shadowOf(notification.contentIntent).savedIntent
        // setup() takes the activity through create, start and resume, so the root screen has
        // acted on the intent's extras by the time it is returned.
        return Robolectric.buildActivity(RootNavigationActivity::class.java, opens).setup().get()
    }

    @Before
    fun setUp() {
        FakeAndroidKeyStore.install()
    }

    @Test
    fun aPushIsShownAsANotificationThatOpensItsResource() {
        // This test builds its message inline rather than through push(), so no cancelAll runs
        // first; the notification list is read fresh from the manager below.
        val service = Robolectric.buildService(MsFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("fcm@test")
            .addData("mp_title", "New comment")
            .addData("mp_message", "Dr Bo Kim commented on your case")
            .addData("resource", "c7")
            .addData("screen_id", "resource")
            .build())

        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("New comment", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Dr Bo Kim commented on your case", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val opens = shadowOf(shown.contentIntent).savedIntent
        // The tap always targets RootNavigationActivity; the resource and screen id travel as
        // extras under the ExtraKeys keys, for the root screen to route on.
        assertEquals(RootNavigationActivity::class.java.name, opens.component!!.className)
        assertEquals("c7", opens.getStringExtra(ExtraKeys.resourceKey))
        assertEquals("resource", opens.getStringExtra(ExtraKeys.screenKey))
    }

    @Test
    fun pushesGoToChannelsTheAppMadeWhenItStarted() {
        // "importance" set to "high" selects the important-alerts channel; the second push has no
        // importance key and falls to the app-notifications channel, as the asserts below check.
        val important = push("mp_message" to "Your account needs attention", "importance" to "high")
        val usual = push("mp_message" to "Dr Bo Kim commented on your case")

        // Each notification's channelId must name a channel that already exists in the manager; a
        // missing one would return null and fail on its name.
        val importantChannel = manager.getNotificationChannel(important.channelId)
        assertEquals(context.getString(R.string.notification_channel_important_alerts), importantChannel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, importantChannel.importance)
        val usualChannel = manager.getNotificationChannel(usual.channelId)
        assertEquals(context.getString(R.string.notification_channel_app_notifications), usualChannel.name)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, usualChannel.importance)
    }

    @Test
    fun aTappedNotificationOpensTheCaseItNames() {
        // Here resource is a JSON object holding a target, rather than the bare id used in the
        // first test.
        val shown = push("mp_message" to "Dr Bo Kim commented on your case", "screen_id" to "resource",
            "resource" to """{"target":{"type":"case","id":"c7","title":"Rash on the forearm"}}""")

        val root = tap(shown)
        // nextStartedActivity pops started intents in order: first the feed-entry screen started
        // by the root screen.
        val entry = shadowOf(root.application).nextStartedActivity
        assertEquals(ViewFeedEntryActivity::class.java.name, entry.component!!.className)
        // Setting up the entry screen with its intent is what starts the case details screen
        // checked next.
        Robolectric.buildActivity(ViewFeedEntryActivity::class.java, entry).setup()

        val details = shadowOf(root.application).nextStartedActivity
        assertEquals(CaseDetailsActivity::class.java.name, details.component!!.className)
        // The case arrives as a parcelable BaseTarget under the extra key shown, and its id
        // matches the push's target id.
        assertEquals("c7", details.getParcelableExtra<BaseTarget>("net.fenratix.android.cases.CASE")!!.id)
    }

    @Test
    fun aTappedNotificationAboutAUserOpensTheirProfile() {
        // screen_id "user" with a user JSON as the resource routes the tap to the profile screen.
        val shown = push("mp_message" to "Dr Bo Kim wants to connect", "screen_id" to "user",
            "resource" to """{"type":"user","id":"u9","name":"Dr Bo Kim"}""")

        val profile = shadowOf(tap(shown).application).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        // The profile receives the user id from the resource JSON under the "user_key" extra.
        assertEquals("u9", profile.getStringExtra("user_key"))
    }
}
