/*
 * Stores FCM notification values, such as the token, a registration id and a badge count, in the
 * Preferences DataStore that the context exposes as fcmNotificationDataStore. Reads are flows
 * mapped from the store's data, and writes go through edit. The Blocking variants wrap these in
 * runBlocking for callers outside coroutines.
 */
package app.datastore

import android.content.Context
import app.datastore.AppDataStores.fcmNotificationDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

@Singleton
class NotificationDataStore @Inject constructor(
    private val context: Context,
) {
    // FCM token
    val tokenFlow = context.fcmNotificationDataStore.data.map { it[fcmTokenKey] }

    /**
     * Waits for the first emission, which is the current stored value, and returns null when no
     * token is saved; it blocks the calling thread.
     */
    fun getFcmTokenBlocking(): String? = runBlocking {
        tokenFlow.first()
    }

    suspend fun setFcmToken(token: String?) {
        context.fcmNotificationDataStore.edit {
            if (token != null) {
                it[fcmTokenKey] = token
            } else {
                // A null token deletes the key, so tokenFlow then emits null.
                it.remove(fcmTokenKey)
            }
        }
    }

    /**
     * Blocks until the edit has been written to the store.
     */
    fun setFcmTokenBlocking(token: String?) = runBlocking {
        setFcmToken(token)
    }

    private val registrationIdFlow =
        context.fcmNotificationDataStore.data.map { it[fcmRegistrationIdKey] }

    // Badge
    private val badgeCountFlow = context.fcmNotificationDataStore.data.map { it[badgeCountKey] ?: 0 }

    // clear all notification data
    fun clearAllDataBlocking() = runBlocking {
        // Removes every key in this store, including the token, registration id and badge count.
        context.fcmNotificationDataStore.edit {
            it.clear()
        }
    }

    companion object {
        /**
         * These key names identify the saved entries, so renaming one leaves earlier values
         * unread.
         */
        private val fcmTokenKey = stringPreferencesKey("fcm_token")
        private val fcmRegistrationIdKey = stringPreferencesKey("fcm_registration_id")
        private val badgeCountKey = intPreferencesKey("net.fenratix.android.badge_count")

        /**
         * Lets Java call create directly, building an instance outside injection.
         */
        @JvmStatic
        fun create(context: Context): NotificationDataStore = NotificationDataStore(context)
    }
}
