/*
 * Stores boolean flags about permission prompts in a Preferences DataStore reached through the
 * context. Each flag is read as a Flow that treats a missing key as false, and written through
 * edit. The Blocking variants run the suspend calls, or take the first value emitted, inside
 * runBlocking, so callers outside coroutines can use them. They block the calling thread until the
 * DataStore answers.
 */
package app.datastore

import android.content.Context
import app.datastore.AppDataStores.permissionsDataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

@Singleton
class PermissionsDataStore @Inject constructor(private val context: Context) {
    private val audioPermissionFlow: Flow<Boolean> =
        context.permissionsDataStore.data.map { preferences ->
            preferences[audioPermissionKey] ?: false
        }
    /**
     * Emits the stored value now and again on each DataStore change. An absent key reads as false.
     */
    val locationFilterFlow: Flow<Boolean> =
        context.permissionsDataStore.data.map { preferences ->
            preferences[locationFilterKey] ?: false
        }
    val notificationFlow: Flow<Boolean> =
        context.permissionsDataStore.data.map { preferences -> preferences[notificationRequestedKey] ?: false }

    //
    // Location filter permission
    //
    suspend fun setLocationPermissionShownInFilters(value: Boolean) {
        // edit applies the change atomically and suspends until it is persisted.
        context.permissionsDataStore.edit { preferences ->
            preferences[locationFilterKey] = value
        }
    }

    /**
     * Removes every key, so every flag reads false afterwards.
     */
    suspend fun clearAll() {
        context.permissionsDataStore.edit {
            it.clear()
        }
    }

    @Throws(InterruptedException::class)
    fun clearAllDataBlocking() {
        runBlocking {
            clearAll()
        }
    }

    fun isLocationPermissionShownInFiltersBlocking(): Boolean {
        return runBlocking {
            // firstOrNull takes only the current value and then stops collecting. The elvis covers
            // a flow that completes without emitting.
            locationFilterFlow.firstOrNull() ?: false
        }
    }

    fun isNotificationPermissionRequestedBlocking(): Boolean {
        return runBlocking {
            notificationFlow.firstOrNull() ?: false
        }
    }

    suspend fun setNotificationPermissionRequested(value: Boolean) {
        context.permissionsDataStore.edit {
            it[notificationRequestedKey] = value
        }
    }

    fun setNotificationPermissionRequestedBlocking(value: Boolean) {
        runBlocking {
            setNotificationPermissionRequested(value)
        }
    }

    fun setLocationPermissionShownInFiltersBlocking(value: Boolean) {
        runBlocking {
            setLocationPermissionShownInFilters(value)
        }
    }

    companion object {
        /**
         * These strings are the persisted key names. Renaming one orphans the stored value, and
         * the flag reads false.
         */
        private val notificationRequestedKey =
            booleanPreferencesKey("net.fenratix.android.preferences.permissions.notification.requested")
        private val audioPermissionKey = booleanPreferencesKey("net.fenratix.android.preferences.permissions.audio")
        private val locationFilterKey =
            booleanPreferencesKey("net.fenratix.android.preferences.permissions.location.filter")

        @JvmStatic
        fun getInstance(context: Context): PermissionsDataStore {
            return PermissionsDataStore(context)
        }
    }
}
