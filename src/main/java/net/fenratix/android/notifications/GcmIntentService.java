/*
 * Receives push messages from the wakeful broadcast receiver and turns each one addressed to the
 * signed-in user into feed counter updates, an analytics event, and then an in-app banner or alert
 * or a system notification. onHandleIntent filters by message type and user id and passes the
 * extras to handleNotification. handleNotification builds a routing Bundle keyed by the
 * package-prefixed constants, and showNotification attaches that Bundle to a SignupActivity launch
 * intent. Each path that returns normally calls GcmBroadcastReceiver.completeWakefulIntent, so the
 * receiver's wake lock is released however the message is handled.
 */
package net.fenratix.android.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import net.fenratix.android.R;
import net.fenratix.android.analytics.Analytics;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.ApiCaller;
import net.fenratix.android.feed.FeedManager;
import net.fenratix.android.notifications.payload.NotificationPayload;
import net.fenratix.android.signup.SessionManager;
import net.fenratix.android.signup.SignupActivity;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Read once, when the class loads, from the App singleton, so App.getInstance() must already
     * be usable by then.
     */
    private static final String packageName = App.getInstance().getPackageName();

    /**
     * Keys for the routing extras given to the banner and the notification intent; the
     * package-name prefix keeps them apart from other extras on the same intent.
     */
    public static final String keyScreen = packageName + ".key_screen";
    public static final String keySection = packageName + ".key_section";
    public static final String keyResource = packageName + ".key_resource";
    public static final String analyticsName = packageName + ".analytics_name";
    public static final String pushNotificationId = packageName + ".push_notification_id";

    public GcmIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {

            // Only real data messages go further; other message types are acknowledged and
            // dropped.
            if (!GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }

            // The user id may arrive as a string or as an int. A numeric string is parsed as a
            // double and truncated, so "42.0" becomes "42". A string that will not parse is kept
            // as sent. A missing id leaves userId empty, and the message is then dropped.
            String userId = extras.getString("user_id");
            if (TextUtils.isEmpty(userId)) {
                int userIdInt = extras.getInt("user_id", -1);
                if (userIdInt != -1) {
                    userId = String.valueOf(userIdInt);
                }
            } else {
                try {
                    userId = String.valueOf((int) Double.parseDouble(userId));
                } catch (NumberFormatException nfe) {
                    AppLog.logError("Parsing id exception ", nfe);
                }
            }

            String currentUserId = SessionManager.getInstance().getUserId();
            // A push meant for another account, or received while no user matches, is ignored.
            if (!TextUtils.isEmpty(userId) && userId.equals(currentUserId)) {
                handleNotification(intent, extras);
            } else {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }

        } else {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void handleNotification(final Intent intent, Bundle extras) {

        // Counters are updated before the empty-alert check, so a silent push with no title or
        // body still refreshes the feed counters.
        updateCounters(extras.getString("activity"));

        String section = extras.getString("area");
        String screen = extras.getString("screen");
        String resource = extras.getString("resource");

        // screen_id falls back to screen, and section_id falls back to area.
        String screenId = extras.getString("screen_id", screen);
        String sectionId = extras.getString("section_id", section);

        Bundle informationExtras = new Bundle();
        // Empty values are left out of the Bundle entirely, so a receiver can test for a key's
        // presence instead of checking for empty strings.
        putIfNotEmpty(informationExtras, keyResource, resource);
        putIfNotEmpty(informationExtras, keyScreen, screenId);
        putIfNotEmpty(informationExtras, keySection, sectionId);
        putIfNotEmpty(informationExtras, pushNotificationId, extras.getString("push_id"));

        NotificationPayload notificationPayload = new NotificationPayload(screenId, resource);
        // The label starts as screenId. The payload's resource and screen id are each appended
        // after " - " when non-empty. With no screenId the section id is used, and "(No label)" is
        // used when nothing remains.
        String analyticsName = buildLabel(notificationPayload, sectionId, screenId);

        String authToken = extras.getString("auth", "");
        // An auth value of "update" asks for a session auth refresh. If the label is otherwise
        // empty, the event is named "auth update".
        if (authToken.equals("update")) {
            if (analyticsName.equals("(No label)")) {
                analyticsName = "auth update";
            }
            SessionManager.updateAuth((ApiCallback) null);
        }

        Analytics.trackEvent("Push Notification", "Received", analyticsName);

        // The analytics name travels with the extras, so the screen that opens can attribute the
        // event to this push.
        informationExtras.putString(GcmIntentService.analyticsName, analyticsName);

        boolean alertDisplayed = false;
        String notificationTitle = "", notificationMessage = extras.getString("alert", "");

        // The alert may be a JSON object with title and body, e.g. {"title":"Hi","body":"New"}
        // gives title "Hi" and message "New". optString yields "" for a missing field.
        try {
            JSONObject alertObj = new JSONObject(notificationMessage);
            notificationTitle = alertObj.optString("title");
            notificationMessage = alertObj.optString("body");
        } catch (JSONException e) {
            // Not JSON: the alert is used as the plain message without a title
        }

        // With neither a title nor a message there is nothing to show, so handling stops here.
        if (TextUtils.isEmpty(notificationTitle) && TextUtils.isEmpty(notificationMessage)) {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }

        // "banner" or "alert" asks the running app to show the message itself. If that call
        // returns false, or the value is anything else, a system notification is posted instead.
        String displayType = extras.getString("foreground_display", "");
        if (displayType.equals("banner")) {
            alertDisplayed = App.showBanner(notificationTitle, notificationMessage, informationExtras);
        } else if (displayType.equals("alert")) {
            alertDisplayed = App.showAlert(notificationTitle, notificationMessage, extras.getString("alert_button_label", ""));
        }

        if (!alertDisplayed) {
            showNotification(parseNotificationId(notificationPayload), notificationTitle, notificationMessage, informationExtras);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * The "activity" extra is a JSON map whose "counters" entry is read as FeedManager.Counters.
     * Any failure, including malformed JSON, is logged and swallowed, so bad counter data never
     * blocks the notification.
     */
    private void updateCounters(String countersJson) {
        if (!TextUtils.isEmpty(countersJson)) {
            try {
                HashMap<String, FeedManager.Counters> map = ApiCaller.createGson().fromJson(countersJson,
                        new TypeToken<HashMap<String, FeedManager.Counters>>() {
                        }.getType());
                FeedManager.updateCounters(map.get("counters"));
            } catch (Throwable e) {
                AppLog.logError("Error parsing 'activity' (counters API)", e);
            }
        }
    }

    /**
     * Always returns a non-empty string, since empty results become "(No label)".
     */
    @NonNull
    private String buildLabel(NotificationPayload notificationPayload, String sectionId, String label) {
        if (label != null) {
            String resource = notificationPayload.getResource().toString();
            if (!TextUtils.isEmpty(resource)) {
                label = label + " - " + resource;
            }
            String id = notificationPayload.getScreenId();
            if (!TextUtils.isEmpty(id)) {
                label = label + " - " + id;
            }
        } else {
            label = sectionId;
        }

        return TextUtils.isEmpty(label) ? "(No label)" : label;
    }

    private void putIfNotEmpty(Bundle bundle, String key, String object) {
        if (!TextUtils.isEmpty(object)) {
            bundle.putString(key, object);
        }
    }

    /**
     * Uses the payload's screen id as the notification id, so a new push for the same screen
     * replaces the old notification. A missing or non-numeric id such as "abc" gives 1, so all
     * such notifications share id 1 and replace each other.
     */
    private int parseNotificationId(NotificationPayload notificationPayload) {
        int notificationId = 1;
        try {
            if (notificationPayload != null) {
                String notificationIdStr = notificationPayload.getScreenId();
                if (!TextUtils.isEmpty(notificationIdStr)) {
                    notificationId = Integer.parseInt(notificationIdStr);
                }
            }
        } catch (Exception e) {
            AppLog.logError("Unable to parse Notification", e);
        }
        return notificationId;
    }

    private void showNotification(int id, @Nullable String title, @NonNull String text, @Nullable Bundle extras) {
        Intent notificationIntent = new Intent(this, SignupActivity.class);
        if (extras != null) {
            notificationIntent.putExtras(extras);
        }

        // CLEAR_TASK restarts the app from SignupActivity, which reads the routing extras;
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent so old extras are not reused; the
        // notification id is the request code, so only the same notification's intent is replaced.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // An empty title falls back to the app name. The message is always non-empty here, because
        // handleNotification returns early only when both title and message are empty.
        String notificationTitle = TextUtils.isEmpty(title) ? "FenraTix" : title;
        String notificationMessage = text;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getSmallIconResource())
                        .setLargeIcon(getLargeIcon())
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true);
        notificationBuilder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the existing notification, and auto-cancel
        // removes it once tapped.
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Lollipop and newer get the fenratix_m drawable as the status-bar icon, while older versions
     * use the launcher icon.
     */
    private int getSmallIconResource() {
        boolean useAlpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useAlpha ? R.drawable.fenratix_m : R.mipmap.ic_launcher;
    }

    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    }
}
