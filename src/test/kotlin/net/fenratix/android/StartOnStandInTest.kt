package net.fenratix.android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import net.fenratix.android.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The program's start against the stand-in of its servers (stubs/server), through the real screens: from the
 * launcher two new users sign up and sign in; one creates a case with a photo, the other finds it in the feed,
 * comments on it and sends the first a chat message; the first sees the comment, the counts and the message.
 */
@RunWith(RobolectricTestRunner::class)
class StartOnStandInTest {

    @get:Rule val standIn = StandIn()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The users rule takes the compose rule so it can type into the Compose sign-up fields, and it
     * signs out after the test.
     */
    @get:Rule val users = StandInUsers(compose)

    @Test
    fun twoUsersShareACaseACommentAndAChat() {
        users.signUpAs("ann.lee@uni.example", "Ann Lee")
        users.signUpAs("bo.ray@uni.example", "Bo Ray")

        // Ann's User returned by the sign-in is kept, because Bo later needs it as the recipient
        // of the chat message.
        val ann = users.signInAs("ann.lee@uni.example")
        assertEquals("Ann Lee", ann.getDisplayName())
        createCaseWithPhoto(compose, "Chest pain at rest", "A 54-year-old with chest pain at rest.", "medicine.cardiology")

        users.signInAs("bo.ray@uni.example")
        // The case details screen Bo opened from the feed is kept and checked again later, once
        // Ann is signed in.
        val details = seeInFeed("Chest pain at rest")
        commentOn(details, "Consider an ECG first")
        sendChatMessage(ann, "Theatre at nine")

        users.signInAs("ann.lee@uni.example")
        seeCommentAndCounts(details, "Consider an ECG first", "Bo Ray", 1)
        // Ann's chat list fetches her inbox from the server and then listens to it, which shows
        // the message Bo sent while she was signed out.
        seeInChatList("Theatre at nine")
    }
}
