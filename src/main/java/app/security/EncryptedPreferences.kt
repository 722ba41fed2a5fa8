/*
 * Gives callers one shared Preferences DataStore backed by the file named encrypted_preferences.
 */
package app.security

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields the same instance on every access within a process.
 */
private val Context.encryptedDataStore: DataStore<Preferences> by preferencesDataStore(
  name = "encrypted_preferences"
)

fun Context.encryptedPreferences(): DataStore<Preferences> = encryptedDataStore
