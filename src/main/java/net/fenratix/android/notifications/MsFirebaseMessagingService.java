/*
 * Receives Firebase Cloud Messaging pushes and token updates. onMessageReceived copies routing
 * keys from the data payload into extras for RootNavigationActivity and takes the title and body
 * from the notification block, falling back to data keys. It then picks a channel and priority
 * from the "importance" key and posts a notification that opens that activity when tapped. A new
 * token is registered with the server and then stored in NotificationDataStore, and getToken and
 * clearToken work on that stored copy.
 */
package net.fenratix.android.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.utils.App;

import app.datastore.NotificationDataStore;

import app.keys.ExtraKeys;

public class MsFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * This is evaluated when the class loads, from App.getInstance(), so the App instance must
     * exist before this class is first used.
     */
    public static final String actionPrefix = App.getInstance().getPackageName() + ".fcm";

    /**
     * Null and empty values are both skipped, so the extras carry only keys that have content.
     */
    private void putIfNotEmpty(Bundle bundle, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
    }

    public static void clearToken() throws InterruptedException {
        NotificationDataStore.create(App.getAppContext()).setFcmTokenBlocking(null);
    }

    public static String getToken() {
        String fcmToken = NotificationDataStore.create(App.getAppContext()).getFcmTokenBlocking();
        // A missing token comes back as "" rather than null.
        return fcmToken != null ? fcmToken : "";
    }

    private static void saveToken(Context context, String token) throws InterruptedException {
        NotificationDataStore.create(context).setFcmTokenBlocking(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle extras = new Bundle();
        Map<String, String> data = remoteMessage.getData();
        String dataArea = data.get("area");
        String dataScreen = data.get("screen");
        String dataResource = data.get("resource");
        String dataScreenId = data.get("screen_id");
        String dataSectionId = data.get("section_id");
        String dataReason = data.get("screen_reason");
        String dataUrl = data.get("url");
        if (dataUrl != null) {
            putIfNotEmpty(extras, "url", dataUrl);
        }
        putIfNotEmpty(extras, ExtraKeys.resourceKey, dataResource);
        // screen_id wins over screen, and section_id wins over area. For example, screen="chat"
        // with screen_id="42" puts "42" under screenKey.
        putIfNotEmpty(extras, ExtraKeys.screenKey, dataScreenId != null ? dataScreenId : dataScreen);
        putIfNotEmpty(extras, ExtraKeys.sectionKey, dataSectionId != null ? dataSectionId : dataArea);
        putIfNotEmpty(extras, ExtraKeys.screenReasonKey, dataReason);
        putIfNotEmpty(extras, ExtraKeys.pushNotificationIdKey, data.get("push_id"));

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = "";
        String body = "";

        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
            // A notification block can carry only one of title and body. The missing one then
            // comes from the data keys of the same name.
            if (title == null) {
                title = data.get("title");
            }

            if (body == null) {
                body = data.get("body");
            }
        } else {
            // Fallback for data-only messages
            if (data.get("mp_message") != null) {
                body = data.get("mp_message");
                if (data.get("mp_title") != null) {
                    title = data.get("mp_title");
                }
            }
        }

        Context context = getApplicationContext();
        // The action is unique on each push because it comes from the current time. As a result,
        // PendingIntents that share request code 0 stay distinct, and FLAG_UPDATE_CURRENT does not
        // overwrite an earlier notification's extras.
        Intent intent = new Intent(context, RootNavigationActivity.class)
                .setAction(Long.toString(System.currentTimeMillis()))
                .putExtras(extras);

        // Nothing is posted when both title and body are empty. The extras built above are then
        // dropped.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId;
        int priority;

        String importance = data.get("importance");
        // Either "high" or "important", in any case, selects the important channel at high
        // priority. Any other value, or a missing key, selects the default channel.
        if ("high".equalsIgnoreCase(importance) || "important".equalsIgnoreCase(importance)) {
            channelId = "fenratix_important_alerts";
            priority = NotificationCompat.PRIORITY_HIGH;
        } else {
            channelId = "fenratix_app_notifications";
            priority = NotificationCompat.PRIORITY_DEFAULT;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(priority)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title == null ? "FenraTix" : title)
                .setColor(ContextCompat.getColor(this, R.color.fenratix_color_primary))
                .setContentText(body != null ? body : "")
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // The id is the current time in whole seconds. Two pushes posted within the same second
        // therefore share an id, and the later one replaces the earlier.
        notificationManager.notify((int) (System.currentTimeMillis() / 1000), builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // If registering the token throws, it is not saved locally either. The error is only
        // logged.
        try {
            UserRepository.registerPushToken(token);
            saveToken(getApplicationContext(), token);
        } catch (Exception e) {
            Log.d("test", "onTokenRefresh error: " + e);
        }
    }
}
