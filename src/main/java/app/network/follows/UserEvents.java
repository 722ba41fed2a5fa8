package app.network.follows;

import net.fenratix.android.api.ConnectionStatus;

/**
 * Payloads of the user events on the app's event bus.
 */
public final class UserEvents {

    private UserEvents() {
    }

    /**
     * Event 8: a connection request to the user got its reply, which carries the user's new
     * status.
     */
    public interface ConnectionChanged {
        String getUserId();

        ConnectionStatus getStatus();
    }
}
