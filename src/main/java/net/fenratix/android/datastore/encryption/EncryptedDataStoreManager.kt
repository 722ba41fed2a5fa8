/*
 * Stores typed values in an encrypted Preferences DataStore. Each caller key is turned into a
 * stored name by KeyHasher.hashKey, and the value is encrypted by TinkEncryptionHelper together
 * with that name's UTF-8 bytes, then kept as a Base64 string. Reads look up the same name,
 * Base64-decode the string and decrypt it with the matching type method. A missing entry or any
 * exception on that path yields the caller's default and logs a warning. A value should be read
 * back with the same type it was saved with, since each type has its own encrypt and decrypt pair.
 */
package net.fenratix.android.datastore.encryption

import android.content.Context
import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import net.fenratix.android.utils.ProguardKeep

import app.security.Base64Codec
import app.security.ByteCodec
import app.security.KeyHasher
import app.security.encryptedPreferences

/**
 * Preferences DataStore whose entries are stored under derived key names,
 * with values encrypted by [TinkEncryptionHelper] and stored as Base64.
 */
@ProguardKeep
class EncryptedDataStoreManager(context: Context) {

    /**
     * The application context is kept, not the one passed in, so this manager does not hold on to
     * a shorter-lived context.
     */
    private val appCtx = context.applicationContext

    private val dataStore = appCtx.encryptedPreferences()
    private val encryption = TinkEncryptionHelper(appCtx)
    private val base64Helper: ByteCodec = Base64Codec()

    /**
     * The name is recomputed on every call, so save, get and remove for one key reach the same
     * entry only while hashKey returns the same name for that key.
     */
    private fun toPreferenceKey(key: String): Preferences.Key<String> {
        val indexName = KeyHasher.hashKey(appCtx, key)
        return stringPreferencesKey(indexName)
    }

    // The stored key name, passed along with every encrypt and decrypt call
    private fun toKeyBytes(key: String): ByteArray = toPreferenceKey(key).name.toByteArray(Charsets.UTF_8)

    private fun decodeBase64(s: String): ByteArray = base64Helper.decode(s)

    private fun encodeBase64(bs: ByteArray): String = base64Helper.encode(bs)

    suspend fun clearAll() {
        dataStore.edit { it.clear() }
    }

    suspend fun saveBoolean(key: String, value: Boolean) {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)
        val encrypted = encryption.encryptBoolean(value, keyBytes)
        // Encryption runs before edit, so the edit block only writes the finished string.
        dataStore.edit { it[prefKey] = encodeBase64(encrypted) }
    }

    suspend fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)

        // runCatching covers reading the snapshot, decoding and decrypting, so any failure there
        // returns defaultValue instead of throwing.
        return runCatching {
            val prefs = dataStore.data.first()
            // A key with no stored entry gives null here and falls through to defaultValue; a
            // corrupt or undecryptable entry throws and is turned into defaultValue by
            // getOrDefault.
            prefs[prefKey]?.let { decodeBase64(it).let { bytes -> encryption.decryptBoolean(bytes, keyBytes) } } ?: defaultValue
        }.onFailure { error ->
            Log.w("EncryptedDS", "getBoolean failed for $key", error)
        }.getOrDefault(defaultValue)
    }

    suspend fun saveInt(key: String, value: Int) {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)
        val encrypted = encryption.encryptInt(value, keyBytes)
        dataStore.edit { it[prefKey] = encodeBase64(encrypted) }
    }

    suspend fun getInt(key: String, defaultValue: Int): Int {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)

        return runCatching {
            val prefs = dataStore.data.first()
            prefs[prefKey]?.let { decodeBase64(it).let { bytes -> encryption.decryptInt(bytes, keyBytes) } } ?: defaultValue
        }.onFailure { error ->
            Log.w("EncryptedDS", "getInt failed for $key", error)
        }.getOrDefault(defaultValue)
    }

    suspend fun saveLong(key: String, value: Long) {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)
        val encrypted = encryption.encryptLong(value, keyBytes)
        dataStore.edit { it[prefKey] = encodeBase64(encrypted) }
    }

    suspend fun getLong(key: String, defaultValue: Long): Long {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)

        return runCatching {
            val prefs = dataStore.data.first()
            prefs[prefKey]?.let { decodeBase64(it).let { bytes -> encryption.decryptLong(bytes, keyBytes) } } ?: defaultValue
        }.onFailure { error ->
            Log.w("EncryptedDS", "getLong failed for $key", error)
        }.getOrDefault(defaultValue)
    }

    suspend fun saveString(key: String, value: String) {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)
        val encrypted = encryption.encryptString(value, keyBytes)
        dataStore.edit { it[prefKey] = encodeBase64(encrypted) }
    }

    /**
     * With the default null, a missing or unreadable entry returns null.
     */
    suspend fun getString(key: String, defaultValue: String? = null): String? {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)

        return runCatching {
            val prefs = dataStore.data.first()
            prefs[prefKey]
                ?.let { decodeBase64(it).let { bytes -> encryption.decryptString(bytes, keyBytes) } }
                ?: defaultValue
        }.onFailure { error ->
            Log.w("EncryptedDS", "getString failed for $key", error)
        }.getOrDefault(defaultValue)
    }

    fun getStringFlow(key: String, defaultValue: String? = null): Flow<String?> {
        val prefKey = toPreferenceKey(key)
        val keyBytes = toKeyBytes(key)

        // Decoding runs again for every new snapshot the DataStore emits, so collectors see each
        // later change to this key.
        return dataStore.data.map { prefs ->
            try {
                prefs[prefKey]?.let { decodeBase64(it).let { bytes -> encryption.decryptString(bytes, keyBytes) } }
                    ?: defaultValue
            } catch (error: Exception) {
                Log.w("EncryptedDS", "getStringFlow failed for $key", error)
                defaultValue
            }
        }
    }

    /**
     * No key bytes are needed because nothing is decrypted; only the stored name is removed.
     */
    suspend fun remove(key: String) {
        val prefKey = toPreferenceKey(key)
        dataStore.edit { it.remove(prefKey) }
    }

}
