/*
 * Keeps one process-wide OAuth token, cached in a static field and backed by
 * EncryptedAuthDataStore. getToken fills the cache from encrypted storage. Otherwise it migrates a
 * token from the legacy oauth.json file or the legacy SharedPreferences entry and writes it to
 * encrypted storage through persist. updateToken merges fresh values into the cached token and
 * persists them. clearToken, which is also registered as a logout listener, wipes both stores and
 * drops the cache. backupToken and restoreToken work only on the legacy SharedPreferences entry.
 */
package net.fenratix.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

import net.fenratix.android.datastore.encryption.EncryptedAuthDataStore;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.ProguardKeepForTesting;

/**
 * The OAuthToken class provides a way of accessing and persisting the OAuth token for the user. The token is kept
 * in encrypted storage; tokens from the legacy "oauth.json" file or SharedPreferences are migrated on first access.
 * Accessing the token is done by calling the {@link #getToken()} method.
 */
@ProguardKeep
public class OAuthToken extends OAuthTokenBase {

    /**
     * This is the object that getToken returns. While it is null, the next getToken call reloads
     * from storage; clearToken and restoreToken set it back to null.
     */
    private static OAuthToken instance = null;

    /**
     * Fetched lazily with the application context by whichever of getToken, persist or clearToken
     * runs first.
     */
    private static EncryptedAuthDataStore encryptedAuthDataStore;

    static {
        // Runs when the class is initialized, so the logout listener exists only after OAuthToken
        // has been loaded, for example by a first getToken call.
        UserRepository.addLogoutListener(OAuthToken::clearToken);
    }

    /**
     * Name of the legacy SharedPreferences file. Under KEY_OAUTH_TOKEN it holds the token as JSON,
     * and under KEY_BACKUP_OAUTH_TOKEN the copy made by backupToken.
     */
    public static final String PREFERENCES_KEY_OAUTH_TOKEN = "net.fenratix.android.oauth_token";
    public static final String KEY_OAUTH_TOKEN = "oauth_token";
    public static final String KEY_BACKUP_OAUTH_TOKEN = "backup_oauth_token";

    public OAuthToken() {
        super();
        // A new token counts as created now. getToken sets -1 on its empty placeholder, and
        // updateToken treats -1 on an incoming token as not set.
        this.createdUtc = System.currentTimeMillis();
    }

    @ProguardKeepForTesting
    public static void backupToken() {
        Context context = App.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_KEY_OAUTH_TOKEN,
                Context.MODE_PRIVATE);
        // A missing token reads as null, and putting null removes the backup key instead of
        // storing a value.
        String oldValue = prefs.getString(KEY_OAUTH_TOKEN, null);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_BACKUP_OAUTH_TOKEN, oldValue);
        editor.apply();
    }

    @ProguardKeepForTesting
    public static void restoreToken() {
        Context context = App.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_KEY_OAUTH_TOKEN,
                Context.MODE_PRIVATE);
        String oldValue = prefs.getString(KEY_BACKUP_OAUTH_TOKEN, null);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_OAUTH_TOKEN, oldValue);
        editor.apply();
        // The restored JSON is picked up only when encrypted storage has no access token and no
        // oauth.json exists, because getToken checks those sources first.
        instance = null;
        getToken();
    }

    public synchronized static void clearToken() {
        if (encryptedAuthDataStore == null) {
            encryptedAuthDataStore = EncryptedAuthDataStore.getInstance(App.getAppContext());
        }

        // Clear encrypted storage
        encryptedAuthDataStore.clearOauthDataBlocking();

        // Clear legacy SharedPreferences (cleanup)
        SharedPreferences prefs = App.getAppContext().getSharedPreferences(
                PREFERENCES_KEY_OAUTH_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every entry in the legacy preferences file, including the backup written by
        // backupToken.
        editor.clear();
        editor.apply();

        instance = null;
    }

    @Deprecated
    private static File getLegacyTokenFile() {
        // Location of the oldest token format: a JSON file named oauth.json in the app's files
        // directory.
        return new File(App.getAppContext().getFilesDir(), "oauth.json");
    }

    /**
     * Sources are tried in order: the cache, encrypted storage, oauth.json, then legacy
     * SharedPreferences, and the preferences are read only when the file is absent. If every
     * source fails, an empty token is cached and returned, and later calls keep returning it
     * without reading storage until the cache is dropped.
     */
    public synchronized static OAuthToken getToken() {
        if (instance != null) {
            return instance;
        }

        if (encryptedAuthDataStore == null) {
            encryptedAuthDataStore = EncryptedAuthDataStore.getInstance(App.getAppContext());
        }

        // Try to load from encrypted storage first (fast path for normal operation)
        String accessToken = encryptedAuthDataStore.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            instance = new OAuthToken();
            instance.accessToken = accessToken;
            instance.refreshToken = encryptedAuthDataStore.getRefreshToken();
            instance.tokenType = encryptedAuthDataStore.getPref("oauth.tokenType");
            instance.scope = encryptedAuthDataStore.getPref("oauth.scope");

            // A stored value of zero or none leaves expiresIn null, and isValid then returns
            // false.
            Long expiresIn = encryptedAuthDataStore.getLongPref("oauth.expiresIn", 0L);
            if (expiresIn > 0) {
                instance.expiresIn = String.valueOf(expiresIn);
            }

            // The value is -1 when no creation time was stored, the same marker the empty
            // placeholder uses.
            instance.createdUtc = encryptedAuthDataStore.getLongPref("oauth.createdUtc", -1L);

            return instance;
        }

        // Check old file based storage
        File tokenFile = getLegacyTokenFile();
        if (tokenFile.exists()) {
            try {
                String fileContent = Logger.readFile(tokenFile);
                instance = BaseRepository.getGson2().fromJson(fileContent, OAuthToken.class);
                // Important: move file to new place and then delete
                instance.persist();
                // The file is deleted only after persist returns, so if persist throws, the catch
                // below runs and the file remains for a later attempt.
                tokenFile.delete();
            } catch (FileNotFoundException e) {
                // If the read throws, instance stays null and the empty placeholder below is used.
                Logger.info("No local token to retrieve.");
            } catch (Exception e) {
                Logger.error("Error retrieving the token", e);
            }
        } else {
            // Try loading from old SharedPreferences (migration from old version)
            Context context = App.getAppContext();
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_KEY_OAUTH_TOKEN,
                    Context.MODE_PRIVATE);
            String oldToken = prefs.getString(KEY_OAUTH_TOKEN, null);
            if (!TextUtils.isEmpty(oldToken)) {
                instance = BaseRepository.getGson2().fromJson(oldToken, OAuthToken.class);
                if (instance != null) {
                    // Migrate to encrypted storage
                    instance.persist();
                    // Clear old storage
                    prefs.edit().remove(KEY_OAUTH_TOKEN).apply();
                    Logger.info("OAuth token migrated from SharedPreferences to encrypted storage");
                }
            }
        }

        if (instance == null) {
            instance = new OAuthToken();
            // -1 marks the placeholder as having no known creation time.
            instance.createdUtc = -1;
        }

        return instance;
    }

    /**
     * Writes all six fields to encrypted storage. expiresIn is stored as a Long, so a non-numeric
     * value is logged and saved as null without stopping the save.
     */
    private void persist() {
        if (encryptedAuthDataStore == null) {
            encryptedAuthDataStore = EncryptedAuthDataStore.getInstance(App.getAppContext());
        }

        // Parse expiresIn to long if possible
        Long expiresInLong = null;
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                expiresInLong = Long.parseLong(expiresIn);
            } catch (NumberFormatException e) {
                Logger.info("Failed to parse expiresIn: " + expiresIn);
            }
        }

        encryptedAuthDataStore.saveOauthTokens(
                accessToken,
                refreshToken,
                tokenType,
                scope,
                expiresInLong,
                createdUtc
        );
    }

    /**
     * Merges only the non-empty fields of the given token into the cached one. For example, a
     * refresh reply without a refresh token keeps the old refresh token. A createdUtc of -1 on the
     * given token means not set. The merged result is persisted and stays the cached token.
     */
    public synchronized static void updateToken(OAuthToken token) {
        OAuthToken instance = getToken();

        String at = token.getAccessToken();
        if (!TextUtils.isEmpty(at)) {
            instance.accessToken = at;
        }

        String expiresIn = token.getExpiresIn();
        if (!TextUtils.isEmpty(expiresIn)) {
            instance.expiresIn = expiresIn;
        }

        String tokenType = token.getTokenType();
        if (!TextUtils.isEmpty(tokenType)) {
            instance.tokenType = tokenType;
        }

        String refreshToken = token.getRefreshToken();
        if (!TextUtils.isEmpty(refreshToken)) {
            instance.refreshToken = refreshToken;
        }

        String scope = token.getScope();
        if (!TextUtils.isEmpty(scope)) {
            instance.scope = scope;
        }

        if (token.createdUtc != -1) {
            instance.createdUtc = token.createdUtc;
        }

        instance.persist();
        // The local variable shadows the field, so the class name is needed to assign the cache;
        // getToken has already cached this same object.
        OAuthToken.instance = instance;
    }

    /**
     * expiresIn is treated as seconds and createdUtc as milliseconds. For example, createdUtc
     * 1,000,000 with expiresIn 3600 gives 1,000,000 + 3,600,000, so the token is valid while the
     * clock reads below 4,600,000. A null or non-numeric expiresIn makes parseLong throw, and the
     * method returns false.
     */
    public boolean isValid() {
        long expire = 0;
        try {
            expire = Long.parseLong(expiresIn) * 1000;
            return createdUtc + expire > System.currentTimeMillis();
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    @ProguardKeepForTesting
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
