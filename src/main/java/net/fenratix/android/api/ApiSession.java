/*
 * A singleton whose methods delegate to UserRepository for the cached and server-loaded user,
 * sign-out listeners and the push token. The email calls go to BaseRepository's authenticated
 * service. The static methods use App.getAppContext, so callers pass no context. getUserId is the
 * only instance method, and it reads through the static getCurrentUser.
 */
package net.fenratix.android.api;

import java.io.IOException;

import io.reactivex.Observable;

import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.feed.models.ValidateEmailReply;
import net.fenratix.android.utils.App;

/**
 * The signed-in user's session as the older screens see it; it works on the same cached user and
 * token as UserRepository.
 */
public class ApiSession {

    /**
     * Created eagerly when the class loads; the class holds no state of its own.
     */
    private static final ApiSession instance = new ApiSession();

    private ApiSession() {
    }

    public static ApiSession getInstance() {
        return instance;
    }

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public String getUserId() {
        // Reads the id from the cached user on every call, so it follows sign-in and sign-out.
        return getCurrentUser().getId();
    }

    /**
     * The cached user; never null.
     */
    public static User getCurrentUser() {
        return UserRepository.getCachedUser(App.getAppContext());
    }

    /**
     * Loads the user from the server and caches it.
     */
    public static Observable<User> getLoggedInUser() {
        return UserRepository.getCurrentUser(App.getAppContext());
    }

    /**
     * Runs the listener when the session is cleared, that is on sign-out.
     */
    public static void addOnClearListener(UserRepository.LogoutListener listener) {
        UserRepository.addLogoutListener(listener);
    }

    /**
     * Sends the device's push token to the server; blocks.
     */
    public static void updatePushToken(String token) throws IOException {
        UserRepository.registerPushToken(token);
    }

    /**
     * Mails the verification link to the email again.
     */
    public static Observable<ValidateEmailReply> sendValidationEmail(String email) {
        // Both email calls use the authenticated service, so they carry the user's token.
        return BaseRepository.getUserStatusService().resendProEmail(email);
    }

    /**
     * Makes the email the account's address; the server mails its verification.
     */
    public static Observable<Reply> changeEmail(String email) {
        return BaseRepository.getUserStatusService().updateEmail(email);
    }
}
