package net.fenratix.android

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import net.fenratix.android.api.User
import net.fenratix.android.api.UserSession
import net.fenratix.android.chat.ChatService
import net.fenratix.android.chat.conversation.ConversationActivity
import net.fenratix.android.chat.list.ChatListActivity
import net.fenratix.android.chat.model.Participant
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import net.fenratix.android.utils.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.UUID

/*
 * The chat of the journey on the stand-in server: the caller points App.pubnubOrigin at it (host:port) and
 * signs in the user who acts before each call. Both users are on this one app, one after the other, as on a shared device: the PubNub client
 * (the installation's) stays, the signed-in user changes, and each user's chat service listens to that
 * user's own inbox channel.
 */

/** Android makes the bound chat service and hands its binder to the screen; Robolectric does as told. */
private fun chatService(): ServiceController<ChatService> {
    val app = ApplicationProvider.getApplicationContext<App>()
    val service = Robolectric.buildService(ChatService::class.java).create()
    val bind = Intent(app, ChatService::class.java)
    // Robolectric only connects a bindService call for this intent to the binder registered here;
    // without it the screen would never be handed the service.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, service.get().onBind(bind))
    return service
}

/**
 * As the signed-in user: opens the chat [chatId] with [to] in the conversation screen, as the chat list
 * opens a chat, types [text] and sends it; returns once the server took it for every inbox of the chat.
 */
fun sendChatMessage(to: User, text: String, chatId: UUID = UUID.randomUUID()): ConversationActivity {
    val app = ApplicationProvider.getApplicationContext<App>()
    val me = UserSession.current(app)
    chatService()
    // As a started chat names its participants (CreateChatPresenter).
    val participant = Participant(to).copy(inbox = "inbox-${to.id}")
    // A recipient with no name opens the chat with an empty title rather than failing.
    val intent = ConversationActivity.createIntent(chatId, to.name ?: "", me, listOf(participant), app)
    val conversation = Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get()
    val field = conversation.findViewById<EditText>(R.id.etConversationMessage)
    field.setText(text)
    conversation.findViewById<View>(R.id.btnConversationSend).performClick()
    // The field is emptied and enabled again only once the send went through; a refused message
    // stays in the field, so the wait ends on success alone.
    waitFor { field.isEnabled && field.text.isEmpty() }
    // Reached even when waitFor gives up, so a send that never finished fails here with a readable
    // message.
    assertEquals("the message was not sent", "", field.text.toString())
    return conversation
}

/**
 * As the signed-in user: opens the chat list, whose chat service fetches the user's inbox from the server
 * and then listens to it, and waits until [text] shows in it; returns the screen, which goes on listening.
 */
fun seeInChatList(text: String): ChatListActivity {
    val app = ApplicationProvider.getApplicationContext<App>()
    val service = chatService()
    val list = Robolectric.buildActivity(ChatListActivity::class.java).setup().get()
    // Android runs the service the screen started.
    service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
    val rows = list.findViewById<RecyclerView>(R.id.rvChatList)
    waitFor { text in shownTexts(rows) }
    // The failure message lists every text the list shows, to tell a missing row from a wrong one.
    assertTrue(shownTexts(rows).toString(), text in shownTexts(rows))
    return list
}
