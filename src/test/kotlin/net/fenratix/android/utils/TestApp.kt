/*
 * Prepares, in onCreate, what Robolectric lacks, in two groups around App.onCreate. First come a
 * default exception handler, a binder for Firebase's session service, a reset of Branch's static
 * state with the referrer check turned off, and the INTERNET grant. After super.onCreate come the
 * chat service's binder and the swap of Branch's network interface.
 */
package net.fenratix.android.utils

import android.Manifest
import android.app.Service
import android.content.Intent
import android.os.Process
import io.branch.referral.Branch
import net.fenratix.android.chat.ChatService
import net.fenratix.android.testing.BranchOnTestServer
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
 *
 * Branch, which the app starts for its share links, sends its calls to the test's server (BranchOnTestServer).
 */
class TestApp : App() {

    override fun onCreate() {
        // Installed only when no handler is set, so a handler that is already there keeps its
        // place.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.print("Exception in thread \"${thread.name}\" ")
                e.printStackTrace()
            }
        }
        @Suppress("UNCHECKED_CAST")
        val sessions = Class.forName("com.google.firebase.sessions.SessionLifecycleService") as Class<Service>
        val intent = Intent(this, sessions).setAction(Process.myPid().toString()).setPackage(packageName)
        // A real service instance built through Robolectric, so the binder handed out is whatever
        // its own onBind returns.
        val service = Robolectric.buildService(sessions, intent).create().get()
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
        // Branch keeps its instance and settings in static fields, and ShareReceiver the receiver of the last
        // share, which outlive the test before and its app: they start afresh with this app.
        Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        // Setting the static field to null drops the receiver kept from an earlier test's share.
        ShareReceiver::class.java.getDeclaredField("sharedReceiver").apply { isAccessible = true }.set(null, null)
        // Branch's install-referrer check links the Huawei, Samsung and Xiaomi referrer clients, which the app
        // does not ship: Android runs without them, the JVM's verifier fails on them. The tests skip the check.
        Branch.setPlayStoreReferrerCheckTimeout(0)
        // Android grants INTERNET, a normal permission, when the app is installed; Robolectric does not.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET)
        // By the time super.onCreate runs, the handler, the session binder, the reset Branch state
        // and the INTERNET grant are all in place.
        super.onCreate()
        val chat = Intent(this, ChatService::class.java)
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(chat, chat.component,
            Robolectric.buildService(ChatService::class.java).create().get().onBind(chat))
        // The safe call skips the swap when Branch gives no instance, and Branch then keeps its
        // own network interface.
        Branch.getInstance()?.setBranchRemoteInterface(BranchOnTestServer())
    }
}
