package net.fenratix.android.utils

import android.app.Service
import android.content.Intent
import android.os.Process
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app as the tests run it (robolectric.properties names it). Android hands a bound service's binder
 * to its client; Robolectric hands none unless told which. Firebase's session service is bound here to the
 * real service, as Android would bind it: without a binder its client fails on a background thread, and
 * Crashlytics then ends the process.
 */
class TestApp : App() {

    override fun onCreate() {
        @Suppress("UNCHECKED_CAST")
        val sessions = Class.forName("com.google.firebase.sessions.SessionLifecycleService") as Class<Service>
        val intent = Intent(this, sessions).setAction(Process.myPid().toString()).setPackage(packageName)
        val service = Robolectric.buildService(sessions, intent).create().get()
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
        super.onCreate()
    }
}
