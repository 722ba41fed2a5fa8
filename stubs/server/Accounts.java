/*
 * Part of the stand-in for the app's servers (see StandInServer): the accounts. The token endpoint
 * (password, refresh-token and client-credentials grants), sign-up, e-mail and phone verification, password
 * reset and change, the signed-in user's profile, avatar, settings and notification preferences, feature
 * flags, the lists of data.json (categories, job titles) and the web pages the app opens from the API root.
 * The network, groups and people search are in Network.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Accounts {

    /** The fields of a user that the user may change (as the app's User model writes them). */
    private static final String[] EDITABLE = {"first_name", "last_name", "requested_first_name",
            "requested_last_name", "honorific", "kind", "seniority", "seniority_category", "specialty", "job_title",
            "degree", "description", "contact", "professional_id", "professional_id_type", "show_professional_id"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    static void register(Routes routes, Store store) {
        routes.add("POST", "oauth/token", req -> token(store, req));
        routes.add("POST", "api/register", req -> registerUser(store, req));
        routes.add("GET", "api/feature-flags", req -> ok(store.data.get("feature_flags")));
        routes.add("POST", "api/feature-flags", req -> {
            clientOrUser(store, req);
            return ok(store.data.get("feature_flags"));
        });
        routes.add("POST", "api/trusted-domains/validate", req -> validateEmail(store, req));

        routes.add("GET", "api/profile", req -> {
            synchronized (store) {
                return ok(store.users.get(store.userId(req)));
            }
        });
        routes.add("POST", "api/profile", req -> saveProfile(store, req));
        routes.add("PATCH", "api/profile", req -> saveProfile(store, req));
        routes.add("DELETE", "api/profile", req -> deleteAccount(store, req));
        routes.add("POST", "api/profile/avatar", req -> avatar(store, req));
        routes.add("GET", "pictures/{id}", req -> picture(store, req));
        routes.add("POST", "api/profile/password", req -> changePassword(store, req));
        routes.add("POST", "api/profile/preferences", req -> preferences(store, req));
        routes.add("GET", "api/profile/preferences/notifications", req -> notificationSettings(store, req));
        routes.add("POST", "api/profile/preferences/notifications", req -> changeNotificationSettings(store, req));
        routes.add("POST", "api/profile/push-token", req -> {
            synchronized (store) {
                store.pushTokens.put(store.userId(req), required(req.form(), "token"));
                return success();
            }
        });
        routes.add("POST", "api/profile/phone", req -> addPhone(store, req));
        routes.add("POST", "api/profile/phone/verify", req -> verifyPhone(store, req));
        routes.add("POST", "api/profile/update-email", req -> updateEmail(store, req, false));
        routes.add("POST", "api/profile/resend-pro-email", req -> updateEmail(store, req, true));
        routes.add("GET", "confirm-email/{token}", req -> confirmEmail(store, req));
        routes.add("POST", "api/password/reset", req -> requestReset(store, req));
        routes.add("GET", "password/reset/{token}", req -> resetPage(store, req));
        routes.add("POST", "password/reset/{token}", req -> resetPassword(store, req));
        routes.add("POST", "api/logout", req -> logout(store, req));

        routes.add("GET", "api/categories", req -> ok(categories(store)));
        routes.add("GET", "api/job-titles", req -> jobTitles(store, req));
        routes.add("POST", "api/job-titles/search", req -> jobTitleNames(store, req));
        routes.add("POST", "api/job-titles/suggest", req -> jobTitleNames(store, req));

        routes.add("GET", "api/pages/{page}", req -> page(store, req.param("page")));
        routes.add("GET", "learning/library", req -> learningLibrary(store));
    }

    // Answers

    static Response ok(Object response) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("response", response instanceof JsonElement ? (JsonElement) response : Response.GSON.toJsonTree(response));
        return Response.json(body);
    }

    static Response success() {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        return Response.json(body);
    }

    /** One page (20 a page, from 1) of a list, as the app's ResultPaginatedReply reads it. */
    static Response page(List<? extends JsonElement> all, Request req) {
        int perPage = 20;
        int page = Math.max(1, number(req.query.get("page"), 1));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            results.add(all.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("page", page);
        body.addProperty("pages", Math.max(1, (all.size() + perPage - 1) / perPage));
        body.addProperty("per_page", perPage);
        body.addProperty("total", all.size());
        body.add("results", results);
        return Response.json(body);
    }

    static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A field the request must carry; 422 with the server's text without it. */
    static String required(Map<String, String> fields, String name) {
        String value = fields.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new HttpError(422, "The " + name.replace('_', ' ') + " field is required.");
        }
        return value.trim();
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // Users

    /** A new user record with every field the app's User model reads: empty where nothing is known. */
    static JsonObject newUser(String id, String email) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("type", "user");
        u.addProperty("name", "");
        u.addProperty("title", "");
        u.addProperty("first_name", "");
        u.addProperty("last_name", "");
        u.addProperty("requested_first_name", "");
        u.addProperty("requested_last_name", "");
        u.addProperty("honorific", "");
        u.addProperty("email", email);
        u.addProperty("professional_email", (String) null);
        u.addProperty("confirmed_email", false);
        u.addProperty("kind", "");
        u.addProperty("seniority", "");
        u.add("seniority_category", JsonNull.INSTANCE);
        u.add("specialty", new JsonArray());
        u.add("institutions", new JsonArray());
        u.addProperty("job_title", "");
        u.addProperty("degree", "");
        u.addProperty("description", "");
        u.addProperty("connection_status", "not connected");
        u.addProperty("following", false);
        u.addProperty("is_member", false);
        u.addProperty("site_role", "member");
        u.addProperty("password_set", false);
        u.addProperty("image_url", "");
        u.addProperty("avatar_url", "");
        u.addProperty("has_image", false);
        u.addProperty("has_avatar", false);
        u.addProperty("temp_avatar", "");
        u.addProperty("verification_status", "unconfirmed");
        u.addProperty("verified", false);
        u.addProperty("status", "");
        u.addProperty("professional_id", "");
        u.addProperty("professional_id_type", "");
        u.addProperty("show_professional_id", false);
        u.addProperty("document_url", "");
        u.addProperty("need_account_contact", false);
        u.addProperty("needs_setup", true);
        u.addProperty("is_fenratix", false);
        JsonObject contact = new JsonObject();
        contact.addProperty("email", email);
        u.add("contact", contact);
        return u;
    }

    /** The user's display name and whether the profile still needs its set-up, from its fields. */
    static void refresh(JsonObject u) {
        String name = (string(u, "first_name") + " " + string(u, "last_name")).trim();
        u.addProperty("name", name);
        u.addProperty("title", name);
        boolean student = "student".equals(string(u, "kind"));
        boolean complete = !name.isEmpty() && !string(u, "job_title").isEmpty()
                && u.getAsJsonArray("institutions").size() > 0
                && (student || u.getAsJsonArray("specialty").size() > 0);
        u.addProperty("needs_setup", !complete);
    }

    static String findByEmail(Store store, String email) {
        for (JsonObject u : store.users.values()) {
            if (email.equalsIgnoreCase(string(u, "email")) || email.equalsIgnoreCase(string(u, "professional_email"))) {
                return string(u, "id");
            }
        }
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // Tokens and sign-up

    private static Response token(Store store, Request req) {
        Map<String, String> form = req.form();
        // A token request without grant_type (or, further down, without username, password,
        // refresh_token or client_id) gets a 422 from required() with a text message here, while
        // an OAuth 2.0 token endpoint answers a missing parameter with status 400 and the error
        // code invalid_request, as oauthError does for the other failures.
        String grant = required(form, "grant_type");
        synchronized (store) {
            String userId;
            switch (grant) {
                case "password": {
                    String email = required(form, "username");
                    String password = required(form, "password");
                    userId = findByEmail(store, email);
                    if (userId == null || !password.equals(store.passwords.get(userId))) {
                        return oauthError("invalid_grant", "The user credentials were incorrect.");
                    }
                    String old = form.get("refresh_token");
                    if (old != null && userId.equals(store.refreshTokens.get(old))) {
                        store.refreshTokens.remove(old);
                    }
                    break;
                }
                case "refresh_token": {
                    String refresh = required(form, "refresh_token");
                    userId = store.refreshTokens.remove(refresh);
                    if (userId == null || !store.users.containsKey(userId)) {
                        return oauthError("invalid_grant", "The refresh token is invalid.");
                    }
                    break;
                }
                case "client_credentials": {
                    // Under OAuth 2.0 a client-credentials grant needs the client to authenticate
                    // before a token is issued; this stub only requires a non-blank client_id,
                    // never reads a client_secret, and gives a fresh token for any value.
                    required(form, "client_id");
                    String access = newToken();
                    store.clientTokens.add(access);
                    JsonObject body = new JsonObject();
                    body.addProperty("access_token", access);
                    body.addProperty("token_type", "Bearer");
                    body.addProperty("expires_in", 3600);
                    return Response.json(body);
                }
                default:
                    return oauthError("unsupported_grant_type", "The grant type " + grant + " is not served here.");
            }
            String access = newToken();
            String refresh = newToken();
            store.accessTokens.put(access, userId);
            store.refreshTokens.put(refresh, userId);
            JsonObject body = new JsonObject();
            body.addProperty("access_token", access);
            body.addProperty("refresh_token", refresh);
            body.addProperty("token_type", "Bearer");
            body.addProperty("expires_in", 3600);
            return Response.json(body);
        }
    }

    private static Response oauthError(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return Response.json(400, body);
    }

    /** The app's own token (client credentials) or a user's; 401 without either. */
    private static void clientOrUser(Store store, Request req) {
        String auth = req.authorization == null ? "" : req.authorization.replaceFirst("(?i)^\\S+\\s+", "");
        synchronized (store) {
            if (!store.clientTokens.contains(auth)) {
                store.userId(req);
            }
        }
    }

    private static Response registerUser(Store store, Request req) {
        Map<String, String> form = req.form();
        String email = required(form, "email").toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new HttpError(422, "The email must be a valid email address.");
        }
        String password = form.get("password");
        if (password != null && password.length() < 6) {
            throw new HttpError(422, "The password must be at least 6 characters.");
        }
        synchronized (store) {
            if (findByEmail(store, email) != null) {
                throw new HttpError(422, "The email has already been taken.");
            }
            String id = store.newId();
            JsonObject user = newUser(id, email);
            if (password != null) {
                store.passwords.put(id, password);
                user.addProperty("password_set", true);
            }
            store.users.put(id, user);
            mailConfirmation(store, req, id, email);
            return ok(user);
        }
    }

    /** The confirmation mail: its link is printed, as a mail catcher shows it. */
    private static void mailConfirmation(Store store, Request req, String userId, String email) {
        String token = newToken();
        store.emailTokens.put(token, userId);
        System.out.println("stand-in server: mail to " + email + ": confirm at " + req.root + "confirm-email/" + token);
    }

    private static Response validateEmail(Store store, Request req) {
        String email = required(req.form(), "email").toLowerCase(Locale.ROOT);
        String domain = email.substring(email.indexOf('@') + 1);
        for (JsonElement trusted : store.data.getAsJsonArray("trusted_domains")) {
            if (domain.equals(trusted.getAsString()) || domain.endsWith("." + trusted.getAsString())) {
                return success();
            }
        }
        throw new HttpError(422, "The email domain " + domain + " is not a trusted workplace domain.");
    }

    private static Response updateEmail(Store store, Request req, boolean resend) {
        String email = required(req.form(), "email").toLowerCase(Locale.ROOT);
        synchronized (store) {
            String id = store.userId(req);
            String owner = findByEmail(store, email);
            if (owner != null && !owner.equals(id)) {
                throw new HttpError(422, "The email has already been taken.");
            }
            JsonObject user = store.users.get(id);
            user.addProperty("professional_email", email);
            user.addProperty("verifiable_email", email);
            mailConfirmation(store, req, id, email);
            return ok(user);
        }
    }

    private static Response confirmEmail(Store store, Request req) {
        synchronized (store) {
            String id = store.emailTokens.remove(req.param("token"));
            JsonObject user = id == null ? null : store.users.get(id);
            if (user == null) {
                return html(404, "Link expired", "<p>This confirmation link is no longer valid.</p>");
            }
            user.addProperty("confirmed_email", true);
            user.addProperty("verification_status", "verified");
            user.addProperty("verified", true);
            return html(200, "Email confirmed", "<p>Thank you, your email address is confirmed.</p>");
        }
    }

    // Profile

    private static Response saveProfile(Store store, Request req) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject()) {
            throw new HttpError(422, "The profile is missing.");
        }
        JsonObject sent = body.getAsJsonObject();
        synchronized (store) {
            JsonObject user = store.users.get(store.userId(req));
            String name = string(sent, "name").trim();
            boolean namesSent = !string(sent, "first_name").isEmpty() || !string(sent, "last_name").isEmpty()
                    || !string(sent, "requested_first_name").isEmpty() || !string(sent, "requested_last_name").isEmpty();
            boolean nameChanged = !name.isEmpty() && !name.equals(string(user, "name"));
            for (String field : EDITABLE) {
                JsonElement value = sent.get(field);
                if (value != null && !value.isJsonNull()) {
                    user.add(field, value.deepCopy());
                }
            }
            // the set-up screen sends the full name alone: it is split into first and last name
            if (nameChanged && !namesSent) {
                int space = name.indexOf(' ');
                user.addProperty("first_name", space < 0 ? name : name.substring(0, space));
                user.addProperty("last_name", space < 0 ? "" : name.substring(space + 1).trim());
            }
            // a name change asked for is applied at once
            if (!string(sent, "requested_first_name").isEmpty()) {
                user.addProperty("first_name", string(sent, "requested_first_name"));
            }
            if (!string(sent, "requested_last_name").isEmpty()) {
                user.addProperty("last_name", string(sent, "requested_last_name"));
            }
            JsonElement institutions = sent.get("institutions");
            if (institutions != null && institutions.isJsonArray()) {
                JsonArray known = new JsonArray();
                for (JsonElement i : institutions.getAsJsonArray()) {
                    String gid = string(i.getAsJsonObject(), "id");
                    JsonObject group = store.groups.get(gid);
                    if (group == null) {
                        throw new HttpError(422, "The selected institution " + gid + " is invalid.");
                    }
                    known.add(group.deepCopy());
                    Network.membersOf(store, gid).add(string(user, "id"));
                }
                user.add("institutions", known);
            }
            if (sent.has("email") && !string(sent, "email").isEmpty()
                    && !string(sent, "email").equalsIgnoreCase(string(user, "email"))) {
                String owner = findByEmail(store, string(sent, "email"));
                if (owner != null) {
                    throw new HttpError(422, "The email has already been taken.");
                }
                user.addProperty("email", string(sent, "email").toLowerCase(Locale.ROOT));
            }
            // a student's role is their seniority: students pick no job title
            if ("student".equals(string(user, "kind")) && string(user, "job_title").isEmpty()) {
                for (JsonElement s : store.data.getAsJsonObject("seniorities").getAsJsonArray("student")) {
                    if (string(s.getAsJsonObject(), "id").equals(string(user, "seniority"))) {
                        user.addProperty("job_title", string(s.getAsJsonObject(), "label"));
                    }
                }
            }
            refresh(user);
            return ok(user);
        }
    }

    private static Response deleteAccount(Store store, Request req) {
        synchronized (store) {
            String id = store.userId(req);
            store.users.remove(id);
            store.passwords.remove(id);
            store.accessTokens.values().removeIf(id::equals);
            store.refreshTokens.values().removeIf(id::equals);
            store.connections.removeIf(pair -> List.of(pair.split("\\|")).contains(id));
            store.connectionRequests.removeIf(pair -> List.of(pair.split(">")).contains(id));
            for (java.util.Set<String> members : store.members.values()) {
                members.remove(id);
            }
            return success();
        }
    }

    private static Response logout(Store store, Request req) {
        synchronized (store) {
            String id = store.userId(req);
            store.accessTokens.remove(req.authorization.replaceFirst("(?i)^Bearer\\s+", ""));
            store.pushTokens.remove(id);
            return success();
        }
    }

    private static Response avatar(Store store, Request req) throws Exception {
        Request.Part picture = null;
        for (Request.Part part : req.parts()) {
            if ("avatar".equals(part.name)) {
                picture = part;
            }
        }
        if (picture == null || picture.bytes.length == 0) {
            throw new HttpError(422, "The avatar field is required.");
        }
        synchronized (store) {
            JsonObject user = store.users.get(store.userId(req));
            String pictureId = store.newId();
            store.pictures.put(pictureId, picture.bytes);
            String url = req.root + "pictures/" + pictureId;
            user.addProperty("image_url", url);
            user.addProperty("avatar_url", url);
            user.addProperty("has_image", true);
            user.addProperty("has_avatar", true);
            return ok(user);
        }
    }

    private static Response picture(Store store, Request req) {
        byte[] bytes;
        synchronized (store) {
            bytes = store.pictures.get(req.param("id"));
        }
        if (bytes == null) {
            throw new HttpError(404, "No such picture.");
        }
        boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return new Response(200, png ? "image/png" : "image/jpeg", bytes);
    }

    private static Response changePassword(Store store, Request req) {
        Map<String, String> form = req.form();
        String current = form.getOrDefault("current_password", "");
        String password = required(form, "password");
        synchronized (store) {
            String id = store.userId(req);
            String stored = store.passwords.get(id);
            if (stored != null && !stored.equals(current)) {
                throw new HttpError(422, "The current password is incorrect.");
            }
            if (password.length() < 6) {
                throw new HttpError(422, "The password must be at least 6 characters.");
            }
            store.passwords.put(id, password);
            store.users.get(id).addProperty("password_set", true);
            return success();
        }
    }

    private static Response preferences(Store store, Request req) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject()) {
            throw new HttpError(422, "The preferences are missing.");
        }
        synchronized (store) {
            Map<String, Boolean> prefs = store.preferences.computeIfAbsent(store.userId(req), k -> new HashMap<>());
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                prefs.put(e.getKey(), e.getValue().getAsBoolean());
            }
            return success();
        }
    }

    private static Response notificationSettings(Store store, Request req) {
        synchronized (store) {
            Map<String, Boolean> mine = store.notificationSettings.getOrDefault(store.userId(req), Map.of());
            JsonArray groups = store.data.getAsJsonArray("notification_settings").deepCopy();
            for (JsonElement group : groups) {
                for (JsonElement setting : group.getAsJsonObject().getAsJsonArray("settings")) {
                    JsonObject s = setting.getAsJsonObject();
                    Boolean changed = mine.get(string(s, "id"));
                    if (changed != null) {
                        s.addProperty("enabled", changed);
                    }
                }
            }
            return ok(groups);
        }
    }

    private static Response changeNotificationSettings(Store store, Request req) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonObject() || body.getAsJsonObject().size() == 0) {
            throw new HttpError(422, "The settings are missing.");
        }
        List<String> known = new ArrayList<>();
        for (JsonElement group : store.data.getAsJsonArray("notification_settings")) {
            for (JsonElement setting : group.getAsJsonObject().getAsJsonArray("settings")) {
                known.add(string(setting.getAsJsonObject(), "id"));
            }
        }
        synchronized (store) {
            Map<String, Boolean> mine = store.notificationSettings.computeIfAbsent(store.userId(req), k -> new HashMap<>());
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                if (!known.contains(e.getKey())) {
                    throw new HttpError(422, "There is no notification setting " + e.getKey() + ".");
                }
            }
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                mine.put(e.getKey(), e.getValue().getAsBoolean());
            }
            return success();
        }
    }

    // Phone and password reset

    private static Response addPhone(Store store, Request req) {
        String phone = required(req.form(), "phone");
        if (!phone.replaceAll("[\\s()-]", "").matches("\\+?[0-9]{6,15}")) {
            throw new HttpError(422, "The phone must be a valid phone number.");
        }
        synchronized (store) {
            String id = store.userId(req);
            String code = String.format("%04d", RANDOM.nextInt(10000));
            store.phoneCodes.put(id, new String[]{phone, code});
            System.out.println("stand-in server: text to " + phone + ": your code is " + code);
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            body.addProperty("via", "sms");
            return Response.json(body);
        }
    }

    private static Response verifyPhone(Store store, Request req) {
        Map<String, String> form = req.form();
        String phone = required(form, "phone");
        String code = required(form, "code");
        synchronized (store) {
            String id = store.userId(req);
            String[] sent = store.phoneCodes.get(id);
            if (sent == null || !sent[0].equals(phone) || !sent[1].equals(code)) {
                throw new HttpError(422, "The code is not valid.");
            }
            store.phoneCodes.remove(id);
            JsonObject user = store.users.get(id);
            user.getAsJsonObject("contact").addProperty("mobile", phone);
            return success();
        }
    }

    private static Response requestReset(Store store, Request req) {
        String email = required(req.form(), "email");
        synchronized (store) {
            String id = findByEmail(store, email);
            if (id == null) {
                throw new HttpError(422, "We can't find a user with that email address.");
            }
            String token = newToken();
            store.resetTokens.put(token, id);
            System.out.println("stand-in server: mail to " + email + ": reset your password at "
                    + req.root + "password/reset/" + token);
            return success();
        }
    }

    private static Response resetPage(Store store, Request req) {
        synchronized (store) {
            if (!store.resetTokens.containsKey(req.param("token"))) {
                return html(404, "Link expired", "<p>This reset link is no longer valid.</p>");
            }
        }
        return html(200, "Reset your password", "<form method=\"post\"><label>New password "
                + "<input type=\"password\" name=\"password\"></label> <button>Save</button></form>");
    }

    private static Response resetPassword(Store store, Request req) {
        String password = req.form().getOrDefault("password", "");
        synchronized (store) {
            String id = store.resetTokens.get(req.param("token"));
            if (id == null || !store.users.containsKey(id)) {
                return html(404, "Link expired", "<p>This reset link is no longer valid.</p>");
            }
            if (password.length() < 6) {
                return html(422, "Reset your password", "<p>The password must be at least 6 characters.</p>");
            }
            store.resetTokens.remove(req.param("token"));
            store.passwords.put(id, password);
            store.users.get(id).addProperty("password_set", true);
            // the sessions of the old password end
            store.accessTokens.values().removeIf(id::equals);
            store.refreshTokens.values().removeIf(id::equals);
            return html(200, "Password changed", "<p>Your password is changed. Sign in with it in the app.</p>");
        }
    }

    // Lists of data.json

    private static JsonObject categories(Store store) {
        JsonObject reply = new JsonObject();
        JsonElement shared = store.data.get("categories");
        if (shared != null && shared.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : shared.getAsJsonObject().entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
        }
        for (String key : new String[]{"specialties", "seniorities", "seniority_groups", "professional_id_types"}) {
            reply.add(key, store.data.get(key));
        }
        return reply;
    }

    private static Response jobTitles(Store store, Request req) {
        String kind = req.query.getOrDefault("kind", "");
        String q = req.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement t : store.data.getAsJsonArray("job_titles")) {
            JsonObject title = t.getAsJsonObject();
            if ((kind.isEmpty() || kind.equals(string(title, "kind")))
                    && string(title, "job_title").toLowerCase(Locale.ROOT).contains(q)) {
                JsonObject item = new JsonObject();
                item.addProperty("job_title", string(title, "job_title"));
                item.addProperty("seniority", string(title, "seniority"));
                found.add(item);
            }
        }
        return page(found, req);
    }

    private static Response jobTitleNames(Store store, Request req) {
        JsonElement body = req.json();
        JsonObject search = body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject();
        String q = string(search, "q").toLowerCase(Locale.ROOT);
        String kind = string(search, "kind");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement t : store.data.getAsJsonArray("job_titles")) {
            String name = string(t.getAsJsonObject(), "job_title");
            if ((kind.isEmpty() || kind.equals(string(t.getAsJsonObject(), "kind")))
                    && name.toLowerCase(Locale.ROOT).contains(q) && !found.contains(new JsonPrimitive(name))) {
                found.add(new JsonPrimitive(name));
            }
        }
        return page(found, req);
    }

    // Pages

    private static Response page(Store store, String name) {
        JsonObject page = store.data.getAsJsonObject("pages").getAsJsonObject(name);
        if (page == null) {
            return html(404, "Not found", "<p>There is no such page.</p>");
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement paragraph : page.getAsJsonArray("text")) {
            text.append("<p>").append(escape(paragraph.getAsString())).append("</p>\n");
        }
        return html(200, string(page, "title"), text.toString());
    }

    private static Response learningLibrary(Store store) {
        StringBuilder list = new StringBuilder("<ul>\n");
        for (JsonElement l : store.data.getAsJsonArray("learning_links")) {
            JsonObject link = l.getAsJsonObject();
            list.append("<li><a href=\"").append(escape(string(link, "url"))).append("\">")
                    .append(escape(string(link, "title"))).append("</a></li>\n");
        }
        return html(200, "Learning library", list.append("</ul>").toString());
    }

    static Response html(int code, String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
        return new Response(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
