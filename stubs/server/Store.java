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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    // Accounts
    /** User id to password. */
    final Map<String, String> passwords = new HashMap<>();
    /** Refresh token to user id. */
    final Map<String, String> refreshTokens = new HashMap<>();
    /** Access tokens of the app itself (client credentials), which name no user. */
    final Set<String> clientTokens = new LinkedHashSet<>();
    /** User id to the notification settings the user changed (setting id to on or off). */
    final Map<String, Map<String, Boolean>> notificationSettings = new HashMap<>();
    /** User id to the account preferences the user sent. */
    final Map<String, Map<String, Boolean>> preferences = new HashMap<>();
    /** User id to push token. */
    final Map<String, String> pushTokens = new HashMap<>();
    /** User id to the phone code sent, and the phone it was sent to. */
    final Map<String, String[]> phoneCodes = new HashMap<>();
    /** Password-reset token to user id; e-mail confirmation token to user id. */
    final Map<String, String> resetTokens = new HashMap<>();
    final Map<String, String> emailTokens = new HashMap<>();
    /** Uploaded pictures by id (avatars, verification ids). */
    final Map<String, byte[]> pictures = new HashMap<>();
    /** Connections ("a|b", a < b), requests ("from>to"), follows ("follower>type/id"), mutes, blocks. */
    final Set<String> connections = new LinkedHashSet<>();
    final Set<String> connectionRequests = new LinkedHashSet<>();
    final Set<String> follows = new LinkedHashSet<>();
    final Set<String> mutes = new LinkedHashSet<>();
    final Set<String> blocks = new LinkedHashSet<>();
    /** Groups and institutions by id, each as the app's Group model reads it (no viewer-relative fields). */
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** Group id to member ids, to ids that asked to join, to ids invited. */
    final Map<String, Set<String>> members = new HashMap<>();
    final Map<String, Set<String>> joinRequests = new HashMap<>();
    final Map<String, Set<String>> invites = new HashMap<>();
    /** Group id to its pinned message. */
    final Map<String, JsonObject> pinnedMessages = new HashMap<>();

    // Cases
    /** The root URL of this server, for the URLs it hands out (case pages, uploaded files). */
    String baseUrl;
    /** The cases, posts and polls by id, each as the app's Case reads it; in the order they were created. */
    final Map<String, JsonObject> cases = new LinkedHashMap<>();
    /** Case ids, newest publication last. */
    final List<String> published = new ArrayList<>();
    /** The uploaded files by id (case files and consent signatures). */
    final Map<String, Request.Part> files = new HashMap<>();
    /** Case id to its comments, oldest first. */
    final Map<String, List<JsonObject>> comments = new HashMap<>();
    /** Comment id to the ids of the users who like it; "commentId-userId" to when. */
    final Map<String, Set<String>> commentLikes = new HashMap<>();
    final Map<String, String> likedAt = new HashMap<>();
    /** Case id to the ids of its followers, who viewed it, who muted it. */
    final Map<String, Set<String>> caseFollowers = new HashMap<>();
    final Map<String, Set<String>> caseViewers = new HashMap<>();
    final Map<String, Set<String>> caseMuted = new HashMap<>();
    /** Poll id to user id to the answer's text. */
    final Map<String, Map<String, String>> pollVotes = new HashMap<>();
    /** Reports of cases and comments, and signed consents, as sent. */
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, JsonObject> consents = new HashMap<>();
    /** What happened to a user's content, by user id, newest last (UpdatesResourceEntry). */
    final Map<String, List<JsonObject>> updates = new HashMap<>();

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
