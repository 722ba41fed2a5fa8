/*
 * Reads cached users by id; find and getUser both delegate to UserCache.getUser, so they behave
 * identically.
 */
package net.fenratix.android;

import net.fenratix.android.api.BasicUser;

/**
 * Users already seen in this session, by id (see UserCache).
 */
public final class UserLookup {
    private UserLookup() {
    }

    /**
     * The user with this id, or null when none was cached.
     */
    public static BasicUser find(String id) {
        return UserCache.getUser(id);
    }

    public static BasicUser getUser(String id) {
        return UserCache.getUser(id);
    }
}
