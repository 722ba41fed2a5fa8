/*
 * Holds only extra-key constants; the private constructor keeps the class from being instantiated.
 */
package net.fenratix.android.notifications;

/**
 * Intent extras that route the app to a screen when it is opened from a notification or another
 * screen.
 */
public final class NotificationExtras {

    /**
     * The screen to open, e.g. "profile - cases"; read by RootNavigationActivity.
     */
    public static final String KEY_DESTINATION = "destination";

    private NotificationExtras() {
    }
}
