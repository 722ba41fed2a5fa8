/*
 * Part of the stand-in for the app's servers (see StandInServer): one request, with its path parameters,
 * query, form fields, JSON body and multipart parts.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartReader;
import okio.Buffer;

/**
 * Captures one HTTP exchange up front: the constructor reads the method, raw path, query,
 * Authorization and Content-Type headers and the whole body into a byte array, so the accessors
 * can parse it as often as needed. The query and form fields become URL-decoded ordered maps in
 * which a repeated key keeps its last value, which is why queryAll rescans the raw query. parts()
 * splits a multipart body with okhttp's MultipartReader, using the boundary taken from
 * Content-Type.
 */
final class Request {

    /** One part of a multipart body. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    final String method;
    final String path;
    final Map<String, String> params;
    final Map<String, String> query;
    private final String rawQuery;
    final String authorization;
    final String contentType;
    final byte[] body;
    /** This server's root URL as the request reached it, e.g. http://127.0.0.1:40123/ */
    final String root;

    Request(HttpExchange exchange, Map<String, String> params) throws IOException {
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        this.params = params;
        this.rawQuery = exchange.getRequestURI().getRawQuery();
        this.query = parseForm(rawQuery);
        this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        this.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        this.root = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":"
                + exchange.getLocalAddress().getPort() + "/";
        try (InputStream in = exchange.getRequestBody()) {
            this.body = in.readAllBytes();
        }
    }

    String param(String name) {
        return params.get(name);
    }

    /** Every value of a query parameter that repeats, as "types[]". */
    List<String> queryAll(String name) {
        List<String> values = new ArrayList<>();
        for (String pair : rawQuery == null || rawQuery.isEmpty() ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (decode(eq < 0 ? pair : pair.substring(0, eq)).equals(name)) {
                values.add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The fields of an application/x-www-form-urlencoded body. */
    Map<String, String> form() {
        return parseForm(text());
    }

    /** The body as JSON, or null when it is empty. */
    JsonElement json() {
        return body.length == 0 ? null : JsonParser.parseString(text());
    }

    /** The parts of a multipart/form-data body, in order. */
    List<Part> parts() throws IOException {
        List<Part> parts = new ArrayList<>();
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        if (boundary == null || !contentType.startsWith("multipart/")) {
            return parts;
        }
        try (MultipartReader reader = new MultipartReader(new Buffer().write(body), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                parts.add(new Part(attribute(disposition, "name"), attribute(disposition, "filename"),
                        part.headers().get("Content-Type"), part.body().readByteArray()));
            }
        }
        return parts;
    }

    private static String attribute(String disposition, String name) {
        if (disposition == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(disposition);
        return m.find() ? m.group(1) : null;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return fields;
    }
}
