/*
 * Part of the stand-in for the app's servers (see StandInServer): the feeds of cases (main feed with its
 * filters, cases feed, my cases, followed cases, search), a case's details, its comments and their likes,
 * following, muting and reporting a case, and the updates of what happened to a user's cases.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static server.CaseRecords.blank;
import static server.CaseRecords.string;

final class CaseFeeds {

    private static final int PER_PAGE = 20;

    private CaseFeeds() {
    }

    static void register(Routes routes, Store store) {
        routes.add("GET", "api/profile/feeds/content", req -> mainFeed(store, req, Map.of()));
        routes.add("POST", "api/profile/feeds/content", req -> {
            Map<String, Boolean> filters = Map.of();
            for (Request.Part part : req.parts()) {
                if ("filters".equals(part.name) && !part.text().isBlank()) {
                    try {
                        filters = CaseRecords.filters(JsonParser.parseString(part.text()));
                    } catch (JsonParseException e) {
                        throw Cases.invalid("filters", "The filters are not JSON.");
                    }
                }
            }
            return mainFeed(store, req, filters);
        });
        routes.add("GET", "api/profile/feeds/cases", req -> casesFeed(store, req));
        routes.add("GET", "api/profile/feeds/my-cases", req -> mine(store, req, c -> true));
        routes.add("GET", "api/profile/feeds/my-cases/drafts", req -> mine(store, req, PUBLISHED.negate()));
        routes.add("GET", "api/profile/feeds/my-cases/published", req -> mine(store, req, PUBLISHED));
        routes.add("GET", "api/profile/feeds/following", req -> following(store, req, store.userId(req)));
        routes.add("GET", "api/profile/feeds/user/{user_id}/cases/following", req -> following(store, req, req.param("user_id")));
        routes.add("GET", "api/profile/feeds/user/{user_id}/cases", req -> {
            String author = req.param("user_id");
            return entries(store, req, store.userId(req), c -> author.equals(string(c, "created_by")));
        });
        routes.add("GET", "api/profile/feeds/commented", req -> {
            String userId = store.userId(req);
            return entries(store, req, userId, c -> userId.equals(string(c, "created_by"))
                    && store.comments.getOrDefault(string(c, "id"), List.of()).stream().anyMatch(k -> !userId.equals(string(k, "created_by"))));
        });
        routes.add("GET", "api/profile/feeds/case/{case_id}", req -> caseEntry(store, req));
        routes.add("GET", "api/follows/in/case/{case_id}", req -> followers(store, req));
        routes.add("POST", "api/profile/follows/out/case/{case_id}", req -> follow(store, req));
        routes.add("POST", "api/profile/muting/case/{case_id}", req -> mute(store, req));
        routes.add("POST", "api/report/case/{target_id}", req -> report(store, req, "case"));
        routes.add("POST", "api/report/comment/{target_id}", req -> report(store, req, "comment"));
        routes.add("GET", "api/cases/{case_id}/comments", req -> comments(store, req, store.userId(req)));
        routes.add("POST", "api/cases/{case_id}/comments", req -> postComment(store, req));
        routes.add("POST", "api/cases/{case_id}/comments/{comment_id}/likes", req -> like(store, req));
        routes.add("GET", "api/cases/{case_id}/comments/{comment_id}/likes", req -> likes(store, req));
        routes.add("GET", "api/profile/feeds/updates", req -> updates(store, req));
        routes.add("GET", "api/profile/feeds/activity/counters", req -> {
            String userId = store.userId(req);
            synchronized (store) {
                return Cases.reply(CaseRecords.counters(store, userId));
            }
        });
        routes.add("GET", "api/search", req -> search(store, req));
    }

    /** Whether a case is published; the others are the user's drafts. */
    static final Predicate<JsonObject> PUBLISHED = c -> "published".equals(string(c, "status"));

    /** The published cases [userId] may see that pass [filter], newest publication first. */
    private static List<JsonObject> published(Store store, String userId, Predicate<JsonObject> filter) {
        List<JsonObject> cases = new ArrayList<>();
        for (String id : store.published) {
            JsonObject c = store.cases.get(id);
            if (c != null && "published".equals(string(c, "status")) && CaseRecords.visibleTo(c, userId) && filter.test(c)) {
                cases.add(c);
            }
        }
        Collections.reverse(cases);
        return cases;
    }

    /** Whether the case is in one of the specialties (ids), or any when none is given. */
    private static boolean inSpecialties(JsonObject c, Set<String> specialties) {
        if (specialties.isEmpty()) {
            return true;
        }
        for (JsonElement category : c.getAsJsonArray("category")) {
            if (specialties.contains(category.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject c, String q) {
        if (blank(q)) {
            return true;
        }
        String text = (string(c, "title") + " " + string(c, "description") + " " + c.get("category")).toLowerCase(Locale.ROOT);
        for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** An entries reply (ActivityReply of FeedEntriesResponse / CaseEntriesResponse, GeneralApiResult). */
    private static Response entriesReply(Store store, String userId, List<JsonObject> cases, int page, int perPage, Map<String, Boolean> filters) {
        JsonObject response = new JsonObject();
        List<JsonObject> shown = CaseRecords.page(cases, page, perPage, response);
        JsonArray entries = new JsonArray();
        for (JsonObject c : shown) {
            entries.add(CaseRecords.entry(store, c, userId));
        }
        response.add("entries", entries);
        JsonObject filterJson = new JsonObject();
        filters.forEach(filterJson::addProperty);
        response.add("filters", filterJson);
        response.addProperty("user_id", userId);
        response.add("users", CaseRecords.users(store, CaseRecords.userIds(store, shown)));
        response.addProperty("generated_at", CaseRecords.now());
        return activityReply(store, userId, response);
    }

    /** A feed's reply, as the app's ActivityReply reads it: the feature flags and the user's activity around it. */
    private static Response activityReply(Store store, String userId, JsonObject response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("feature_flags", Cases.featureFlags(store));
        reply.add("activity", CaseRecords.activity(store, userId));
        reply.add("response", response);
        return Response.json(reply);
    }

    private static Response entries(Store store, Request req, String userId, Predicate<JsonObject> filter) {
        synchronized (store) {
            return entriesReply(store, userId, published(store, userId, filter), CaseRecords.intParam(req.query, "page", 1),
                    CaseRecords.intParam(req.query, "per_page", PER_PAGE), Map.of());
        }
    }

    /** The main feed: published cases, of the specialties switched on in the filters when there are any. */
    private static Response mainFeed(Store store, Request req, Map<String, Boolean> filters) {
        String userId = store.userId(req);
        Set<String> specialties = new LinkedHashSet<>();
        filters.forEach((id, on) -> {
            if (on) {
                specialties.add(id);
            }
        });
        synchronized (store) {
            return entriesReply(store, userId, published(store, userId, c -> inSpecialties(c, specialties)),
                    CaseRecords.intParam(req.query, "page", 1), CaseRecords.intParam(req.query, "per_page", PER_PAGE), filters);
        }
    }

    /** The cases feed: of one specialty (category), matching q, or the entries of one case (case_id); next is the page. */
    private static Response casesFeed(Store store, Request req) {
        String userId = store.userId(req);
        String category = req.query.get("category");
        String caseId = req.query.get("case_id");
        String q = req.query.get("q");
        int page = CaseRecords.intParam(req.query, "page", CaseRecords.intParam(req.query, "next", 1));
        synchronized (store) {
            List<JsonObject> cases = published(store, userId, c -> (blank(category) || inSpecialties(c, Set.of(category)))
                    && (blank(caseId) || caseId.equals(string(c, "id"))) && matches(c, q));
            return entriesReply(store, userId, cases, page, CaseRecords.intParam(req.query, "per_page", PER_PAGE), Map.of());
        }
    }

    /** The user's own cases, drafts and published, last changed first. */
    private static Response mine(Store store, Request req, Predicate<JsonObject> filter) {
        String userId = store.userId(req);
        synchronized (store) {
            return entriesReply(store, userId, casesOf(store, userId, filter), CaseRecords.intParam(req.query, "page", 1),
                    CaseRecords.intParam(req.query, "per_page", PER_PAGE), Map.of());
        }
    }

    /** The cases [userId] made that pass [filter], newest first (the user's own posts lists and their counts). */
    static List<JsonObject> casesOf(Store store, String userId, Predicate<JsonObject> filter) {
        List<JsonObject> cases = new ArrayList<>();
        for (JsonObject c : store.cases.values()) {
            if (userId.equals(string(c, "created_by")) && filter.test(c)) {
                cases.add(c);
            }
        }
        Collections.reverse(cases);
        return cases;
    }

    private static Response following(Store store, Request req, String followerId) {
        String userId = store.userId(req);
        synchronized (store) {
            return entriesReply(store, userId, followedBy(store, userId, followerId),
                    CaseRecords.intParam(req.query, "page", 1), CaseRecords.intParam(req.query, "per_page", PER_PAGE), Map.of());
        }
    }

    /** The published cases [userId] may see that [followerId] follows (the following lists and their count). */
    static List<JsonObject> followedBy(Store store, String userId, String followerId) {
        return published(store, userId, c -> store.caseFollowers.getOrDefault(string(c, "id"), Set.of()).contains(followerId));
    }

    /** A case's details (CommentedFeedEntry): the case, its counts, its latest comments and their users; a view is counted. */
    private static Response caseEntry(Store store, Request req) {
        String userId = store.userId(req);
        synchronized (store) {
            JsonObject c = CaseRecords.visibleOr404(store, req.param("case_id"), userId);
            String id = string(c, "id");
            if (!userId.equals(string(c, "created_by"))) {
                Cases.set(store.caseViewers, id).add(userId);
            }
            JsonObject entry = CaseRecords.entry(store, c, userId);
            List<JsonObject> comments = store.comments.getOrDefault(id, List.of());
            JsonArray latest = new JsonArray();
            List<String> userIds = new ArrayList<>(CaseRecords.userIds(store, List.of(c)));
            for (int i = comments.size() - 1; i >= Math.max(0, comments.size() - 3); i--) {
                latest.add(CaseRecords.comment(store, comments.get(i), userId));
                userIds.add(string(comments.get(i), "created_by"));
            }
            entry.add("latest_comments", latest);
            entry.add("first_comment", comments.isEmpty() ? null : CaseRecords.comment(store, comments.get(0), userId));
            entry.addProperty("comment_pages", (comments.size() + PER_PAGE - 1) / PER_PAGE);
            entry.add("users", CaseRecords.users(store, userIds));
            entry.add("alerts", new JsonArray());
            entry.add("founders", new JsonArray());
            return Cases.reply(entry);
        }
    }

    private static Response followers(Store store, Request req) {
        String userId = store.userId(req);
        synchronized (store) {
            JsonObject c = CaseRecords.visibleOr404(store, req.param("case_id"), userId);
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            List<String> followers = new ArrayList<>(store.caseFollowers.getOrDefault(string(c, "id"), Set.of()));
            JsonArray results = new JsonArray();
            for (String follower : CaseRecords.page(followers, CaseRecords.intParam(req.query, "page", 1), PER_PAGE, reply)) {
                results.add(CaseRecords.user(store, follower));
            }
            reply.add("results", results);
            return Response.json(reply);
        }
    }

    private static boolean flag(Request req, String name) {
        String value = req.form().get(name);
        if (value == null) {
            throw Cases.invalid(name, "The " + name + " field is missing.");
        }
        return "true".equals(value) || "1".equals(value);
    }

    private static Response follow(Store store, Request req) {
        return mark(store, req, "following", store.caseFollowers);
    }

    private static Response mute(Store store, Request req) {
        return mark(store, req, "muted", store.caseMuted);
    }

    /** Adds the user to the case's set in [sets], or takes them out, as the form's [field] says; answers it. */
    private static Response mark(Store store, Request req, String field, Map<String, Set<String>> sets) {
        String userId = store.userId(req);
        boolean on = flag(req, field);
        synchronized (store) {
            String id = string(CaseRecords.visibleOr404(store, req.param("case_id"), userId), "id");
            if (on) {
                Cases.set(sets, id).add(userId);
            } else {
                Cases.set(sets, id).remove(userId);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty(field, on);
            return Response.json(reply);
        }
    }

    private static Response report(Store store, Request req, String type) {
        String userId = store.userId(req);
        String body = req.form().get("body");
        if (blank(body)) {
            throw Cases.invalid("body", "Say why you report this.");
        }
        synchronized (store) {
            String targetId = req.param("target_id");
            boolean known = "case".equals(type) ? store.cases.containsKey(targetId) && CaseRecords.visibleTo(store.cases.get(targetId), userId)
                    : store.comments.values().stream().flatMap(List::stream).anyMatch(k -> targetId.equals(string(k, "id")));
            if (!known) {
                throw new HttpError(404, "No " + type + " with the id " + targetId + ".");
            }
            JsonObject report = new JsonObject();
            report.addProperty("target_type", type);
            report.addProperty("target_id", targetId);
            report.addProperty("user_id", userId);
            report.addProperty("body", body);
            report.addProperty("created_at", CaseRecords.now());
            store.reports.add(report);
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            return Response.json(reply);
        }
    }

    /** A page of a case's comments (CommentPaginatedReply), newest first unless sort is "asc". */
    private static Response comments(Store store, Request req, String userId) {
        synchronized (store) {
            JsonObject c = CaseRecords.visibleOr404(store, req.param("case_id"), userId);
            List<JsonObject> all = new ArrayList<>(store.comments.getOrDefault(string(c, "id"), List.of()));
            if (!"asc".equals(req.query.get("sort"))) {
                Collections.reverse(all);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("id", string(c, "id"));
            JsonArray results = new JsonArray();
            List<String> userIds = new ArrayList<>();
            for (JsonObject k : CaseRecords.page(all, CaseRecords.intParam(req.query, "page", 1), PER_PAGE, reply)) {
                results.add(CaseRecords.comment(store, k, userId));
                userIds.add(string(k, "created_by"));
            }
            reply.add("results", results);
            reply.add("users", CaseRecords.users(store, userIds));
            return Response.json(reply);
        }
    }

    /** A new comment; answers with the first page of comments, newest first, as the app shows them next. */
    private static Response postComment(Store store, Request req) {
        String userId = store.userId(req);
        JsonElement json = req.json();
        String body = json != null && json.isJsonObject() ? string(json.getAsJsonObject(), "body") : null;
        if (blank(body)) {
            throw Cases.invalid("body", "The comment is empty.");
        }
        synchronized (store) {
            JsonObject c = CaseRecords.visibleOr404(store, req.param("case_id"), userId);
            if (c.has("allow_comments") && !c.get("allow_comments").getAsBoolean()) {
                throw new HttpError(403, "Comments are closed on this case.");
            }
            String id = string(c, "id");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", store.newId());
            comment.addProperty("body", body);
            comment.addProperty("body_html", ""); // a plain comment: the app shows a non-empty body_html as rich text
            comment.addProperty("created_by", userId);
            comment.addProperty("created_at", CaseRecords.now());
            comment.addProperty("updated_at", CaseRecords.now());
            store.comments.computeIfAbsent(id, k -> new ArrayList<>()).add(comment);
            Set<String> told = new LinkedHashSet<>();
            told.add(string(c, "created_by"));
            told.addAll(store.caseFollowers.getOrDefault(id, Set.of()));
            told.remove(userId);
            for (String other : told) {
                if (!store.caseMuted.getOrDefault(id, Set.of()).contains(other)) {
                    addUpdate(store, other, "member_case_youre_following", userId, id);
                }
            }
        }
        req.query.put("page", "1");
        req.query.put("sort", "desc");
        return comments(store, req, userId);
    }

    private static JsonObject commentOr404(Store store, Request req, String userId) {
        JsonObject c = CaseRecords.visibleOr404(store, req.param("case_id"), userId);
        for (JsonObject k : store.comments.getOrDefault(string(c, "id"), List.of())) {
            if (k.get("id").getAsString().equals(req.param("comment_id"))) {
                return k;
            }
        }
        throw new HttpError(404, "No comment with the id " + req.param("comment_id") + " on this case.");
    }

    /** Likes a comment, or takes the like back when the user already likes it (the app toggles). */
    private static Response like(Store store, Request req) {
        String userId = store.userId(req);
        synchronized (store) {
            String commentId = string(commentOr404(store, req, userId), "id");
            Set<String> likes = Cases.set(store.commentLikes, commentId);
            if (!likes.remove(userId)) {
                likes.add(userId);
                store.likedAt.put(commentId + "-" + userId, CaseRecords.now());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("id", commentId);
            reply.addProperty("like_count", likes.size());
            reply.addProperty("has_user_liked", likes.contains(userId));
            reply.add("latest_likes", CaseRecords.likes(store, commentId));
            return Response.json(reply);
        }
    }

    private static Response likes(Store store, Request req) {
        String userId = store.userId(req);
        synchronized (store) {
            String commentId = string(commentOr404(store, req, userId), "id");
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            List<JsonElement> all = new ArrayList<>();
            CaseRecords.likes(store, commentId).forEach(all::add);
            JsonArray results = new JsonArray();
            List<String> userIds = new ArrayList<>();
            for (JsonElement like : CaseRecords.page(all, CaseRecords.intParam(req.query, "page", 1), PER_PAGE, reply)) {
                results.add(like);
                userIds.add(string(like.getAsJsonObject(), "user_id"));
            }
            reply.add("results", results);
            reply.add("users", CaseRecords.users(store, userIds));
            return Response.json(reply);
        }
    }

    /** Records that [actor] did [verb] to a case, for [userId]'s updates. */
    static void addUpdate(Store store, String userId, String verb, String actor, String caseId) {
        JsonObject update = new JsonObject();
        update.addProperty("id", store.newId());
        update.addProperty("ts", CaseRecords.now());
        update.addProperty("actor", actor);
        update.addProperty("verb", verb);
        update.addProperty("score", 1);
        update.addProperty("case_id", caseId);
        store.updates.computeIfAbsent(userId, k -> new ArrayList<>()).add(update);
    }

    /** The user's updates (UpdatesResourceEntry), newest first, each with the case as UpdateTarget reads it. */
    private static Response updates(Store store, Request req) {
        String userId = store.userId(req);
        synchronized (store) {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject update : store.updates.getOrDefault(userId, List.of())) {
                if (store.cases.containsKey(string(update, "case_id"))) {
                    all.add(update);
                }
            }
            Collections.reverse(all);
            JsonObject response = new JsonObject();
            JsonArray entries = new JsonArray();
            List<String> userIds = new ArrayList<>();
            for (JsonObject update : CaseRecords.page(all, CaseRecords.intParam(req.query, "page", 1), PER_PAGE, response)) {
                JsonObject c = store.cases.get(string(update, "case_id"));
                JsonObject entry = update.deepCopy();
                entry.remove("case_id");
                JsonObject resource = CaseRecords.entry(store, c, userId);
                JsonObject target = resource.getAsJsonObject("target");
                target.addProperty("name", string(c, "title"));
                target.addProperty("body", string(c, "description"));
                target.addProperty("access", "open");
                target.addProperty("has_image", !target.get("image_url").isJsonNull());
                target.addProperty("verification_status", "");
                target.addProperty("follows_target", resource.get("follows_target").getAsBoolean());
                resource.add("other_members", new JsonArray());
                entry.add("resource", resource);
                entries.add(entry);
                userIds.add(string(update, "actor"));
                userIds.add(string(c, "created_by"));
            }
            response.add("entries", entries);
            response.add("filters", new JsonObject());
            response.add("users", CaseRecords.users(store, userIds));
            return activityReply(store, userId, response);
        }
    }

    /** Search of the cases the user may see (ResultPaginatedReply of FeedEntry); other types (type[]) find nothing here. */
    private static Response search(Store store, Request req) {
        String userId = store.userId(req);
        String q = req.query.get("q");
        String category = req.query.get("category");
        List<String> types = req.queryAll("type[]");
        synchronized (store) {
            List<JsonObject> cases = !types.isEmpty() && !types.contains("case") ? List.of()
                    : published(store, userId, c -> matches(c, q) && (blank(category) || inSpecialties(c, Set.of(category))));
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            JsonArray results = new JsonArray();
            for (JsonObject c : CaseRecords.page(cases, CaseRecords.intParam(req.query, "page", 1), PER_PAGE, reply)) {
                results.add(CaseRecords.entry(store, c, userId));
            }
            reply.add("results", results);
            reply.add("users", CaseRecords.users(store, CaseRecords.userIds(store, cases)));
            return Response.json(reply);
        }
    }
}
