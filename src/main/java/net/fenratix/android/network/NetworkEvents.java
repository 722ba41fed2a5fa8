/*
 * Holds event payload classes only; the private constructor keeps it from being instantiated.
 */
package net.fenratix.android.network;

/**
 * Payloads of the network events on the app's event bus.
 */
final class NetworkEvents {

    private NetworkEvents() {
    }

    /**
     * Event 8: whether the current user follows a user changed.
     */
    static class UserUpdate {
        /**
         * Both fields are final, so a posted event cannot change afterwards.
         */
        private final String userId;
        private final boolean value;

        UserUpdate(String userId, boolean value) {
            this.userId = userId;
            this.value = value;
        }

        String getUserId() {
            return userId;
        }

        /**
         * True when the user is now followed.
         */
        boolean getValue() {
            return value;
        }
    }
}
