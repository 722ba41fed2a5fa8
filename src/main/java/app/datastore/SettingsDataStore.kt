package app.datastore

import android.content.Context
import app.datastore.AppDataStores.settingsDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Stores app settings: resource loading URL, selected theme, and language preference.
 */
@Singleton
class SettingsDataStore @Inject constructor(
    private val appContext: Context,
) {
    /**
     * Provides instance of default [SettingsDataStore]
     */
    companion object Factory {
        private val resourceUrlKey = stringPreferencesKey("resource_loading_url")
        private val themeKey = stringPreferencesKey("selected_theme")
        private val languageKey = stringPreferencesKey("language_preference")

        @JvmStatic
        fun getInstance(context: Context): SettingsDataStore {
            // Builds a new instance on every call, outside the injected singleton, although all
            // instances read and write the same underlying store.
            return SettingsDataStore(context)
        }
    }

    /**
     * Each flow re-emits whenever any preference in the store changes, and yields null while its
     * key is unset or after clearAll.
     */
    private val resourceUrlFlow: Flow<String?> =
        appContext.settingsDataStore.data.map { preferences -> preferences[resourceUrlKey] }
    private val themeFlow: Flow<String?> =
        appContext.settingsDataStore.data.map { preferences -> preferences[themeKey] }
    private val languageFlow: Flow<String?> =
        appContext.settingsDataStore.data.map { preferences -> preferences[languageKey] }

    /**
     * Clears all settings data.
     */
    suspend fun clearAll() {
        // edit applies the change atomically, so every stored key, including ones not declared
        // here, is removed in one write.
        appContext.settingsDataStore.edit { preferences ->
            preferences.clear()
        }
    }

    /**
     * Clears all settings data, blocking the calling thread until done.
     * Use the suspend [clearAll] from coroutines.
     */
    fun clearAllDataBlocking() {
        // Blocks the calling thread until the edit is written; calling this on the main thread can
        // stall the UI for the length of the disk write.
        runBlocking {
            clearAll()
        }
    }
}
