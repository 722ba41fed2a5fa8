/*
 * Receives each refreshed push token from Firebase Instance ID, hands it to the app-events logger
 * and ApiSession, then stores it under the key "fcm" in a private SharedPreferences file.
 * getSavedToken and clearToken read and remove that same key. The three steps run in order inside
 * one try block, so if an earlier step throws, the later ones are skipped and the exception is
 * only logged.
 */
package net.fenratix.android.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.fenratix.android.api.ApiSession;
import net.fenratix.android.utils.App;

public class MsFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Built when the class is first loaded, so App.getInstance() must already be set up by then;
     * for a package "a.b" the file name is "a.b.fcm".
     */
    public static final String prefsName = App.getInstance().getPackageName() + ".fcm";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        try {
            AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);

            ApiSession.updatePushToken(refreshedToken);
            // Runs only after the server update returns without throwing, so the stored token is
            // one that reached ApiSession.
            saveToken(getApplicationContext(), refreshedToken);
        } catch (Exception e) {
            Log.d("test", "onTokenRefresh error: " + e);
        }
    }


    private static void saveToken(Context context, String token) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fcm", token);
        // apply makes the value visible in memory at once and writes it to disk in the background.
        editor.apply();
    }


    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }


    /**
     * Returns the saved token.
     *
     * @return the token, or "" if one has not yet been saved.
     */
    public static String getSavedToken() {
        SharedPreferences prefs = getPrefs(App.getContext());
        return prefs.getString("fcm", "");
    }


    /**
     * Removes the saved token.
     */
    public static void clearToken() {
        SharedPreferences prefs = getPrefs(App.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("fcm");
        editor.apply();
    }


}
