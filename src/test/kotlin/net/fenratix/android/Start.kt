package net.fenratix.android

import android.app.Activity
import android.content.Intent
import net.fenratix.android.launch.verification.start.StartActivity
import net.fenratix.android.testing.StandIn
import net.fenratix.android.testing.shownTexts
import net.fenratix.android.testing.waitFor
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the program (README, "Start"): the stand-in of the app's servers, the app pointed at it, and the
 * launcher, StartActivity, under Robolectric. Prints the texts of the start screen it leads to.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @get:Rule val standIn = StandIn()

    @Test
    fun start() {
        println("The app's servers (stand-in): ${standIn.server.url()}")
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        var next: Intent? = null
        waitFor { shadowOf(start).nextStartedActivity?.also { next = it } != null }
        // If the launcher started nothing within the wait, the texts printed are the launcher's
        // own.
        val screen: Activity = if (next == null) start else
            Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<out Activity>, next).setup().get()
        // Waits until the screen shows some non-blank text, so the printout is not empty just
        // because loading had not finished.
        waitFor { shownTexts(screen.window.decorView).any { it.isNotBlank() } }
        println("The start screen (${screen.javaClass.simpleName}) shows:")
        shownTexts(screen.window.decorView).filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
