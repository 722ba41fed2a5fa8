/*
 * Part of the stand-in for the app's servers (see StandInServer): the case records it keeps, and the shapes
 * the app's case models read of them (Case, FeedEntry/FeedCaseEntry, CommentedFeedEntry, Comment, CaseFile).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Static helpers that turn the JSON records in Store into reply shapes: target deep-copies a case
 * and adds its counts, its files, the first image URL and its poll as tallied by poll, entry wraps
 * target with follower, viewer and mute figures from the store's per-case sets, and comment adds
 * like figures from commentLikes. Lookups fail by throwing HttpError, and visibleOr404 gives the
 * same 404 for a case the user may not see as caseOr404 gives for a missing one. page slices a
 * list 1-based and writes page, pages, per_page and total into the object it is given. The callers
 * in Cases run these inside synchronized (store).
 */
final class CaseRecords {

    private CaseRecords() {
    }

    /** A date as the app's DateUtils reads it: 2026-12-01T10:00:00+0000. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The stored case, or 404 with the app's error shape. */
    static JsonObject caseOr404(Store store, String id) {
        JsonObject c = store.cases.get(id);
        if (c == null) {
            throw new HttpError(404, "No case with the id " + id + ".");
        }
        return c;
    }

    /** Whether [userId] may see the case: its author always; others once it is published and shared with them. */
    static boolean visibleTo(JsonObject c, String userId) {
        if (userId.equals(string(c, "created_by"))) {
            return true;
        }
        if (!"published".equals(string(c, "status"))) {
            return false;
        }
        String visibility = string(c, "visibility");
        if ("private".equals(visibility)) {
            return false;
        }
        if ("invite".equals(visibility)) {
            for (JsonElement viewer : c.getAsJsonArray("viewers")) {
                if (userId.equals(string(viewer.getAsJsonObject(), "id"))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    static JsonObject visibleOr404(Store store, String id, String userId) {
        JsonObject c = caseOr404(store, id);
        if (!visibleTo(c, userId)) {
            throw new HttpError(404, "No case with the id " + id + ".");
        }
        return c;
    }

    /** The user as the app's User/BasicUser reads it; a bare record for an id the accounts do not know. */
    static JsonObject user(Store store, String id) {
        JsonObject user = store.users.get(id);
        if (user != null) {
            return user;
        }
        JsonObject bare = new JsonObject();
        bare.addProperty("type", "user");
        bare.addProperty("id", id);
        return bare;
    }

    static JsonObject users(Store store, Iterable<String> ids) {
        JsonObject users = new JsonObject();
        for (String id : ids) {
            if (id != null && !users.has(id)) {
                users.add(id, user(store, id));
            }
        }
        return users;
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /** The case as the app's Case and the feed's PostItem read it, with its counts for [userId]. */
    static JsonObject target(Store store, JsonObject c, String userId) {
        JsonObject t = c.deepCopy();
        String id = string(c, "id");
        List<JsonObject> comments = store.comments.getOrDefault(id, List.of());
        t.addProperty("comment_count", comments.size());
        t.addProperty("likes", store.caseFollowers.getOrDefault(id, Set.of()).size());
        t.addProperty("url", store.baseUrl + "cases/" + id);
        JsonArray files = new JsonArray();
        String imageUrl = null;
        for (JsonElement file : c.getAsJsonArray("files")) {
            files.add(file);
            if (imageUrl == null && string(file.getAsJsonObject(), "mime_type").startsWith("image")) {
                imageUrl = string(file.getAsJsonObject(), "image_url");
            }
        }
        t.add("files", files);
        t.addProperty("file_count", files.size());
        t.addProperty("image_url", imageUrl);
        if (c.get("poll").isJsonObject()) {
            t.add("poll", poll(store, c.getAsJsonObject("poll"), userId));
        }
        return t;
    }

    /** The poll with its vote counts and the user's own answer. */
    static JsonObject poll(Store store, JsonObject poll, String userId) {
        JsonObject p = poll.deepCopy();
        Map<String, String> votes = store.pollVotes.getOrDefault(string(poll, "id"), Map.of());
        JsonArray answers = new JsonArray();
        for (JsonElement a : poll.getAsJsonArray("answer")) {
            JsonObject answer = a.getAsJsonObject().deepCopy();
            String text = string(answer, "text");
            answer.addProperty("votes", votes.values().stream().filter(v -> v.equals(text)).count());
            answer.addProperty("user_answered", text != null && text.equals(votes.get(userId)));
            answers.add(answer);
        }
        p.add("answer", answers);
        p.addProperty("total_votes", votes.size());
        p.addProperty("can_vote", !votes.containsKey(userId));
        return p;
    }

    /** One entry of a feed (FeedEntry, FeedCaseEntry, the main feed's Entry) for [userId]. */
    static JsonObject entry(Store store, JsonObject c, String userId) {
        String id = string(c, "id");
        Set<String> followers = store.caseFollowers.getOrDefault(id, Set.of());
        List<JsonObject> comments = store.comments.getOrDefault(id, List.of());
        JsonObject e = new JsonObject();
        e.add("target", target(store, c, userId));
        e.addProperty("comment_count", comments.size());
        e.addProperty("view_count", store.caseViewers.getOrDefault(id, Set.of()).size());
        e.addProperty("follower_count", followers.size());
        e.addProperty("follows_target", followers.contains(userId));
        e.addProperty("muted_target", store.caseMuted.getOrDefault(id, Set.of()).contains(userId));
        String last = comments.isEmpty() ? string(c, "updated_at") : string(comments.get(comments.size() - 1), "created_at");
        e.addProperty("last_activity_at", last);
        e.addProperty("last_activity", last);
        e.addProperty("reason", "");
        e.addProperty("reason_html", "");
        e.add("users", strings(followers));
        e.addProperty("score", 0);
        e.addProperty("url", store.baseUrl + "cases/" + id);
        long othersCommenting = comments.stream().map(k -> string(k, "created_by")).filter(u -> !u.equals(userId)).distinct().count();
        e.addProperty("others_commenting_count", othersCommenting);
        e.addProperty("others_following_count", followers.stream().filter(u -> !u.equals(userId)).count());
        e.addProperty("colleagues_following_count", 0);
        e.addProperty("new_comment_count", 0);
        return e;
    }

    /** The ids of the users a list of entries names: the authors and the followers. */
    static List<String> userIds(Store store, List<JsonObject> cases) {
        List<String> ids = new ArrayList<>();
        for (JsonObject c : cases) {
            ids.add(string(c, "created_by"));
            ids.addAll(store.caseFollowers.getOrDefault(string(c, "id"), Set.of()));
        }
        return ids;
    }

    /** A comment as the app's Comment reads it, with its likes as [userId] sees them. */
    static JsonObject comment(Store store, JsonObject k, String userId) {
        JsonObject out = k.deepCopy();
        Set<String> likes = store.commentLikes.getOrDefault(string(k, "id"), Set.of());
        out.addProperty("like_count", likes.size());
        out.addProperty("has_user_liked", likes.contains(userId));
        out.add("latest_likes", likes(store, string(k, "id")));
        return out;
    }

    static JsonArray likes(Store store, String commentId) {
        JsonArray likes = new JsonArray();
        for (String liker : store.commentLikes.getOrDefault(commentId, Set.of())) {
            JsonObject like = new JsonObject();
            like.addProperty("id", commentId + "-" + liker);
            like.addProperty("user_id", liker);
            like.addProperty("subject", commentId);
            like.addProperty("created_at", store.likedAt.get(commentId + "-" + liker));
            likes.add(like);
        }
        return likes;
    }

    /** One page of [items] (1-based), with page, pages, per_page and total. */
    static <T> List<T> page(List<T> items, int page, int perPage, JsonObject into) {
        int pages = (items.size() + perPage - 1) / perPage;
        into.addProperty("page", page);
        into.addProperty("pages", pages);
        into.addProperty("per_page", perPage);
        into.addProperty("total", items.size());
        int from = Math.min(items.size(), Math.max(0, (page - 1) * perPage));
        return items.subList(from, Math.min(items.size(), from + perPage));
    }

    static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.get(name);
        if (blank(value)) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "The " + name + " must be a number.");
        }
    }

    /** The activity block of the feed replies (ActivityType: counters, default_post, flags, promo). */
    static JsonObject activity(Store store, String userId) {
        JsonObject activity = new JsonObject();
        activity.add("counters", counters(store, userId));
        JsonObject defaultPost = new JsonObject();
        JsonObject user = store.users.get(userId);
        JsonElement specialty = user == null ? null : user.get("specialty");
        defaultPost.add("category", specialty != null && specialty.isJsonArray() ? specialty : new JsonArray());
        defaultPost.addProperty("visibility", "private");
        defaultPost.add("viewers", new JsonArray());
        activity.add("default_post", defaultPost);
        JsonObject flags = new JsonObject();
        flags.addProperty("confirm_publish_of_public_post", false);
        flags.addProperty("prompt_review", false);
        activity.add("flags", flags);
        activity.add("promo", new JsonObject());
        return activity;
    }

    /** The counters of the user's own cases: cases with others' comments, and the comments on them. */
    static JsonObject counters(Store store, String userId) {
        int casesWithComments = 0;
        int comments = 0;
        for (JsonObject c : store.cases.values()) {
            if (!userId.equals(string(c, "created_by"))) {
                continue;
            }
            long others = store.comments.getOrDefault(string(c, "id"), List.of()).stream()
                    .filter(k -> !userId.equals(string(k, "created_by"))).count();
            comments += (int) others;
            casesWithComments += others > 0 ? 1 : 0;
        }
        JsonObject counters = new JsonObject();
        counters.addProperty("pending_group_invite_count", 0);
        counters.addProperty("pending_invite_count", 0);
        counters.addProperty("user_cases_with_comments", casesWithComments);
        counters.addProperty("user_total_comments_count", comments);
        counters.addProperty("user_new_comments_count", comments);
        return counters;
    }

    /** The filters of a feed request as the app sends them: specialty id to on/off. */
    static Map<String, Boolean> filters(JsonElement json) {
        Map<String, Boolean> filters = new LinkedHashMap<>();
        if (json != null && json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : json.getAsJsonObject().entrySet()) {
                filters.put(f.getKey(), f.getValue().isJsonPrimitive() && f.getValue().getAsBoolean());
            }
        }
        return filters;
    }
}
