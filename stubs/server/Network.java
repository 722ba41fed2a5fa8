/*
 * Part of the stand-in for the app's servers (see StandInServer): the network. Other users' profiles,
 * connection requests (send, accept, decline, cancel), follows, mutes and blocks, the lists of connections,
 * followers and suggestions, groups and institutions (data.json's "groups" and "institutions": details,
 * members, join and leave, join requests, invites, pinned messages) and the search for people and groups.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static server.Accounts.ok;
import static server.Accounts.page;
import static server.Accounts.string;
import static server.Accounts.success;

final class Network {

    /** The names a group or an institution goes by in the app's paths. */
    private static final String[] GROUP_TYPES = {"group", "groups", "institution", "institutions"};

    private Network() {
    }

    static void register(Routes routes, Store store) {
        for (String kind : new String[]{"groups", "institutions"}) {
            for (JsonElement g : store.data.getAsJsonArray(kind)) {
                JsonObject group = g.getAsJsonObject().deepCopy();
                group.addProperty("type", kind.substring(0, kind.length() - 1));
                // the join label and alternate id stay absent where data.json gives none: the app has its own
                for (String field : new String[]{"description", "access", "image_url", "avatar_url", "background_image_url"}) {
                    if (!group.has(field)) {
                        group.addProperty(field, "");
                    }
                }
                group.addProperty("title", string(group, "name"));
                group.addProperty("has_background_image", false);
                store.groups.put(string(group, "id"), group);
            }
        }

        // people
        routes.add("GET", "api/profile/feeds/user/{id}", req -> userTarget(store, req));
        routes.add("POST", "api/profile/connections/user/{id}", req -> connectUser(store, req));
        routes.add("POST", "api/profile/connections/users/{id}", req -> connectUser(store, req));
        routes.add("GET", "api/profile/connections/pending/invites", req -> pending(store, req));
        routes.add("GET", "api/profile/connections/user", req -> {
            synchronized (store) {
                return page(users(store, store.userId(req), connectionsOf(store, store.userId(req))), req);
            }
        });
        routes.add("GET", "api/connections/user/{id}", req -> {
            synchronized (store) {
                String viewer = store.userId(req);
                return page(users(store, viewer, connectionsOf(store, knownUser(store, req.param("id")))), req);
            }
        });
        routes.add("GET", "api/profile/network/suggest/user", req -> suggestions(store, req));
        routes.add("GET", "api/profile/follows/in/user", req -> {
            synchronized (store) {
                String me = store.userId(req);
                return page(users(store, me, followersOf(store, "user/" + me)), req);
            }
        });
        routes.add("GET", "api/profile/follows/out/user", req -> {
            synchronized (store) {
                String me = store.userId(req);
                List<String> followed = new ArrayList<>();
                for (String f : store.follows) {
                    if (f.startsWith(me + ">user/")) {
                        followed.add(f.substring(f.indexOf('/') + 1));
                    }
                }
                return page(users(store, me, followed), req);
            }
        });
        routes.add("POST", "api/block/user/{id}", req -> {
            synchronized (store) {
                String me = store.userId(req);
                String other = knownUser(store, req.param("id"));
                store.blocks.add(me + ">" + other);
                store.connections.remove(pair(me, other));
                store.connectionRequests.remove(me + ">" + other);
                store.connectionRequests.remove(other + ">" + me);
                return success();
            }
        });
        routes.add("GET", "api/network/search", req -> searchNetwork(store, req));
        for (String type : new String[]{"user", "users"}) {
            routes.add("GET", "api/follows/in/" + type + "/{id}", req -> {
                synchronized (store) {
                    return page(users(store, store.userId(req), followersOf(store, "user/" + knownUser(store, req.param("id")))), req);
                }
            });
            routes.add("POST", "api/profile/follows/out/" + type + "/{id}", req -> follow(store, req, "user"));
            routes.add("POST", "api/profile/muting/" + type + "/{id}", req -> mute(store, req, "user"));
        }

        // groups and institutions
        routes.add("GET", "api/profile/feeds/user/{id}/groups-and-institutions", req -> {
            synchronized (store) {
                String viewer = store.userId(req);
                return ok(entries(store, viewer, groupsOf(store, knownUser(store, req.param("id"))), req));
            }
        });
        for (String type : GROUP_TYPES) {
            String kind = type.startsWith("group") ? "group" : "institution";
            routes.add("GET", "api/profile/feeds/" + type + "/suggest", req -> suggestGroups(store, req, kind));
            routes.add("GET", "api/profile/feeds/" + type, req -> {
                synchronized (store) {
                    String me = store.userId(req);
                    List<String> mine = new ArrayList<>();
                    for (String id : groupsOf(store, me)) {
                        if (kind.equals(string(store.groups.get(id), "type"))) {
                            mine.add(id);
                        }
                    }
                    return ok(entries(store, me, mine, req));
                }
            });
            routes.add("GET", "api/profile/feeds/" + type + "/{id}", req -> groupTarget(store, req));
            routes.add("GET", "api/profile/feeds/" + type + "/{id}/members", req -> {
                synchronized (store) {
                    return page(users(store, store.userId(req), new ArrayList<>(membersOf(store, knownGroup(store, req)))), req);
                }
            });
            routes.add("GET", "api/profile/feeds/" + type + "/{id}/colleague-membership", req -> {
                synchronized (store) {
                    String me = store.userId(req);
                    List<String> colleagues = new ArrayList<>(membersOf(store, knownGroup(store, req)));
                    colleagues.retainAll(connectionsOf(store, me));
                    return page(users(store, me, colleagues), req);
                }
            });
            routes.add("GET", "api/profile/feeds/" + type + "/{id}/members-for-invite", req -> membersForInvite(store, req));
            routes.add("GET", "api/profile/feeds/" + type + "/{id}/groups", req -> {
                synchronized (store) {
                    String parent = knownGroup(store, req);
                    List<JsonElement> found = new ArrayList<>();
                    for (JsonObject g : store.groups.values()) {
                        if (parent.equals(string(g, "institution_id"))) {
                            found.add(group(store, store.userId(req), string(g, "id")));
                        }
                    }
                    return page(found, req);
                }
            });
            routes.add("POST", "api/profile/connections/" + type + "/{id}", req -> connectGroup(store, req));
            routes.add("GET", "api/profile/connections/" + type + "/{id}/invites", req -> invitesOf(store, req));
            routes.add("POST", "api/profile/connections/" + type + "/{id}/invite", req -> invite(store, req));
            routes.add("GET", "api/follows/in/" + type + "/{id}", req -> {
                synchronized (store) {
                    String id = knownGroup(store, req);
                    return page(users(store, store.userId(req), followersOf(store, kind + "/" + id)), req);
                }
            });
            routes.add("POST", "api/profile/follows/out/" + type + "/{id}", req -> follow(store, req, kind));
            routes.add("POST", "api/profile/muting/" + type + "/{id}", req -> mute(store, req, kind));
        }
        for (String kind : new String[]{"groups", "institutions"}) {
            routes.add("GET", "api/" + kind + "/search", req -> searchGroups(store, req, kind.substring(0, kind.length() - 1)));
            routes.add("POST", "api/" + kind + "/{id}/join", req -> joinOrLeave(store, req, true));
            routes.add("POST", "api/" + kind + "/{id}/leave", req -> joinOrLeave(store, req, false));
            routes.add("POST", "api/" + kind + "/{id}/pinned-message", req -> pin(store, req));
            routes.add("POST", "api/" + kind + "/{id}/{action}", req -> moderate(store, req));
        }
    }

    // Lookups

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    static Set<String> membersOf(Store store, String groupId) {
        return store.members.computeIfAbsent(groupId, k -> new LinkedHashSet<>());
    }

    private static String knownUser(Store store, String id) {
        if (!store.users.containsKey(id)) {
            throw new HttpError(404, "There is no user " + id + ".");
        }
        return id;
    }

    private static String knownGroup(Store store, Request req) {
        String id = req.param("id");
        if (!store.groups.containsKey(id)) {
            throw new HttpError(404, "There is no group or institution " + id + ".");
        }
        return id;
    }

    /** How [viewer] stands with [other]: connected, sent, received or not connected. */
    static String status(Store store, String viewer, String other) {
        if (store.connections.contains(pair(viewer, other))) {
            return "connected";
        }
        if (store.connectionRequests.contains(viewer + ">" + other)) {
            return "sent";
        }
        return store.connectionRequests.contains(other + ">" + viewer) ? "received" : "not connected";
    }

    /** A user as [viewer] sees them: the stored record with the connection status and follow between them. */
    static JsonObject user(Store store, String viewer, String id) {
        JsonObject u = store.users.get(id).deepCopy();
        u.addProperty("connection_status", id.equals(viewer) ? "not connected" : status(store, viewer, id));
        u.addProperty("following", store.follows.contains(viewer + ">user/" + id));
        if (!id.equals(viewer)) {
            u.remove("email");
            u.remove("professional_email");
            u.remove("contact");
        }
        return u;
    }

    private static List<JsonElement> users(Store store, String viewer, Iterable<String> ids) {
        List<JsonElement> list = new ArrayList<>();
        for (String id : ids) {
            if (store.users.containsKey(id)) {
                list.add(user(store, viewer, id));
            }
        }
        return list;
    }

    private static List<String> connectionsOf(Store store, String id) {
        List<String> ids = new ArrayList<>();
        for (String p : store.connections) {
            String[] two = p.split("\\|");
            if (two[0].equals(id) || two[1].equals(id)) {
                ids.add(two[0].equals(id) ? two[1] : two[0]);
            }
        }
        return ids;
    }

    private static List<String> followersOf(Store store, String target) {
        List<String> ids = new ArrayList<>();
        for (String f : store.follows) {
            if (f.endsWith(">" + target)) {
                ids.add(f.substring(0, f.indexOf('>')));
            }
        }
        return ids;
    }

    private static List<String> groupsOf(Store store, String userId) {
        List<String> ids = new ArrayList<>();
        for (String id : store.groups.keySet()) {
            if (membersOf(store, id).contains(userId)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static boolean blocked(Store store, String a, String b) {
        return store.blocks.contains(a + ">" + b) || store.blocks.contains(b + ">" + a);
    }

    // People

    private static Response userTarget(Store store, Request req) {
        synchronized (store) {
            String viewer = store.userId(req);
            String id = knownUser(store, req.param("id"));
            JsonObject response = new JsonObject();
            response.addProperty("id", id);
            JsonObject target = user(store, viewer, id);
            response.add("target", target);
            response.addProperty("connection_status", string(target, "connection_status"));
            response.addProperty("follows_target", store.follows.contains(viewer + ">user/" + id));
            response.addProperty("connection_count", connectionsOf(store, id).size());
            response.addProperty("follower_count", followersOf(store, "user/" + id).size());
            int following = 0;
            for (String f : store.follows) {
                if (f.startsWith(id + ">")) {
                    following++;
                }
            }
            response.addProperty("following_count", following);
            response.addProperty("cases_count", CaseFeeds.casesOf(store, id, CaseFeeds.PUBLISHED).size());
            response.addProperty("draft_case_count", CaseFeeds.casesOf(store, id, CaseFeeds.PUBLISHED.negate()).size());
            response.addProperty("following_case_count", CaseFeeds.followedBy(store, id, id).size());
            JsonArray connections = new JsonArray();
            connectionsOf(store, id).forEach(connections::add);
            response.add("connections", connections);
            response.addProperty("description", string(target, "description"));
            return ok(response);
        }
    }

    /** Sends, accepts, declines or cancels a connection request, or ends a connection. */
    private static Response connectUser(Store store, Request req) {
        Map<String, String> form = req.form();
        boolean connect = Boolean.parseBoolean(Accounts.required(form, "connect"));
        synchronized (store) {
            String me = store.userId(req);
            String other = knownUser(store, req.param("id"));
            if (other.equals(me)) {
                throw new HttpError(422, "You cannot connect with yourself.");
            }
            if (connect && blocked(store, me, other)) {
                throw new HttpError(422, "You cannot connect with this user.");
            }
            if (connect) {
                if (store.connectionRequests.remove(other + ">" + me)) {
                    store.connections.add(pair(me, other));
                } else if (!store.connections.contains(pair(me, other))) {
                    store.connectionRequests.add(me + ">" + other);
                }
            } else {
                store.connections.remove(pair(me, other));
                store.connectionRequests.remove(other + ">" + me);
                store.connectionRequests.remove(me + ">" + other);
            }
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            body.addProperty("connection_status", status(store, me, other));
            return Response.json(body);
        }
    }

    /** The requests the user was sent: people who asked to connect and groups that invited them. */
    private static Response pending(Store store, Request req) {
        synchronized (store) {
            String me = store.userId(req);
            List<JsonElement> found = new ArrayList<>();
            for (String r : store.connectionRequests) {
                if (r.endsWith(">" + me)) {
                    found.add(user(store, me, r.substring(0, r.indexOf('>'))));
                }
            }
            for (Map.Entry<String, Set<String>> e : store.invites.entrySet()) {
                if (e.getValue().contains(me)) {
                    found.add(group(store, me, e.getKey()));
                }
            }
            return page(found, req);
        }
    }

    private static Response suggestions(Store store, Request req) {
        synchronized (store) {
            String me = store.userId(req);
            List<String> ids = new ArrayList<>();
            for (String id : store.users.keySet()) {
                if (!id.equals(me) && "not connected".equals(status(store, me, id)) && !blocked(store, me, id)) {
                    ids.add(id);
                }
            }
            return page(users(store, me, ids), req);
        }
    }

    private static Response follow(Store store, Request req, String kind) {
        return mark(store, req, kind, "following", store.follows);
    }

    private static Response mute(Store store, Request req, String kind) {
        return mark(store, req, kind, "muted", store.mutes);
    }

    /** Adds "me>kind/id" to [marks], or takes it out, as the form's [field] says; answers it. */
    private static Response mark(Store store, Request req, String kind, String field, Set<String> marks) {
        boolean on = Boolean.parseBoolean(Accounts.required(req.form(), field));
        synchronized (store) {
            String me = store.userId(req);
            String id = kind.equals("user") ? knownUser(store, req.param("id")) : knownGroup(store, req);
            if (on) {
                marks.add(me + ">" + kind + "/" + id);
            } else {
                marks.remove(me + ">" + kind + "/" + id);
            }
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            body.addProperty(field, on);
            return Response.json(body);
        }
    }

    // Groups

    /** A group as [viewer] sees it: the stored record with the viewer's membership. */
    static JsonObject group(Store store, String viewer, String id) {
        JsonObject g = store.groups.get(id).deepCopy();
        String status = membersOf(store, id).contains(viewer) ? "connected"
                : store.joinRequests.getOrDefault(id, Set.of()).contains(viewer) ? "sent"
                : store.invites.getOrDefault(id, Set.of()).contains(viewer) ? "received" : "not connected";
        g.addProperty("connection_status", status);
        g.addProperty("is_member", membersOf(store, id).contains(viewer));
        JsonObject pinned = store.pinnedMessages.get(id);
        if (pinned != null) {
            g.add("pinned_message", pinned);
        }
        return g;
    }

    private static boolean canJoin(Store store, String viewer, String id) {
        JsonObject g = store.groups.get(id);
        return !membersOf(store, id).contains(viewer)
                && (!"closed".equals(string(g, "access")) || store.invites.getOrDefault(id, Set.of()).contains(viewer));
    }

    private static boolean isAdmin(Store store, String viewer, String id) {
        for (JsonElement admin : store.groups.get(id).getAsJsonArray("admins") == null ? new JsonArray()
                : store.groups.get(id).getAsJsonArray("admins")) {
            if (admin.getAsString().equals(viewer)) {
                return true;
            }
        }
        return false;
    }

    /** The details of a group: the group, the viewer's standing and its counts. */
    private static JsonObject details(Store store, String viewer, String id) {
        JsonObject target = group(store, viewer, id);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.add("target", target);
        d.addProperty("connection_status", string(target, "connection_status"));
        boolean member = membersOf(store, id).contains(viewer);
        d.addProperty("can_join", canJoin(store, viewer, id));
        // whether a member may leave, already before joining: joining (from the suggestions or the details) keeps it
        d.addProperty("can_leave", true);
        d.addProperty("can_invite", member);
        d.addProperty("can_create_case", member);
        d.addProperty("can_post_to_feed", member);
        d.addProperty("is_admin", isAdmin(store, viewer, id));
        d.addProperty("is_founder", false);
        d.addProperty("member_count", membersOf(store, id).size());
        List<String> colleagues = new ArrayList<>(membersOf(store, id));
        colleagues.retainAll(connectionsOf(store, viewer));
        d.addProperty("colleague_member_count", colleagues.size());
        d.addProperty("other_member_count", membersOf(store, id).size() - colleagues.size() - (member ? 1 : 0));
        d.addProperty("follows_target", store.follows.contains(viewer + ">" + string(target, "type") + "/" + id));
        // a number: the update's Resource reads it as one, GroupEntry as a boolean
        d.addProperty("muted_target", store.mutes.contains(viewer + ">" + string(target, "type") + "/" + id) ? 1 : 0);
        JsonArray users = new JsonArray();
        colleagues.forEach(users::add);
        d.add("users", users);
        d.add("founders", new JsonArray());
        d.addProperty("founder_type", "user");
        return d;
    }

    private static Response groupTarget(Store store, Request req) {
        synchronized (store) {
            return ok(details(store, store.userId(req), knownGroup(store, req)));
        }
    }

    /** Groups as the app's GroupEntriesResponse reads them: entries of one page, with the users they name. */
    private static JsonObject entries(Store store, String viewer, List<String> ids, Request req) {
        int perPage = 20;
        int page = Math.max(1, Accounts.number(req.query.get("page"), 1));
        JsonArray list = new JsonArray();
        JsonObject users = new JsonObject();
        for (int i = (page - 1) * perPage; i < Math.min(ids.size(), page * perPage); i++) {
            JsonObject entry = details(store, viewer, ids.get(i));
            list.add(entry);
            for (JsonElement u : entry.getAsJsonArray("users")) {
                users.add(u.getAsString(), user(store, viewer, u.getAsString()));
            }
        }
        JsonObject r = new JsonObject();
        r.add("entries", list);
        r.add("users", users);
        r.addProperty("page", page);
        r.addProperty("per_page", perPage);
        r.addProperty("pages", Math.max(1, (ids.size() + perPage - 1) / perPage));
        r.addProperty("total", ids.size());
        return r;
    }

    private static Response suggestGroups(Store store, Request req, String kind) {
        synchronized (store) {
            String me = store.userId(req);
            List<String> ids = new ArrayList<>();
            for (JsonObject g : store.groups.values()) {
                String id = string(g, "id");
                if (kind.equals(string(g, "type")) && canJoin(store, me, id)) {
                    ids.add(id);
                }
            }
            return ok(entries(store, me, ids, req));
        }
    }

    /** Joins (an open group at once; others by a join request) or leaves a group. */
    private static String join(Store store, String me, String id, boolean connect) {
        if (!connect) {
            membersOf(store, id).remove(me);
            store.joinRequests.getOrDefault(id, new LinkedHashSet<>()).remove(me);
            store.invites.getOrDefault(id, new LinkedHashSet<>()).remove(me);
            return "not connected";
        }
        if (!canJoin(store, me, id)) {
            if (membersOf(store, id).contains(me)) {
                return "connected";
            }
            throw new HttpError(422, "This group is closed; it can be joined by invitation only.");
        }
        boolean invited = store.invites.getOrDefault(id, new LinkedHashSet<>()).remove(me);
        if (invited || "open".equals(string(store.groups.get(id), "access"))) {
            membersOf(store, id).add(me);
            store.joinRequests.getOrDefault(id, new LinkedHashSet<>()).remove(me);
            return "connected";
        }
        store.joinRequests.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(me);
        return "sent";
    }

    private static Response connectGroup(Store store, Request req) {
        boolean connect = Boolean.parseBoolean(Accounts.required(req.form(), "connect"));
        synchronized (store) {
            String me = store.userId(req);
            String id = knownGroup(store, req);
            String status = join(store, me, id, connect);
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            body.addProperty("connection_status", status);
            JsonObject update = new JsonObject();
            update.addProperty("id", store.newId());
            update.addProperty("verb", connect ? ("connected".equals(status) ? "join" : "join_request") : "leave");
            update.addProperty("actor", me);
            update.add("resource", details(store, me, id));
            body.add("update", update);
            return Response.json(body);
        }
    }

    private static Response joinOrLeave(Store store, Request req, boolean joining) {
        JsonElement sent = req.json();
        synchronized (store) {
            String me = store.userId(req);
            String id = knownGroup(store, req);
            String userId = sent != null && sent.isJsonObject() && !string(sent.getAsJsonObject(), "user_id").isEmpty()
                    ? knownUser(store, string(sent.getAsJsonObject(), "user_id")) : me;
            if (!userId.equals(me) && !isAdmin(store, me, id)) {
                throw new HttpError(403, "Only an admin of the group can do this for another user.");
            }
            join(store, userId, id, joining);
            return success();
        }
    }

    /** An admin's answer to a join request: approve (or grant) lets the user in, anything else turns them away. */
    private static Response moderate(Store store, Request req) {
        JsonElement sent = req.json();
        synchronized (store) {
            String me = store.userId(req);
            String id = knownGroup(store, req);
            if (!isAdmin(store, me, id)) {
                throw new HttpError(403, "Only an admin of the group can answer join requests.");
            }
            String userId = sent == null || !sent.isJsonObject() ? "" : string(sent.getAsJsonObject(), "user_id");
            if (!store.joinRequests.getOrDefault(id, new LinkedHashSet<>()).remove(userId)) {
                throw new HttpError(404, "There is no join request of user " + userId + ".");
            }
            String action = req.param("action");
            if (action.startsWith("approve") || action.startsWith("grant") || action.startsWith("accept")) {
                membersOf(store, id).add(userId);
            }
            JsonObject response = new JsonObject();
            response.add("entries", new JsonArray());
            return ok(response);
        }
    }

    private static Response pin(Store store, Request req) {
        String body;
        String type = req.contentType == null ? "" : req.contentType;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            body = req.form().getOrDefault("body", "");
        } else {
            JsonElement sent = req.json();
            body = sent == null || !sent.isJsonObject() ? "" : string(sent.getAsJsonObject(), "body");
        }
        synchronized (store) {
            String me = store.userId(req);
            String id = knownGroup(store, req);
            if (!isAdmin(store, me, id)) {
                throw new HttpError(403, "Only an admin of the group can pin a message.");
            }
            if (body.isEmpty()) {
                store.pinnedMessages.remove(id);
            } else {
                JsonObject pinned = new JsonObject();
                pinned.addProperty("id", id);
                pinned.addProperty("type", "pinned_message");
                pinned.addProperty("body", body);
                pinned.addProperty("updated_by", me);
                pinned.addProperty("updated_at", java.time.Instant.now().toString());
                store.pinnedMessages.put(id, pinned);
            }
            return success();
        }
    }

    private static Response invitesOf(Store store, Request req) {
        synchronized (store) {
            String me = store.userId(req);
            String id = knownGroup(store, req);
            List<JsonElement> invited = users(store, me, store.invites.getOrDefault(id, Set.of()));
            JsonArray results = new JsonArray();
            invited.forEach(results::add);
            JsonObject response = new JsonObject();
            response.addProperty("page", 1);
            response.addProperty("pages", 1);
            response.addProperty("total", invited.size());
            response.add("results", results);
            return ok(response);
        }
    }

    private static Response invite(Store store, Request req) {
        JsonElement sent = req.json();
        if (sent == null || !sent.isJsonObject() || !sent.getAsJsonObject().has("recipients")) {
            throw new HttpError(422, "The recipients field is required.");
        }
        synchronized (store) {
            String me = store.userId(req);
            String id = knownGroup(store, req);
            if (!membersOf(store, id).contains(me)) {
                throw new HttpError(403, "Only members can invite to this group.");
            }
            for (JsonElement r : sent.getAsJsonObject().getAsJsonArray("recipients")) {
                String userId = knownUser(store, string(r.getAsJsonObject(), "id"));
                if (!membersOf(store, id).contains(userId)) {
                    store.invites.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(userId);
                }
            }
            return success();
        }
    }

    private static Response membersForInvite(Store store, Request req) {
        String q = req.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        synchronized (store) {
            String me = store.userId(req);
            String id = knownGroup(store, req);
            List<String> ids = new ArrayList<>();
            for (String other : connectionsOf(store, me)) {
                if (!membersOf(store, id).contains(other)
                        && string(store.users.get(other), "name").toLowerCase(Locale.ROOT).contains(q)) {
                    ids.add(other);
                }
            }
            return page(users(store, me, ids), req);
        }
    }

    // Search

    private static boolean matches(JsonObject o, String q, String... fields) {
        for (String f : fields) {
            if (string(o, f).toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    private static Response searchNetwork(Store store, Request req) {
        String q = Accounts.required(req.query, "q").toLowerCase(Locale.ROOT);
        List<String> types = req.queryAll("types[]");
        synchronized (store) {
            String me = store.userId(req);
            List<JsonElement> found = new ArrayList<>();
            if (types.isEmpty() || types.contains("users")) {
                for (JsonObject u : store.users.values()) {
                    String id = string(u, "id");
                    if (!id.equals(me) && !blocked(store, me, id) && matches(u, q, "name", "job_title")) {
                        found.add(user(store, me, id));
                    }
                }
            }
            for (JsonObject g : store.groups.values()) {
                if ((types.isEmpty() || types.contains(string(g, "type") + "s")) && matches(g, q, "name", "description")) {
                    found.add(group(store, me, string(g, "id")));
                }
            }
            return page(found, req);
        }
    }

    private static Response searchGroups(Store store, Request req, String kind) {
        String q = req.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        synchronized (store) {
            String me = store.userId(req);
            List<JsonElement> found = new ArrayList<>();
            for (JsonObject g : store.groups.values()) {
                if (kind.equals(string(g, "type")) && matches(g, q, "name", "description")) {
                    found.add(group(store, me, string(g, "id")));
                }
            }
            return page(found, req);
        }
    }
}
