/*
 * Reads and writes two optional string values in the app_preferences store. Each flow maps the
 * store's data to one key and emits null while that key is absent. The blocking getters return the
 * current value of those flows, and the suspend setters write a value or delete the key when given
 * null.
 */
package app.datastore

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.datastore.AppDataStores.appPreferencesDataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

@Singleton
class AppPreferencesDataStore @Inject constructor(private val appContext: Context) {

  internal val postDefaultsFlow = appContext.appPreferencesDataStore.data.map { it[POST_DEFAULTS_KEY] }

  internal val activityFlagsFlow = appContext.appPreferencesDataStore.data.map { it[ACTIVITY_FLAGS_KEY] }

  /**
   * runBlocking holds the calling thread until the store has loaded, including any pending
   * migration, so a call on the main thread can stall it.
   */
  internal fun getPostDefaultsBlocking() = runBlocking {
    postDefaultsFlow.first()
    }

  internal fun getActivityFlagsBlocking() = runBlocking { activityFlagsFlow.first() }

  /**
   * Null removes the key instead of storing a value, so postDefaultsFlow then emits null.
   */
  internal suspend fun setPostDefaults(value: String?) {
    appContext.appPreferencesDataStore.edit {
      if (value != null) it[POST_DEFAULTS_KEY] = value else it.remove(POST_DEFAULTS_KEY)
    }
    }

  internal suspend fun setActivityFlags(value: String?) {
    appContext.appPreferencesDataStore.edit {
      if (value != null) it[ACTIVITY_FLAGS_KEY] = value else it.remove(ACTIVITY_FLAGS_KEY)
    }
    }

  internal suspend fun clearAll() {
    // Clears every key in the app_preferences store, including values it received from the
    // FenraTixPreferences migration.
    appContext.appPreferencesDataStore.edit { it.clear() }
    }

  fun clearAllDataBlocking() = runBlocking { clearAll() }

  companion object {

    private val POST_DEFAULTS_KEY = stringPreferencesKey("postDefaultsKey")

    private val ACTIVITY_FLAGS_KEY = stringPreferencesKey("activityFlagsKey")

    @JvmStatic
    fun create(context: Context): AppPreferencesDataStore = AppPreferencesDataStore(context)
    }

}
