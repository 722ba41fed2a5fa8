/*
 * Sends the "Signup"/"Start" event to the analytics tracker, with null as the last argument.
 */
package analytics

import net.fenratix.android.analytics.api.AnalyticsTracker

/**
 * Analytics of the sign-up flow.
 */
object SignupTracking {

    /**
     * The user has started signing up.
     */
    @JvmStatic
    fun trackStart() {
        AnalyticsTracker.trackEvent("Signup", "Start", null)
    }
}
