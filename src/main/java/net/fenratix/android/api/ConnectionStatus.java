/*
 * Maps connection status strings to constants. fromName does a case-sensitive match against each
 * constant's string and returns NOT_CONNECTED for empty or unmatched input. toString returns that
 * same string, so fromName(s.toString()) gives back s.
 */
package net.fenratix.android.api;

import androidx.annotation.NonNull;

import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.StringUtils;

@ProguardKeep
public enum ConnectionStatus {
    CONFIRMED("connected"), SENT("sent"), RECEIVED("received"), NOT_CONNECTED("not connected");

    private String name;

    ConnectionStatus(String name) {
        this.name = name;
    }

    public static ConnectionStatus fromName(String name) {
        if (StringUtils.isEmpty(name)) {
            return NOT_CONNECTED;
        }

        for (ConnectionStatus connectionStatus : ConnectionStatus.values()) {
            if (connectionStatus.name.equals(name)) {
                return connectionStatus;

            }
        }

        return NOT_CONNECTED;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
