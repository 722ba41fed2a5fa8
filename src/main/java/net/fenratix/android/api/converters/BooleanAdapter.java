/*
 * Gson adapter for Boolean that accepts the several forms the server sends and always writes a
 * JSON true or false.
 */
package net.fenratix.android.api.converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads booleans the server may send as true/false, as numbers (0 is false, anything else true) or
 * as strings ("true", "1", ...). Anything else, including null, reads as false.
 */
public class BooleanAdapter implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            // The number is read as an int first, so 0.4 becomes 0 and reads as false, while 2
            // reads as true.
            return primitive.getAsInt() != 0;
        } else {
            // Strings are trimmed and compared to "true" ignoring case, so " TRUE " is true while
            // "yes" or "0" is false.
            String value = primitive.getAsString().trim();
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        }
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        // A null Boolean is written as false, never as JSON null.
        return new JsonPrimitive(src != null && src);
    }
}
