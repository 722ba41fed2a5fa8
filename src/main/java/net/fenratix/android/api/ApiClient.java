/*
 * Wraps the application context to read the cached signed-in user, and forwards static calls to
 * BaseRepository for the shared Gson and the profile service. getInstance builds a new wrapper on
 * each call.
 */
package net.fenratix.android.api;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Access to the shared Gson, the account service and the signed-in user's state, for the screens
 * and managers built on it.
 */
public class ApiClient {

    private final Context context;

    protected ApiClient() {
        this.context = null;
    }

    private ApiClient(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held by the wrapper.
        this.context = context.getApplicationContext();
    }

    public static ApiClient getInstance(Context context) {
        return new ApiClient(context);
    }

    public static Gson getGson() {
        return BaseRepository.getGson();
    }

    /**
     * The Gson that cases travel in between screens; the same as the API's.
     */
    public static Gson getCaseGson() {
        return BaseRepository.getGson();
    }

    public static ProfileApi getService() {
        return BaseRepository.getProfileService();
    }

    /**
     * Whether the signed-in user's account has been verified.
     */
    public boolean isUserVerified() {
        return UserRepository.getCachedUser(context).isVerified();
    }
}
