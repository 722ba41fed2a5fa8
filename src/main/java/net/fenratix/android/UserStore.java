/*
 * Static access to user data: the signed-in user comes from UserRepository's device cache, and
 * opened users go into UserCache so another screen can fetch them by id.
 */
package net.fenratix.android;

import android.content.Context;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;

/**
 * The signed-in user and the users the screens open.
 */
public final class UserStore {
    private UserStore() {
    }

    /**
     * The signed-in user as cached on this device.
     */
    public static User getCurrentUser(Context context) {
        return UserRepository.getCachedUser(context);
    }

    /**
     * Keeps a user the user opened, so the next screen can look it up by id (see UserCache).
     */
    public static void save(BasicUser user) {
        // Null users and users without an id are skipped, because the cache is keyed by id.
        if (user != null && user.getId() != null) {
            UserCache.cacheUser(user);
        }
    }
}
