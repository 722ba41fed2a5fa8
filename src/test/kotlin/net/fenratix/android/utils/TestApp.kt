package net.fenratix.android.utils

import android.app.Service
import android.content.Intent
import android.os.Process
import net.fenratix.android.chat.ChatService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app as the tests run it (robolectric.properties names it). Android hands a bound service's binder
 * to its client; Robolectric hands none unless told which. Firebase's session service is bound here to the
 * real service, as Android would bind it: without a binder its client fails on a background thread, and
 * Crashlytics then ends the process. The chat service, which the home feed binds, is bound the same way.
 *
 * Crashlytics hands an uncaught exception on to the handler that was there before it and ends the process
 * when there was none, as on a device. The test JVM has none: one that prints the exception, as the JVM
 * does, keeps a failing background thread from ending the test run.
 */
class TestApp : App() {

    override fun onCreate() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.print("Exception in thread \"${thread.name}\" ")
                e.printStackTrace()
            }
        }
        @Suppress("UNCHECKED_CAST")
        val sessions = Class.forName("com.google.firebase.sessions.SessionLifecycleService") as Class<Service>
        val intent = Intent(this, sessions).setAction(Process.myPid().toString()).setPackage(packageName)
        val service = Robolectric.buildService(sessions, intent).create().get()
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
        super.onCreate()
        val chat = Intent(this, ChatService::class.java)
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(chat, chat.component,
            Robolectric.buildService(ChatService::class.java).create().get().onBind(chat))
    }
}
