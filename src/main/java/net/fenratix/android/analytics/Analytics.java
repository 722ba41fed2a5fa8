/*
 * Static wrappers that turn app events into AnalyticsTracker calls, passing the category, action
 * and label through unchanged. The five-argument logEvent builds the provider set from two flags
 * before handing it on. The single-name form sends to the third-party set only.
 */
package net.fenratix.android.analytics;

import java.util.EnumSet;

import app.analytics.Provider2;

import net.fenratix.android.analytics.api.AnalyticsTracker;

/**
 * Short static calls for screen views and plain events, passed on to {@link AnalyticsTracker}.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * A screen was shown; there is no activity here, so it goes out as a "Screen" event with the
     * screen name as label.
     */
    public static void trackScreen(String screenName) {
        AnalyticsTracker.trackEvent("Screen", "View", screenName);
    }

    /**
     * The user started creating a case.
     */
    public static void trackCaseCreationStart() {
        AnalyticsTracker.trackEvent("Edit case", "Start new", null);
    }

    public static void trackEvent(String category, String action, String label) {
        AnalyticsTracker.trackEvent(category, action, label);
    }

    /**
     * Sends the event to the app's own tracker when firstParty is set and to the outside
     * providers when thirdParty is set.
     */
    public static void logEvent(String category, String action, String label, boolean firstParty, boolean thirdParty) {
        // The set starts empty, so with both flags false the event is still passed to
        // trackEventWithTargets, but with no providers. With both flags true it holds the union of
        // the two sets.
        EnumSet<Provider2> targets = EnumSet.noneOf(Provider2.class);
        if (firstParty) {
            targets.addAll(Provider2.FIRST_PARTY);
        }
        if (thirdParty) {
            targets.addAll(Provider2.THIRD_PARTY);
        }
        AnalyticsTracker.trackEventWithTargets(category, action, label, targets);
    }

    /**
     * An event known to the outside providers by its name alone, such as "fb_mobile_rate".
     */
    public static void logEvent(String eventName) {
        // The name goes out as the category, with no action or label.
        AnalyticsTracker.trackEventWithTargets(eventName, null, null, Provider2.THIRD_PARTY);
    }
}
