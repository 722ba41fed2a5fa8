/*
 * Returns BaseRepository's own Gson, so models parsed here follow the API's rules.
 */
package net.fenratix.android.api;

import com.google.gson.Gson;

/**
 * The Gson of the API's bodies, for code that reads or writes models outside a request.
 */
public final class GsonProvider {

    private GsonProvider() {
    }

    public static Gson getGson() {
        return BaseRepository.getGson();
    }
}
