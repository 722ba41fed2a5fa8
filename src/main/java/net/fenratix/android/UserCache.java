/*
 * Keeps BasicUser objects by id in one static HashMap for the life of the process. cacheUser
 * routes a single user through cacheUsers, and a repeated id replaces the older entry.
 */
package net.fenratix.android;

import java.util.HashMap;
import java.util.Map;

import net.fenratix.android.api.BasicUser;

public class UserCache {
    private static Map<String, BasicUser> usersById;

    static {
        usersById = new HashMap<>();
    }

    public static BasicUser getUser(String id) {
        return usersById.get(id);
    }

    public static void cacheUser(BasicUser user) {
        Map<String, BasicUser> usersWrapper = new HashMap<>();
        usersWrapper.put(user.getId(), user);
        cacheUsers(usersWrapper);
    }

    public static void cacheUsers(Map<String, BasicUser> users) {
        usersById.putAll(users);
    }
}
