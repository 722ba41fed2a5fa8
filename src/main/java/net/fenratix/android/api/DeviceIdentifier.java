/*
 * Returns one random UUID text per installation. The first call reads it from private
 * SharedPreferences or, if none is stored, generates and saves one; later calls return the copy
 * held in the static field.
 */
package net.fenratix.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import net.fenratix.android.utils.App;

/**
 * A random id for this installation, made on first use and kept; third-party sign-in sends it as
 * the client token.
 */
public final class DeviceIdentifier {

    private static final String PREFERENCES_NAME = "net.fenratix.android.device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    private DeviceIdentifier() {
    }

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences prefs = App.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply writes in the background, and until it lands the static field already
                // answers every later call.
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }
}
