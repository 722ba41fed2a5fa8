/*
 * Serializes a request value to JSON with the TypeAdapter the factory chose and sends it as a
 * UTF-8 JSON request body, recording the value's class first.
 */
package net.fenratix.android.api.converters;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

final public class RequestBodyConverter<T> extends ClassRecordingConverter<T, RequestBody> {
    /**
     * Parsed once for the class and shared by every instance.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private TypeAdapter<T> adapter;

    public RequestBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        recordClass(value.getClass());
        String json = this.adapter.toJson(value);
        return RequestBody.create(JSON_MEDIA_TYPE, json);
    }
}
