/*
 * Gson adapter for Date. It reads either epoch seconds or an ISO string through DateUtils, and
 * writes the ISO form that DateUtils.formatIsoDate returns.
 */
package net.fenratix.android.api.converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import net.fenratix.android.utils.DateUtils;

/**
 * Dates travel as ISO 8601 strings with a numeric offset (2024-01-01T10:00:00+0000). A date that
 * does not parse reads as null.
 */
public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        // A number n becomes n × 1000 milliseconds, so 90 reads as 90000 ms after the epoch.
        if (primitive.isNumber()) {
            // Epoch seconds
            return new Date(primitive.getAsLong() * 1000L);
        }
        // Strings, and any other primitive in its string form, are left to DateUtils.parseIsoDate.
        return DateUtils.parseIsoDate(primitive.getAsString());
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        String formatted = DateUtils.formatIsoDate(src);
        // When formatIsoDate returns null, the field is written as JSON null instead of a string.
        return formatted == null ? JsonNull.INSTANCE : new JsonPrimitive(formatted);
    }
}
