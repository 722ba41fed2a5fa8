/*
 * Static calls for the newer screens. They pass screen views and events on to AnalyticsTracker,
 * and location to EventTracker's singleton. The trackEvent and logEvent overloads differ only in
 * which AnalyticsTracker method they reach: one taking a provider set, one taking a value, or one
 * taking both.
 */
package net.fenratix.android.analytics.api;

import android.app.Activity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.analytics.Provider2;
import net.fenratix.android.api.User;
import net.fenratix.android.utils.Logger;

/**
 * The analytics calls of the newer screens, on top of AnalyticsTracker and EventTracker.
 */
public final class Analytics {
    private Analytics() {
    }

    /**
     * Records that a screen was shown (Crashlytics breadcrumb and Firebase screen view).
     */
    public static void trackScreen(Activity activity, String screenName) {
        AnalyticsTracker.logScreen(activity, screenName);
    }

    /**
     * Makes the same call as trackScreen; both reach AnalyticsTracker.logScreen.
     */
    public static void logScreenView(Activity activity, String screenName) {
        AnalyticsTracker.logScreen(activity, screenName);
    }

    /**
     * Names the screen the user is on; the events that follow are reported on it.
     */
    public static void setCurrentScreen(Activity activity, String screenName) {
        AnalyticsTracker.sanitizeScreenName(activity, screenName);
    }

    /**
     * The provider set decides which trackers receive the event.
     */
    public static void trackEvent(String category, String action, String label, EnumSet<Provider2> targets) {
        AnalyticsTracker.trackEventWithTargets(category, action, label, targets);
    }

    /**
     * @param value what the event applies to, e.g. the screen it came from
     */
    public static void trackEvent(String category, String action, String label, String value) {
        AnalyticsTracker.trackEventWithValue(category, action, label, value);
    }

    /**
     * Carries both a value and an explicit provider set.
     */
    public static void logEvent(String category, String action, String label, String value,
                                EnumSet<Provider2> targets) {
        AnalyticsTracker.trackEventToTargets(category, action, label, value, targets);
    }

    /**
     * The user's analytics properties (type, seniority, specialties, ...).
     */
    public static Map<String, Object> getUserProperties(User user) {
        return Logger.toMap(AnalyticsTracker.buildUserProperties(user));
    }

    /**
     * Records where the user is (latitude and longitude as text, null when unknown) and the
     * network they are on.
     */
    public static void trackLocation(String latitude, String longitude, String ssid) {
        // All three keys are always put, so an unknown position still reaches the tracker as a
        // null value rather than a missing key.
        Map<String, Object> properties = new HashMap<>();
        properties.put("latitude", latitude);
        properties.put("longitude", longitude);
        properties.put("ssid", ssid);
        // Sent as a single "Location" event, with the map as its properties.
        EventTracker.getInstance().trackWithProperties("Location", properties);
    }
}
