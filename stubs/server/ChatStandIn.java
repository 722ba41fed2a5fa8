/*
 * Part of the stand-in for the app's servers (see StandInServer): the PubNub chat service, as the app's
 * PubNub client (pubnub-gson, App.pubnub()) reaches it over its REST API. It serves publish, history (v2),
 * subscribe (long poll from a timetoken), the presence leave of an unsubscribe and the push registration of
 * channels, over the messages it keeps in memory per subscribe key and channel.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ChatStandIn {

    /** How long a subscribe waits for a message before it is answered with none, as PubNub's does. */
    static final long SUBSCRIBE_WAIT_MS = 30_000;

    /** One published message. */
    static final class Message {
        final String channel;
        final long timetoken;
        final JsonElement payload;
        final String publisher;

        Message(String channel, long timetoken, JsonElement payload, String publisher) {
            this.channel = channel;
            this.timetoken = timetoken;
            this.payload = payload;
            this.publisher = publisher;
        }
    }

    private ChatStandIn() {
    }

    static void register(Routes routes, Store store) {
        routes.add("GET", "publish/{pubKey}/{subKey}/0/{channel}/0/{message}", req -> publish(store, req));
        routes.add("GET", "v2/history/sub-key/{subKey}/channel/{channel}", req -> history(store, req));
        routes.add("GET", "v2/subscribe/{subKey}/{channels}/0", req -> subscribe(store, req));
        routes.add("GET", "v2/presence/sub-key/{subKey}/channel/{channels}/leave", req -> leave(req));
        routes.add("GET", "v1/push/sub-key/{subKey}/devices/{pushToken}", req -> push(store, req));
    }

    /** Stores the message on its channel and wakes the subscribers waiting on it: [1, "Sent", timetoken]. */
    private static Response publish(Store store, Request req) {
        JsonElement payload;
        try {
            payload = JsonParser.parseString(req.param("message"));
        } catch (JsonSyntaxException e) {
            throw new HttpError(400, "Invalid JSON");
        }
        String channel = req.param("channel");
        long timetoken;
        synchronized (store) {
            timetoken = nextTimetoken(store);
            // Every message is kept for history here, whereas PubNub leaves a message out of
            // history when the publish carries store=0, a parameter this stub ignores along with
            // meta.
            store.chatMessages.computeIfAbsent(key(req.param("subKey"), channel), k -> new ArrayList<>())
                    .add(new Message(channel, timetoken, payload, req.query.get("uuid")));
            store.notifyAll();
        }
        JsonArray answer = new JsonArray();
        answer.add(1);
        answer.add("Sent");
        answer.add(String.valueOf(timetoken));
        return Response.json(answer);
    }

    /**
     * The messages of one channel, in the order they were published: those older than start and not older
     * than end, at most count of them, the oldest ones with reverse (unless both start and end are given),
     * else the newest: [[messages], first timetoken, last timetoken].
     */
    private static Response history(Store store, Request req) {
        Long start = timetoken(req.query.get("start"));
        Long end = timetoken(req.query.get("end"));
        int count = req.query.containsKey("count") ? Math.min(100, Math.max(1, Integer.parseInt(req.query.get("count")))) : 100;
        boolean fromOldest = "true".equals(req.query.get("reverse")) && (start == null || end == null);
        List<Message> found = new ArrayList<>();
        synchronized (store) {
            for (Message m : store.chatMessages.getOrDefault(key(req.param("subKey"), req.param("channel")), List.of())) {
                if ((start == null || m.timetoken < start) && (end == null || m.timetoken >= end)) {
                    found.add(m);
                }
            }
        }
        if (found.size() > count) {
            found = fromOldest ? found.subList(0, count) : found.subList(found.size() - count, found.size());
        }
        boolean withTimetokens = "true".equals(req.query.get("include_token"));
        JsonArray messages = new JsonArray();
        for (Message m : found) {
            if (withTimetokens) {
                JsonObject item = new JsonObject();
                item.add("message", m.payload);
                item.addProperty("timetoken", m.timetoken);
                messages.add(item);
            } else {
                messages.add(m.payload);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(messages);
        answer.add(found.isEmpty() ? 0 : found.get(0).timetoken);
        answer.add(found.isEmpty() ? 0 : found.get(found.size() - 1).timetoken);
        return Response.json(answer);
    }

    /**
     * Without a timetoken (tt=0) answers at once with the current one; from a timetoken, waits until a
     * newer message reaches one of the channels (or SUBSCRIBE_WAIT_MS pass) and answers with every newer
     * message of those channels and the timetoken to ask from next.
     */
    private static Response subscribe(Store store, Request req) throws InterruptedException {
        Long since = timetoken(req.query.get("tt"));
        // Only the channels named in the path are read: PubNub's channel-group query parameter is
        // ignored here, and presence channels ending in -pnpres are treated as plain channels that
        // never get join or leave events.
        Set<String> channels = new LinkedHashSet<>(Arrays.asList(req.param("channels").split(",")));
        channels.remove("");
        String subKey = req.param("subKey");
        List<Message> found = new ArrayList<>();
        long next;
        synchronized (store) {
            if (since == null || since == 0) {
                next = nextTimetoken(store);
            } else {
                long deadline = System.currentTimeMillis() + SUBSCRIBE_WAIT_MS;
                for (long left = SUBSCRIBE_WAIT_MS; ; left = deadline - System.currentTimeMillis()) {
                    for (String channel : channels) {
                        for (Message m : store.chatMessages.getOrDefault(key(subKey, channel), List.of())) {
                            if (m.timetoken > since) {
                                found.add(m);
                            }
                        }
                    }
                    if (!found.isEmpty() || left <= 0) {
                        break;
                    }
                    store.wait(left);
                }
                next = Math.max(since, store.chatClock);
            }
        }
        found.sort((a, b) -> Long.compare(a.timetoken, b.timetoken));
        JsonArray messages = new JsonArray();
        for (Message m : found) {
            JsonObject item = new JsonObject();
            item.addProperty("a", "1");
            item.addProperty("f", 0);
            item.addProperty("i", m.publisher);
            // The region is always 1 here, whereas PubNub reports the region that actually served
            // the timetoken.
            item.add("p", region(m.timetoken));
            item.addProperty("k", subKey);
            item.addProperty("c", m.channel);
            item.add("d", m.payload);
            messages.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("t", region(next));
        answer.add("m", messages);
        return Response.json(answer);
    }

    /** An unsubscribe leaves the channels: nothing is kept of who listens, so there is nothing to forget. */
    private static Response leave(Request req) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "OK");
        answer.addProperty("action", "leave");
        answer.addProperty("service", "Presence");
        return Response.json(answer);
    }

    /** Adds the channels named by add to those registered for the device token (of its push type). */
    private static Response push(Store store, Request req) {
        String device = req.param("subKey") + "/" + req.query.getOrDefault("type", "gcm") + "/" + req.param("pushToken");
        synchronized (store) {
            List<String> channels = store.pushChannels.computeIfAbsent(device, k -> new ArrayList<>());
            // Only add is read: PubNub's push endpoint also takes remove, which drops those
            // channels from the device, but here a remove request leaves the list as it was and
            // still answers Modified Channels.
            for (String channel : req.query.getOrDefault("add", "").split(",")) {
                if (!channel.isEmpty() && !channels.contains(channel)) {
                    channels.add(channel);
                }
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(1);
        answer.add("Modified Channels");
        return Response.json(answer);
    }

    /** A timetoken newer than any handed out before: PubNub's clock, never twice the same. */
    private static long nextTimetoken(Store store) {
        store.chatClock = Math.max(store.chatClock + 1, System.currentTimeMillis() * 10_000);
        return store.chatClock;
    }

    private static Long timetoken(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Invalid timetoken");
        }
    }

    private static JsonObject region(long timetoken) {
        JsonObject t = new JsonObject();
        t.addProperty("t", String.valueOf(timetoken));
        t.addProperty("r", 1);
        return t;
    }

    private static String key(String subKey, String channel) {
        return subKey + "/" + channel;
    }
}
