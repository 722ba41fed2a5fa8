/*
 * Part of the stand-in for the app's servers (see StandInServer): cases, posts and polls (drafts, publishing,
 * edits, deletion), their uploaded files, served back at the URLs the app loads, and the consent service
 * that a signed consent goes to. The feeds, comments, likes and updates are in CaseFeeds.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.CaseRecords.blank;
import static server.CaseRecords.string;

/**
 * register binds each route to a handler that reads the user through store.userId and then reads
 * or changes Store only inside synchronized (store). storeCase merges the sent fields, minus
 * SERVER_FIELDS, over a copy of the author's stored case, or over a new record when the id is
 * blank or contains "local". It then fills defaults, keeps the poll id, and validates only
 * published cases. On each move into published it stamps published_at, raises publish_count and
 * moves the id to the end of published, then tells newly invited viewers. Uploaded parts live in
 * store.files under their file id and media serves them back. deleteCase removes the case's
 * comments, likes, followers, viewers, mutes and files.
 */
final class Cases {

    /** What the server alone sets on a case; an edit does not change it. */
    private static final Set<String> SERVER_FIELDS = Set.of("id", "type", "created_by", "created_at", "files", "file_count",
            "comment_count", "likes", "url", "image_url", "published_at", "publish_count", "updated_at", "updated_by");
    private static final Set<String> VISIBILITIES = Set.of("public", "private", "colleagues", "invite");

    private Cases() {
    }

    static void register(Routes routes, Store store) {
        routes.add("POST", "api/profile/cases/store", req -> storeCase(store, req));
        routes.add("GET", "api/profile/cases/{case_id}", req -> {
            String userId = store.userId(req);
            synchronized (store) {
                return reply(CaseRecords.target(store, CaseRecords.visibleOr404(store, req.param("case_id"), userId), userId));
            }
        });
        routes.add("DELETE", "api/profile/cases/{case_id}", req -> deleteCase(store, req));
        routes.add("POST", "api/profile/cases/{case_id}/files", req -> uploadFile(store, req, null));
        routes.add("POST", "api/profile/cases/{case_id}/files/{file_id}", req -> uploadFile(store, req, req.param("file_id")));
        routes.add("GET", "media/{file_id}", req -> media(store, req));
        routes.add("GET", "media/{file_id}/{size}", req -> media(store, req));
        routes.add("GET", "api/profile/cases/{case_id}/viewers", req -> {
            String userId = store.userId(req);
            synchronized (store) {
                JsonObject c = authorsCase(store, req.param("case_id"), userId);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                List<String> viewers = new ArrayList<>(store.caseViewers.getOrDefault(string(c, "id"), Set.of()));
                JsonArray results = new JsonArray();
                for (String viewer : CaseRecords.page(viewers, CaseRecords.intParam(req.query, "page", 1), 50, reply)) {
                    results.add(CaseRecords.user(store, viewer));
                }
                reply.add("results", results);
                return Response.json(reply);
            }
        });
        routes.add("POST", "api/polls/{poll_id}", req -> vote(store, req));
        routes.add("POST", "api/consent/store", req -> storeConsent(store, req));
        routes.add("GET", "api/tips", req -> reply(store.data.has("tips") ? store.data.get("tips") : new JsonArray()));
        CaseFeeds.register(routes, store);
    }

    static JsonObject featureFlags(Store store) {
        return store.data.has("feature_flags") ? store.data.getAsJsonObject("feature_flags") : new JsonObject();
    }

    /** A ResponseReply: success and the response. */
    static Response reply(JsonElement response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("response", response);
        return Response.json(reply);
    }

    /** A refusal of a field, as the app shows it: error_description and errors [{id, title}]. */
    static HttpError invalid(String field, String message) {
        return new HttpError(422, message, field);
    }

    static JsonObject authorsCase(Store store, String caseId, String userId) {
        JsonObject c = CaseRecords.caseOr404(store, caseId);
        if (!userId.equals(string(c, "created_by"))) {
            throw new HttpError(403, "Only the author can change this case.");
        }
        return c;
    }

    private static JsonObject body(Request req) {
        JsonElement json;
        try {
            json = req.json();
        } catch (JsonParseException e) {
            throw new HttpError(400, "The body is not JSON.");
        }
        if (json == null || !json.isJsonObject()) {
            throw new HttpError(400, "The body is missing.");
        }
        return json.getAsJsonObject();
    }

    private static Response storeCase(Store store, Request req) {
        String userId = store.userId(req);
        JsonObject sent = body(req);
        synchronized (store) {
            String id = string(sent, "id");
            JsonObject existing = blank(id) || id.contains("local") ? null : authorsCase(store, id, userId);
            JsonObject c = existing == null ? new JsonObject() : existing.deepCopy();
            for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
                if (!SERVER_FIELDS.contains(field.getKey())) {
                    c.add(field.getKey(), field.getValue());
                }
            }
            String status = string(c, "status");
            if (!"published".equals(status) && !"pending".equals(status)) {
                c.addProperty("status", "draft");
            }
            if (!VISIBILITIES.contains(string(c, "visibility"))) {
                c.addProperty("visibility", "private");
            }
            setDefaults(c);
            storePoll(store, c, existing);
            if ("published".equals(string(c, "status"))) {
                validate(c);
            }
            String now = CaseRecords.now();
            if (existing == null) {
                id = store.newId();
                c.addProperty("id", id);
                c.addProperty("type", "case");
                c.addProperty("created_by", userId);
                c.addProperty("created_at", now);
                c.add("files", new JsonArray());
                c.addProperty("publish_count", 0);
                c.add("published_at", JsonNull.INSTANCE);
                c.addProperty("slug", "case-" + id);
            } else {
                c.add("files", editedFiles(existing.getAsJsonArray("files"), sent.get("files")));
            }
            c.addProperty("updated_at", now);
            c.addProperty("updated_by", userId);
            boolean publishing = "published".equals(string(c, "status")) && (existing == null || !"published".equals(string(existing, "status")));
            if (publishing) {
                c.addProperty("published_at", now);
                c.addProperty("publish_count", c.get("publish_count").getAsInt() + 1);
                store.published.remove(id);
                store.published.add(id);
            }
            store.cases.put(id, c);
            if ("published".equals(string(c, "status"))) {
                tellInvited(store, c, existing, publishing, userId);
            }
            return reply(CaseRecords.target(store, c, userId));
        }
    }

    /** The fields the app's models read as non-null, empty where nothing was given. */
    private static void setDefaults(JsonObject c) {
        for (String name : new String[] {"title", "description", "about", "disclaimer"}) {
            if (blank(string(c, name))) {
                c.addProperty(name, "");
            }
        }
        for (String name : new String[] {"category", "accreditation", "recommended_for", "viewers", "groups"}) {
            if (!c.has(name) || !c.get(name).isJsonArray()) {
                c.add(name, new JsonArray());
            }
        }
        if (blank(string(c, "created_as"))) {
            c.addProperty("created_as", "case");
        }
        if (blank(string(c, "consent_status"))) {
            c.addProperty("consent_status", "none");
        }
        if (!c.has("poll")) {
            c.add("poll", JsonNull.INSTANCE);
        }
        boolean textOnly = c.has("is_text_only") && c.get("is_text_only").getAsBoolean();
        c.addProperty("is_text_only", textOnly);
        c.addProperty("text_only", textOnly);
        for (String name : new String[] {"allow_comments", "can_share"}) {
            if (!c.has(name) || c.get(name).isJsonNull()) {
                c.addProperty(name, true);
            }
        }
        for (String name : new String[] {"sensitive_content", "can_unverified_view", "can_unverified_comment"}) {
            if (!c.has(name) || c.get(name).isJsonNull()) {
                c.addProperty(name, false);
            }
        }
        c.addProperty("screen_id", "resource");
        c.addProperty("description_html", html(string(c, "description")));
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /** Keeps the poll's id (a new poll gets one), its answers with text and its end. */
    private static void storePoll(Store store, JsonObject c, JsonObject existing) {
        if (!c.get("poll").isJsonObject()) {
            return;
        }
        JsonObject poll = c.getAsJsonObject("poll");
        JsonElement before = existing == null ? null : existing.get("poll");
        String pollId = before != null && before.isJsonObject() ? string(before.getAsJsonObject(), "id") : store.newId();
        poll.addProperty("id", pollId);
        JsonArray answers = new JsonArray();
        if (poll.has("answer") && poll.get("answer").isJsonArray()) {
            for (JsonElement answer : poll.getAsJsonArray("answer")) {
                if (answer.isJsonObject() && !blank(string(answer.getAsJsonObject(), "text"))) {
                    answers.add(answer);
                }
            }
        }
        poll.add("answer", answers);
        if (blank(string(poll, "question"))) {
            poll.addProperty("question", "");
        }
        if (blank(string(poll, "duration"))) {
            poll.addProperty("duration", "P7D");
        }
        poll.addProperty("expired", false);
    }

    private static void validate(JsonObject c) {
        JsonElement poll = c.get("poll");
        if (poll.isJsonObject()) {
            if (blank(string(poll.getAsJsonObject(), "question"))) {
                throw invalid("poll", "The poll needs a question.");
            }
            if (poll.getAsJsonObject().getAsJsonArray("answer").size() < 2) {
                throw invalid("poll", "The poll needs at least two answers.");
            }
        } else if (blank(string(c, "title"))) {
            throw invalid("title", "The title is required.");
        }
    }

    /** The stored files after an edit: those the app marks deleted go, the others take the sent position and title. */
    private static JsonArray editedFiles(JsonArray stored, JsonElement sent) {
        JsonArray files = new JsonArray();
        for (JsonElement file : stored) {
            JsonObject kept = file.getAsJsonObject().deepCopy();
            JsonObject edit = null;
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement s : sent.getAsJsonArray()) {
                    if (s.isJsonObject() && string(kept, "id").equals(string(s.getAsJsonObject(), "id"))) {
                        edit = s.getAsJsonObject();
                    }
                }
            }
            if (edit != null && edit.has("deleted") && edit.get("deleted").getAsBoolean()) {
                continue;
            }
            if (edit != null) {
                if (edit.has("position")) {
                    kept.add("position", edit.get("position"));
                }
                if (!blank(string(edit, "title"))) {
                    kept.addProperty("title", string(edit, "title"));
                }
            }
            files.add(kept);
        }
        return sorted(files);
    }

    private static JsonArray sorted(JsonArray files) {
        List<JsonElement> list = new ArrayList<>();
        files.forEach(list::add);
        list.sort(Comparator.comparingInt(f -> f.getAsJsonObject().get("position").getAsInt()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** Users newly invited to a published case hear of it in their updates. */
    private static void tellInvited(Store store, JsonObject c, JsonObject existing, boolean publishing, String userId) {
        if (!"invite".equals(string(c, "visibility"))) {
            return;
        }
        Set<String> before = new HashSet<>();
        if (existing != null && !publishing) {
            for (JsonElement viewer : existing.getAsJsonArray("viewers")) {
                before.add(string(viewer.getAsJsonObject(), "id"));
            }
        }
        for (JsonElement viewer : c.getAsJsonArray("viewers")) {
            String viewerId = string(viewer.getAsJsonObject(), "id");
            if (viewerId != null && !before.contains(viewerId) && !viewerId.equals(userId)
                    && !"group".equals(string(viewer.getAsJsonObject(), "type"))) {
                CaseFeeds.addUpdate(store, viewerId, "connection_published_case_invite", userId, string(c, "id"));
            }
        }
    }

    private static Response deleteCase(Store store, Request req) {
        String userId = store.userId(req);
        synchronized (store) {
            JsonObject c = authorsCase(store, req.param("case_id"), userId);
            String id = string(c, "id");
            store.cases.remove(id);
            store.published.remove(id);
            for (JsonObject comment : store.comments.getOrDefault(id, List.of())) {
                store.commentLikes.remove(string(comment, "id"));
            }
            store.comments.remove(id);
            store.caseFollowers.remove(id);
            store.caseViewers.remove(id);
            store.caseMuted.remove(id);
            for (JsonElement file : c.getAsJsonArray("files")) {
                store.files.remove(string(file.getAsJsonObject(), "id"));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            return Response.json(reply);
        }
    }

    /** A new file of a case (fileId null) or a new version of one, from the "file" part and its "meta" JSON. */
    private static Response uploadFile(Store store, Request req, String fileId) throws Exception {
        String userId = store.userId(req);
        Request.Part file = null;
        JsonObject meta = new JsonObject();
        for (Request.Part part : req.parts()) {
            if ("file".equals(part.name) && part.bytes.length > 0) {
                file = part;
            } else if ("meta".equals(part.name) && !part.text().isBlank()) {
                meta = JsonParser.parseString(part.text()).getAsJsonObject();
            }
        }
        if (file == null) {
            throw invalid("file", "The file is missing.");
        }
        synchronized (store) {
            JsonObject c = authorsCase(store, req.param("case_id"), userId);
            JsonArray files = c.getAsJsonArray("files");
            JsonObject record = null;
            if (fileId != null) {
                for (JsonElement f : files) {
                    if (fileId.equals(string(f.getAsJsonObject(), "id"))) {
                        record = f.getAsJsonObject();
                    }
                }
                if (record == null) {
                    throw new HttpError(404, "No file with the id " + fileId + " in this case.");
                }
            } else {
                fileId = store.newId();
                record = new JsonObject();
                record.addProperty("id", fileId);
                record.addProperty("case_id", string(c, "id"));
                record.addProperty("created_at", CaseRecords.now());
                record.addProperty("deleted", false);
                files.add(record);
            }
            String mime = file.contentType != null ? file.contentType : blank(string(meta, "mime_type")) ? "application/octet-stream" : string(meta, "mime_type");
            record.addProperty("updated_at", CaseRecords.now());
            record.addProperty("mime_type", mime);
            record.addProperty("file_size", String.valueOf(file.bytes.length));
            record.addProperty("image_url", store.baseUrl + "media/" + fileId + "/{image_size}");
            record.addProperty("source_url", store.baseUrl + "media/" + fileId);
            record.addProperty("title", blank(string(meta, "title")) ? "" : string(meta, "title"));
            record.addProperty("position", meta.has("position") ? meta.get("position").getAsInt() : files.size() - 1);
            record.add("size", meta.has("size") && meta.get("size").isJsonObject() ? meta.get("size") : JsonNull.INSTANCE);
            store.files.put(fileId, file);
            c.add("files", sorted(files));
            c.addProperty("updated_at", CaseRecords.now());
            return reply(record);
        }
    }

    private static Response media(Store store, Request req) {
        Request.Part file;
        synchronized (store) {
            file = store.files.get(req.param("file_id"));
        }
        if (file == null) {
            throw new HttpError(404, "No file with the id " + req.param("file_id") + ".");
        }
        return new Response(200, file.contentType == null ? "application/octet-stream" : file.contentType, file.bytes);
    }

    /** A vote for one of the poll's answers, by its text; a second vote replaces the first. */
    private static Response vote(Store store, Request req) {
        String userId = store.userId(req);
        String answer = string(body(req), "answer");
        synchronized (store) {
            String pollId = req.param("poll_id");
            JsonObject c = null;
            for (JsonObject candidate : store.cases.values()) {
                JsonElement poll = candidate.get("poll");
                if (poll.isJsonObject() && pollId.equals(string(poll.getAsJsonObject(), "id")) && CaseRecords.visibleTo(candidate, userId)) {
                    c = candidate;
                }
            }
            if (c == null) {
                throw new HttpError(404, "No poll with the id " + pollId + ".");
            }
            JsonObject poll = c.getAsJsonObject("poll");
            boolean known = false;
            for (JsonElement a : poll.getAsJsonArray("answer")) {
                known |= answer != null && answer.equals(string(a.getAsJsonObject(), "text"));
            }
            if (!known) {
                throw invalid("answer", "That is not an answer of this poll.");
            }
            store.pollVotes.computeIfAbsent(pollId, k -> new java.util.LinkedHashMap<>()).put(userId, answer);
            return reply(CaseRecords.poll(store, poll, userId));
        }
    }

    /** The consent service: the consent's JSON ("consent") and the signature image ("signature_image"). */
    private static Response storeConsent(Store store, Request req) throws Exception {
        store.userId(req);
        JsonObject consent = null;
        Request.Part signature = null;
        for (Request.Part part : req.parts()) {
            if ("consent".equals(part.name) && !part.text().isBlank()) {
                consent = JsonParser.parseString(part.text()).getAsJsonObject();
            } else if ("signature_image".equals(part.name) && part.bytes.length > 0) {
                signature = part;
            }
        }
        if (signature == null) {
            throw invalid("signature_image", "The signature is missing.");
        }
        if (consent == null || !consent.has("patient") || !consent.get("patient").isJsonObject()
                || blank(string(consent.getAsJsonObject("patient"), "name"))) {
            throw invalid("patient", "The patient's name is missing.");
        }
        synchronized (store) {
            String id = store.newId();
            consent.addProperty("id", id);
            store.files.put(id, signature);
            store.consents.put(id, consent);
            return reply(consent);
        }
    }

    static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }
}
