/*
 * Copies the entries of a named SharedPreferences file into an EncryptedDataStoreManager once. It
 * records that in a separate SharedPreferences file, keyed by source file name, whose value is
 * true once the copy is done. migrateOAuthFromSharedPreferences checks that record, then sends
 * each source entry to a per-type helper that writes through the manager, and only then sets the
 * flag. The helpers leave keys the store already holds alone, booleans excepted, so a run that
 * threw part way can be repeated. The source file itself is never edited or cleared here.
 */
package net.fenratix.android.datastore.encryption

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import net.fenratix.android.utils.ProguardKeep

/**
 * Handles migration from SharedPreferences to EncryptedDataStore.
 */
@ProguardKeep
internal class EncryptedDataStoreMigration(private val context: Context) {

    @ProguardKeep
    companion object {
        private const val TAG = "EncryptedDataStoreMigration"
        /**
         * Status file name. Each migrated source gets one boolean key here, so one status file
         * serves any number of sources.
         */
        private const val MIGRATION_PREFS = "encrypted_ds_migration_status"
    }

    /**
     * Checks if migration has been completed for the given SharedPreferences file.
     */
    fun isMigrationComplete(sharedPrefsName: String): Boolean {
        // A name never marked reads the default false, so an unknown name counts as not migrated.
        val prefs = context.getSharedPreferences(MIGRATION_PREFS, Context.MODE_PRIVATE)
        return prefs.getBoolean(sharedPrefsName, false)
    }

    /**
     * Marks migration as complete for the given SharedPreferences file.
     */
    fun markMigrationComplete(sharedPrefsName: String) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // later isMigrationComplete in this process already sees true.
        context.getSharedPreferences(MIGRATION_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(sharedPrefsName, true)
            .apply()
        Log.d(TAG, "Marked migration complete for $sharedPrefsName")
    }

    /**
     * Migrates data from SharedPreferences to EncryptedDataStore.
     * @param sharedPrefsName The name of the SharedPreferences file to migrate
     * @param dataStoreManager The EncryptedDataStoreManager instance to migrate to
     * @return true if migration was performed, false if already migrated or there was no data
     */
    suspend fun migrateOAuthFromSharedPreferences(
        sharedPrefsName: String,
        dataStoreManager: EncryptedDataStoreManager
    ): Boolean {
        // Check if already migrated
        if (isMigrationComplete(sharedPrefsName)) {
            Log.d(TAG, "Migration already completed for $sharedPrefsName, skipping")
            return false
        }

        val sharedPrefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)

        // An empty source is not marked complete, so it is checked again on every call and would
        // be migrated if entries appear later.
        if (sharedPrefs.all.isEmpty()) {
            Log.d(TAG, "No data to migrate from $sharedPrefsName")
            return false
        }

        Log.d(TAG, "Starting migration from SharedPreferences: $sharedPrefsName")

        // The flag is set only after every entry has been handled. Any exception from a helper or
        // the manager is logged and rethrown before that point, leaving the flag unset so the next
        // call retries.
        try {
            val allEntries = sharedPrefs.all
            // Dispatch is on each value's runtime type, so a Float or a string set falls to the
            // else branch and is skipped without failing the run.
            allEntries.forEach { (key, value) ->
                when (value) {
                    is String -> migrateStringIfPresent(sharedPrefs, key, dataStoreManager)
                    is Int -> migrateIntIfPresent(sharedPrefs, key, dataStoreManager)
                    is Long -> migrateLongIfPresent(sharedPrefs, key, dataStoreManager)
                    is Boolean ->
                        migrateBooleanIfPresent(sharedPrefs, key, dataStoreManager)

                    else -> Log.w(TAG, "Skipping unsupported type for key $key: ${value?.javaClass?.simpleName}")
                }
            }

            // Mark migration as complete
            markMigrationComplete(sharedPrefsName)

            Log.d(TAG, "Migration completed successfully for $sharedPrefsName")
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Migration failed for $sharedPrefsName", e)
            throw e
        }
    }

    /**
     * Helper functions to handle migration for each data type.
     */
    private suspend fun migrateStringIfPresent(
        sharedPrefs: android.content.SharedPreferences,
        key: String,
        dataStoreManager: EncryptedDataStoreManager
    ) {
        if (sharedPrefs.contains(key)) {
            val value = sharedPrefs.getString(key, null)
            // Writes only when the store has no value for this key, so a value saved there after a
            // partial run is kept.
            if (value != null &&
                dataStoreManager.getString(key) == null
            ) {
                dataStoreManager.saveString(key, value)
                Log.d(TAG, "Migrated string key: $key")
            }
        }
    }

    private suspend fun migrateIntIfPresent(
        sharedPrefs: android.content.SharedPreferences,
        key: String,
        dataStoreManager: EncryptedDataStoreManager
    ) {
        if (sharedPrefs.contains(key)) {
            // Int.MIN_VALUE is the "absent" marker both when reading the source and when asking
            // the manager for an existing value; the long helper does the same with
            // Long.MIN_VALUE.
            val value = sharedPrefs.getInt(key, Int.MIN_VALUE)
            if (value != Int.MIN_VALUE &&
                dataStoreManager.getInt(key, Int.MIN_VALUE) == Int.MIN_VALUE
            ) {
                dataStoreManager.saveInt(key, value)
                Log.d(TAG, "Migrated int key: $key")
            }
        }
    }

    private suspend fun migrateLongIfPresent(
        sharedPrefs: android.content.SharedPreferences,
        key: String,
        dataStoreManager: EncryptedDataStoreManager
    ) {
        if (sharedPrefs.contains(key)) {
            val value = sharedPrefs.getLong(key, Long.MIN_VALUE)
            if (value != Long.MIN_VALUE &&
                dataStoreManager.getLong(key, Long.MIN_VALUE) == Long.MIN_VALUE
            ) {
                dataStoreManager.saveLong(key, value)
                Log.d(TAG, "Migrated long key: $key")
            }
        }
    }

    private suspend fun migrateBooleanIfPresent(
        sharedPrefs: android.content.SharedPreferences,
        key: String,
        dataStoreManager: EncryptedDataStoreManager
    ) {
        if (sharedPrefs.contains(key)) {
            // There is no check for an existing value here, so the store's boolean is overwritten
            // with the source's value each time this runs.
            val value = sharedPrefs.getBoolean(key, false)
            dataStoreManager.saveBoolean(key, value)
            Log.d(TAG, "Migrated boolean key: $key")
        }
    }
}
