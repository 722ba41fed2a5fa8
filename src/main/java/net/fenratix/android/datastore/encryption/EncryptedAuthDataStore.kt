package net.fenratix.android.datastore.encryption

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import net.fenratix.android.utils.ProguardKeep

/**
 * High-level encrypted datastore for sensitive authentication data.
 * Handles OAuth tokens, prepared tokens, and other auth-related information.
 */
@Singleton
@ProguardKeep
class EncryptedAuthDataStore @Inject constructor(
    private val context: Context
) {
    
    private val encryptedDataStore = EncryptedDataStoreManager(context)
    private val migration = EncryptedDataStoreMigration(context)
    
    // OAuth tokens are kept in EncryptedSharedPreferences,
    // stored as {OAUTH_PREFS_FILE}.xml in the shared_prefs directory
    private val oauthPrefs: SharedPreferences by lazy {
        // The master key is created in, or loaded from, the Android Keystore on first use.
        // AES256_SIV on the keys keeps the encrypted key names deterministic, so lookups by name
        // still work.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        
        EncryptedSharedPreferences.create(
            context,
            OAUTH_PREFS_FILE, // File name: net.fenratix.android.oauth_token.xml
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
    
    /**
     * The constructor blocks its calling thread until both migrations return. Both calls write
     * into encryptedDataStore and not into oauthPrefs. The legacy Branch file is migrated before
     * the default app preferences.
     */
    init {
        // Migrate the legacy Branch preferences and the default app preferences into the encrypted datastore
        runBlocking {
            migration.migrateOAuthFromSharedPreferences(LEGACY_BRANCH_PREFS, encryptedDataStore)
            migration.migrateOAuthFromSharedPreferences(
                "${context.packageName}_preferences",
                encryptedDataStore
            )
        }
    }
    
    /**
     * Property initializers and init blocks run in declaration order, so this flow is built after
     * the migration above has finished. Reading oauthPrefs here forces its lazy creation during
     * construction.
     */
    private val oauthAccessToken: Flow<String?> = oauthPrefs.asFlow(
        "oauth.accessToken",
        ::readAccessTokenPref
    )
    
    private val oauthRefreshToken: Flow<String?> = oauthPrefs.asFlow(
        "oauth.refreshToken",
        ::readRefreshTokenPref
    )
    
    private val oauthIdToken: Flow<String?> = oauthPrefs.asFlow(
        "oauth.idToken",
        ::readIdTokenPref
    )
    
    private val oauthTokenType: Flow<String?> = oauthPrefs.asFlow(
        "oauth.tokenType",
        ::readTokenTypePref
    )
    
    // A stored value of 0 means no expiry is known
    private val oauthExpiresIn: Flow<Long?> = oauthPrefs.asFlow(
        "oauth.expiresIn",
        ::readExpiresInPref
    ).map { it.takeIf { it != 0L } }
    
    private val oauthAuthState: Flow<String?> = oauthPrefs.asFlow(
        "oauth.authState",
        ::readAuthStatePref
    )
    
    // OAuth provider type, stored as a string
    private val oauthProviderType: Flow<String?> = oauthPrefs.asFlow(
        "oauth",
        ::readProviderTypePref
    )
    
    // Referring params from Branch
    private val branchReferringParamPrefix: Flow<String?> = encryptedDataStore
        .getStringFlow("branch_referring_param_prefix")
    
    private val branchReferringParamSuffix: Flow<String?> = encryptedDataStore
        .getStringFlow("branch_referring_param_suffix")
    
    /**
     * A missing value or any string other than "true" (case ignored) reads as false.
     */
    private val isBranchLink: Flow<Boolean> = encryptedDataStore
        .getStringFlow("is_branch_link")
        .map { it?.toBoolean() ?: false }
    
    /**
     * This defaults to true when the key is absent, which matches the default in
     * getIsFirstLaunchBlocking.
     */
    private val isFirstLaunch: Flow<Boolean> = encryptedDataStore
        .getStringFlow("key_first_launch")
        .map { it?.toBoolean() ?: true }
    
    /**
     * Creates a Flow that observes SharedPreferences changes and emits values when they change.
     * Handles registration/unregistration of listeners automatically.
     */
    private fun <T> SharedPreferences.asFlow(
        key: String,
        read: (SharedPreferences, String) -> T?
    ): Flow<T?> = callbackFlow {
        // The listener fires for any key in the file, so only changes to the observed key are
        // forwarded. trySend drops the value rather than suspending when the channel cannot take
        // it.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changedKey ->
            if (changedKey == key) {
                trySend(read(prefs, key))
            }
        }
        // The listener is registered before the first read, so a change made between the two steps
        // still reaches the collector instead of being lost.
        registerOnSharedPreferenceChangeListener(listener)
        // Emit initial value
        send(read(this@asFlow, key))
        // Unregistering when the collector cancels stops the prefs from keeping a listener, and
        // this store, alive after the flow is no longer collected.
        awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
    }

    /**
     * An absent key reads as 0, the same as a stored 0, so oauthExpiresIn emits null in both
     * cases.
     */
    private fun readExpiresInPref(prefs: SharedPreferences, key: String): Long =
        prefs.getLong(key, 0)

    private fun readAccessTokenPref(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    private fun readRefreshTokenPref(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    private fun readIdTokenPref(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    private fun readTokenTypePref(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    private fun readAuthStatePref(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    private fun readProviderTypePref(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

    /**
     * This blocks the caller until the save completes, so it should not be called on the main
     * thread.
     */
    fun setFirstLaunchBlocking(value: Boolean) = runBlocking {
        setFirstLaunch(value)
    }
    suspend fun setFirstLaunch(value: Boolean) {
        encryptedDataStore.saveBoolean("key_first_launch", value)
    }
    
    /**
     * Gets the first launch flag.
     * Returns true if this is the first app launch, false otherwise.
     */
    fun getIsFirstLaunchBlocking(): Boolean = runBlocking {
        // The flag is saved through saveBoolean but observed as a string in isFirstLaunch, so both
        // paths rely on how the store encodes booleans.
        encryptedDataStore.getBoolean("key_first_launch", defaultValue = true)
    }
    
    // ============================================
    // OAuth Provider Type Operations
    // ============================================
    
    /**
     * Gets the OAuth provider type as a string, or null if none is saved.
     */
    fun getOauthProviderType(): String? {
        return oauthPrefs.getString("oauth", null)
    }
    
    /**
     * Sets the OAuth provider type.
     */
    suspend fun setOauthProviderType(providerTypeString: String?) {
        val editor = oauthPrefs.edit()
        if (providerTypeString != null) {
            editor.putString("oauth", providerTypeString)
        } else {
            editor.remove("oauth")
        }
        // Even though this function is suspend, apply() returns without waiting for the disk
        // write, so it never suspends.
        editor.apply()
    }
    
    /**
     * Synchronous version for blocking contexts.
     */
    fun setOauthProviderTypeBlocking(providerTypeString: String?) = runBlocking {
        setOauthProviderType(providerTypeString)
    }
    
    /**
     * Gets the state sent with the last third-party login, or null if none is saved.
     */
    fun getOauthAuthState(): String? {
        return oauthPrefs.getString("oauth.authState", null)
    }
    
    /**
     * Saves the state sent with a third-party login, so that its redirect can be checked against it.
     */
    fun setOauthAuthState(state: String) {
        oauthPrefs.edit().putString("oauth.authState", state).apply()
    }
    
    // ============================================
    // OAuth Token Operations
    // ============================================
    
    /**
     * Gets a SharedPreferences value by key.
     */
    fun getPref(key: String): String? {
        // This reads only the OAuth prefs file and not encryptedDataStore. If the key holds a
        // non-string value, SharedPreferences throws ClassCastException.
        return oauthPrefs.getString(key, null)
    }
    
    /**
     * Gets a Long preference value.
     */
    fun getLongPref(key: String, defaultValue: Long): Long {
        return oauthPrefs.getLong(key, defaultValue)
    }
    
    /**
     * Gets the access token from OAuth data.
     */
    fun getAccessToken(): String? {
        return oauthPrefs.getString("oauth.accessToken", null)
    }
    
    /**
     * Gets the refresh token from OAuth data.
     */
    fun getRefreshToken(): String? {
        return oauthPrefs.getString("oauth.refreshToken", null)
    }
    
    /**
     * Saves OAuth tokens.
     */
    fun saveOauthTokens(
        accessToken: String?,
        refreshToken: String?,
        tokenType: String?,
        scope: String?,
        expiresIn: Long?,
        createdUtc: Long?
    ) {
        val editor = oauthPrefs.edit()
        // A null argument removes the key instead of keeping the old value, so every call replaces
        // the whole token set. Nothing is written until apply() runs.
        accessToken?.let { editor.putString("oauth.accessToken", it) } ?: editor.remove("oauth.accessToken")
        refreshToken?.let { editor.putString("oauth.refreshToken", it) } ?: editor.remove("oauth.refreshToken")
        tokenType?.let { editor.putString("oauth.tokenType", it) } ?: editor.remove("oauth.tokenType")
        scope?.let { editor.putString("oauth.scope", it) } ?: editor.remove("oauth.scope")
        expiresIn?.let { editor.putLong("oauth.expiresIn", it) } ?: editor.remove("oauth.expiresIn")
        createdUtc?.let { editor.putLong("oauth.createdUtc", it) } ?: editor.remove("oauth.createdUtc")
        // apply() commits to memory at once and writes to disk in the background. Reads made right
        // after this call already see the new values.
        editor.apply()
    }
    
    /**
     * Clears all OAuth-related data.
     */
    suspend fun clearOauthData() {
        // This removes a fixed list of keys, including "oauth", the provider type, and leaves any
        // other key in the file in place. clearAllData clears the whole file.
        oauthPrefs.edit().apply {
            remove("oauth.accessToken")
            remove("oauth.refreshToken")
            remove("oauth.idToken")
            remove("oauth.tokenType")
            remove("oauth.expiresIn")
            remove("oauth.authState")
            remove("oauth.scope")
            remove("oauth.createdUtc")
            remove("oauth") // Remove auth provider type
            apply()
        }
    }
    
    /**
     * Synchronous version for blocking contexts.
     */
    fun clearOauthDataBlocking() = runBlocking {
        clearOauthData()
    }
    
    /**
     * Clears all OAuth and datastore data.
     */
    suspend fun clearAllData() {
        // Clear OAuth tokens
        oauthPrefs.edit().clear().apply()
        // Clear other datastore data
        encryptedDataStore.clearAll()
    }
    
    /**
     * Synchronous version for blocking contexts.
     */
    @Throws(InterruptedException::class)
    fun clearAllDataBlocking() = runBlocking {
        clearAllData()
    }
    
    // ============================================
    // Prepared Token Operations
    // ============================================
    
    /**
     * Saves the prepared token, or removes it when null.
     */
    suspend fun setPreparedToken(token: String?) {
        // Passing null removes the entry, so a later getPreparedTokenBlocking returns null.
        if (token != null) {
            encryptedDataStore.saveString("KEY_PREPARED_TOKEN", token)
        } else {
            encryptedDataStore.remove("KEY_PREPARED_TOKEN")
        }
    }
    
    /**
     * Gets the prepared token in blocking contexts.
     */
    fun getPreparedTokenBlocking(): String? = runBlocking {
        encryptedDataStore.getString("KEY_PREPARED_TOKEN")
    }
    
    fun setPreparedTokenBlocking(token: String?) = runBlocking {
        setPreparedToken(token)
    }
    
    // ============================================
    // Referring Params Operations
    // ============================================
    
    /**
     * Saves referring params, or removes them when null.
     */
    suspend fun setReferringParams(params: String?) {
        if (params != null) {
            encryptedDataStore.saveString("KEY_REFERRING_PARAMS", params)
        } else {
            encryptedDataStore.remove("KEY_REFERRING_PARAMS")
        }
    }
    
    /**
     * Gets referring params in blocking contexts.
     */
    fun getReferringParamsBlocking(): String? = runBlocking {
        encryptedDataStore.getString("KEY_REFERRING_PARAMS")
    }
    
    fun setReferringParamsBlocking(params: String?) = runBlocking {
        setReferringParams(params)
    }
    
    @ProguardKeep
    companion object {
        // File in SharedPreferences: {OAUTH_PREFS_FILE}.xml
        private const val OAUTH_PREFS_FILE = "net.fenratix.android.oauth_token"
        private const val LEGACY_BRANCH_PREFS = "net.fenratix.android.branch_referring_param"

        /**
         * Creates a new instance for the given context.
         */
        @JvmStatic
        fun getInstance(context: Context): EncryptedAuthDataStore {
            // Each call builds a separate instance that repeats the migration and opens its own
            // prefs handle. It does not return the injected singleton.
            return EncryptedAuthDataStore(context)
        }
    }
}
