/*
 * Forwards to the api Analytics class. trackScreen records a screen view, while setScreenName
 * names the current screen for the events that follow.
 */
package net.fenratix.android.analytics.api;

import android.app.Activity;

/**
 * Screen views of the feed screens (see Analytics).
 */
public final class ScreenTracker {
    private ScreenTracker() {
    }

    public static void trackScreen(Activity activity, String screenName) {
        Analytics.trackScreen(activity, screenName);
    }

    public static void setScreenName(Activity activity, String screenName) {
        Analytics.setCurrentScreen(activity, screenName);
    }
}
