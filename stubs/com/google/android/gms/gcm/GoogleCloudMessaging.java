/*
 * Stand-in for GoogleCloudMessaging (com.google.android.gms:play-services-gcm), which no reachable
 * registry serves. Only what GcmIntentService calls: the instance and the type of a received
 * message, read from the intent the GCM receive broadcast delivers.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    /** A regular downstream message. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            // The context is ignored here; GoogleCloudMessaging keeps the application context.
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The "message_type" extra of a received message, or MESSAGE_TYPE_MESSAGE when it has none;
     * null for an intent that is not a GCM receive broadcast.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
