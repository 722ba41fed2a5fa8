/*
 * Part of the stand-in for the app's servers (see StandInServer): one answer.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Response {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final int code;
    final String contentType;
    final byte[] body;

    Response(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON answer: a JsonElement, a Map or a List is written as it is. */
    static Response json(int code, Object body) {
        return new Response(code, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Response json(Object body) {
        return json(200, body);
    }

    /** An error in the shape the app's Reply reads: error and error_description. */
    static Response error(int code, String description) {
        return error(code, description, null);
    }

    /** The same, naming the field it is about as errors [{id, title}] (the app shows the first title). */
    static Response error(int code, String description, String field) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("error", code == 401 ? "unauthorized" : code == 404 ? "not_found" : "invalid_request");
        body.addProperty("error_description", description);
        if (field != null) {
            com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
            JsonObject error = new JsonObject();
            error.addProperty("id", field);
            error.addProperty("title", description);
            errors.add(error);
            body.add("errors", errors);
        }
        return json(code, body);
    }
}
