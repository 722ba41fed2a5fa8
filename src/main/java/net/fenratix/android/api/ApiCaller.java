/*
 * Base class for the managers. createGson hands back BaseRepository's shared instance rather than
 * building a new one, and HasUsers makes the api package's interface available as a nested type.
 */
package net.fenratix.android.api;

import com.google.gson.Gson;

/**
 * Base of the older callback-style managers.
 */
public class ApiCaller {

    protected ApiCaller() {
    }

    /**
     * The Gson of the API's bodies.
     */
    public static Gson createGson() {
        return BaseRepository.getGson();
    }

    /**
     * A reply that carries a map of users; the users are cached as the reply is read.
     */
    public interface HasUsers extends net.fenratix.android.api.HasUsers {
    }
}
