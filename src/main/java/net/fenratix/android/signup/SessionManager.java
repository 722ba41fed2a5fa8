/*
 * Single access point for the signed-in session. The current user is read fresh from the user
 * cache on every call through the application context. updateAuth reloads the user from the server
 * and reports to an optional callback, and clear tells every registered listener that the session
 * ended. Listeners live in one static list shared by all callers.
 */
package net.fenratix.android.signup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

/**
 * The signed-in session: the current user (the cached one), a refresh of it from the server, and
 * the listeners told when the session ends.
 */
public final class SessionManager {

    /**
     * Told when the session ends, so per-user caches can be dropped.
     */
    public interface SessionListener {
        void onSessionCleared();
    }

    private static final SessionManager instance = new SessionManager();
    /**
     * Copy-on-write, so clear iterates a snapshot. A listener may register another one while being
     * told without breaking the loop; the new one is not called that time.
     */
    private static final List<SessionListener> listeners = new CopyOnWriteArrayList<>();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Listeners are never removed, and the same one added twice is called twice.
     */
    public static void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    public static User getCurrentUser() {
        return UserRepository.getCachedUser2(App.getAppContext());
    }

    /**
     * The id of the signed-in user, or null when nobody is signed in.
     */
    public String getUserId() {
        User user = getCurrentUser();
        // No cached user means no session, so this returns null rather than failing.
        return user != null ? user.getId() : null;
    }

    /**
     * Loads the user again from the server, which also refreshes the cached copy; the callback may
     * be null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void updateAuth(ApiCallback callback) {
        // Subscribes without choosing threads, so the callbacks run on whatever thread
        // UserRepository's observable emits on.
        UserRepository.getCurrentUser(App.getAppContext()).subscribe(user -> {
            if (callback != null) {
                callback.onSuccess(user);
            }
        }, error -> {
            Logger.warn("Unable to refresh the session: " + error);
            if (callback != null) {
                // The first onError argument is always null; only the error's message is passed.
                callback.onError(null, error.getMessage());
            }
        });
    }

    /**
     * The session ended (logout): every listener drops what it kept for the user.
     */
    public void clear() {
        for (SessionListener listener : listeners) {
            listener.onSessionCleared();
        }
    }
}
