/*
 * Exposes static helpers inherited from LocationUtils under other names. The private constructor
 * means the class is only ever used statically.
 */
package net.fenratix.android.utils;

import android.content.Context;

/**
 * The device's location and network for analytics (see LocationUtils).
 */
public final class LocationHelper extends LocationUtils {
    private LocationHelper() {
    }

    /**
     * The SSID of the Wi-Fi network the device is on, which analytics uses to tell sessions apart.
     */
    public static String getSessionId() {
        // Returns exactly what the inherited getWifiSsid returns.
        return getWifiSsid();
    }

    public static void requestLocation(Context context, LocationCallback callback) {
        requestLastLocation(context, callback);
    }
}
