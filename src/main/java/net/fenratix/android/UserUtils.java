/*
 * Puts users shown in lists into UserCache. Users that are null or lack an id are skipped, since
 * they could never be found again by id.
 */
package net.fenratix.android;

import net.fenratix.android.api.BasicUser;

/**
 * Helpers for users shown in lists.
 */
public final class UserUtils {
    private UserUtils() {
    }

    /**
     * Readies a user for display: caches it by id, so rows and screens can look it up later.
     */
    public static void prepare(BasicUser user) {
        if (user != null && user.getId() != null) {
            UserCache.cacheUser(user);
        }
    }
}
