/*
 * Gson adapter for String values. Deserialization turns JSON arrays and objects into "Unknown" and
 * returns primitive values as text, while serialization writes the string as a JSON primitive.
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

public class NullSafeStringAdapter implements JsonSerializer<String>, JsonDeserializer<String> {
    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Anything that is not a plain value becomes "Unknown".
        if (!json.isJsonPrimitive()) {
            return "Unknown";
        } else if (json.getAsJsonPrimitive().isJsonNull()) {
            return "Unknown";
        } else {
            // Numbers and booleans come back as their text, so 42 becomes "42".
            return json.getAsString();
        }
    }

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
