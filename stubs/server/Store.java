/*
 * Part of the stand-in for the app's servers (see StandInServer): everything it keeps, in memory, and the
 * lists of data.json. Handlers synchronize on the store while they read or change it.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** What only a server can list: data.json beside StandInServer, read from the project folder. */
    final JsonObject data;
    /** The users by id, each as the app's User model reads it. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Access token to user id. */
    final Map<String, String> accessTokens = new HashMap<>();
    private long lastId;

    // Chat
    /** The messages published to each PubNub channel ("subscribe key/channel"), oldest first. */
    final Map<String, List<ChatStandIn.Message>> chatMessages = new HashMap<>();
    /** The device tokens registered for push notifications, each with its channels. */
    final Map<String, List<String>> pushChannels = new HashMap<>();
    /** The newest timetoken handed out (PubNub's clock: tenths of a microsecond since 1970). */
    long chatClock;

    Store() {
        try {
            data = JsonParser.parseString(Files.readString(Path.of("stubs", "server", "data.json"), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in reads stubs/server/data.json from the project folder", e);
        }
    }

    /** A new id, unique in this server. */
    synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** The id of the user whose access token the request carries; 401 without a valid one. */
    synchronized String userId(Request request) {
        String auth = request.authorization;
        String id = auth == null ? null : accessTokens.get(auth.replaceFirst("(?i)^Bearer\\s+", ""));
        if (id == null) {
            throw new HttpError(401, "The access token is missing or no longer valid.");
        }
        return id;
    }
}
