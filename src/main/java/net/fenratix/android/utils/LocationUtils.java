/*
 * Wraps two device lookups: the fused provider's last known location, returned through a callback,
 * and the SSID of the connected Wi-Fi network.
 */
package net.fenratix.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class LocationUtils {

    public interface LocationCallback {
        void onLocationFailed();
        void onLocationReceived(Location location);
    }

    /**
     * The caller must hold a location permission; the lint check is suppressed, and without the
     * permission the call throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public static void requestLastLocation(Context context, final LocationCallback callback) {
        FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        // Success can still deliver null when no location is cached, so onLocationReceived must
        // accept null.
        locationProviderClient.getLastLocation().addOnSuccessListener(callback::onLocationReceived);
        locationProviderClient.getLastLocation().addOnFailureListener(e -> callback.onLocationFailed());
    }

    public static String getWifiSsid() {
        String result = "";
        WifiManager wifiManager = (WifiManager)App.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null) {
            // The result is an empty string when there is no WifiManager; otherwise it is the
            // platform's SSID, which is usually wrapped in double quotes.
            result = wifiManager.getConnectionInfo().getSSID();
        }
        return result;
    }
}
