/*
 * Immutable pair of a screen id and a resource taken from a push. The screen id is returned as
 * given, possibly null, while the resource getter replaces null with an empty string.
 */
package net.fenratix.android.notifications.payload;

/**
 * What a push message points at: the id of the screen it opens and the resource shown there.
 * Either may be null when the push does not carry it.
 */
public class NotificationPayload {

    private final String screenId;
    private final String resource;

    public NotificationPayload(String screenId, String resource) {
        this.screenId = screenId;
        this.resource = resource;
    }

    public String getScreenId() {
        return screenId;
    }

    /**
     * Never null, so it can be printed into an analytics label; a push without a resource gives "".
     */
    public String getResource() {
        return resource != null ? resource : "";
    }
}
