/*
 * Registered with Gson once per base class. of names the base and its label field, withSubtype
 * fills an ordered label-to-class map, and create turns that map into adapters whenever Gson asks
 * for the base type. Reading parses the value into a tree, looks up the label and hands the tree
 * to the chosen class's ordinary adapter. Writing uses the ordinary adapter of the value's runtime
 * class and adds no label.
 */
package net.fenratix.android.api.converters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Polymorphic (de)serialization of a base class: the value of a label field in the JSON (such as
 * "type") picks the subclass to build. It applies only where the declared type is the base class
 * itself. The label stays in the JSON, so the model can read it too. Several labels may map to one
 * class; when one label is given to several classes, the first registered class is built. A label
 * that is missing or not registered builds the base class.
 */
public final class TypeLabelledFactory<T> implements TypeAdapterFactory {
    private final Class<T> baseType;
    private final String labelField;
    private final Map<String, Class<? extends T>> labelToSubtype = new LinkedHashMap<>();

    private TypeLabelledFactory(Class<T> baseType, String labelField) {
        if (baseType == null || labelField == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.labelField = labelField;
    }

    public static <T> TypeLabelledFactory<T> of(Class<T> baseType, String labelField) {
        return new TypeLabelledFactory<>(baseType, labelField);
    }

    public TypeLabelledFactory<T> withSubtype(Class<? extends T> subtype, String label) {
        if (subtype == null || label == null) {
            throw new NullPointerException();
        }
        // Registering "video" for one class and then for another keeps the first class. The call
        // still returns this for chaining.
        if (!labelToSubtype.containsKey(label)) {
            labelToSubtype.put(label, subtype);
        }
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Only the exact base type is handled. A field declared as a subclass gets Gson's usual
        // adapter, and its label is ignored.
        if (type.getRawType() != baseType) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the base and subclass adapters are Gson's
        // ordinary ones and do not loop back here.
        final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, TypeToken.get(baseType));
        final Map<String, TypeAdapter<? extends T>> labelToAdapter = new LinkedHashMap<>();
        // The adapters are looked up once per create call. A subtype added after a Gson has first
        // asked for the base type is missing from that Gson's adapter.
        for (Map.Entry<String, Class<? extends T>> entry : labelToSubtype.entrySet()) {
            labelToAdapter.put(entry.getKey(), gson.getDelegateAdapter(this, TypeToken.get(entry.getValue())));
        }

        TypeAdapter<T> adapter = new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // The runtime class decides, so a subclass instance declared as the base is
                // written with all its own fields. The label appears only if the object holds one.
                writeAs(out, value, value.getClass());
            }

            @SuppressWarnings("unchecked")
            private <S> void writeAs(JsonWriter out, T value, Class<S> runtimeClass) throws IOException {
                TypeAdapter<S> delegate = runtimeClass == baseType
                        ? (TypeAdapter<S>) baseAdapter
                        : gson.getDelegateAdapter(TypeLabelledFactory.this, TypeToken.get(runtimeClass));
                delegate.write(out, (S) value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // The whole value is read into a tree first, because the label may come after
                // other fields and must be known before any field is bound.
                JsonElement element = Streams.parse(in);
                TypeAdapter<? extends T> delegate = null;
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    JsonElement label = object.get(labelField);
                    if (label != null && label.isJsonPrimitive()) {
                        // The label is compared as a string, so a JSON number 3 matches a label
                        // registered as "3". A label that is an object or an array is ignored.
                        delegate = labelToAdapter.get(label.getAsString());
                    }
                } else if (!element.isJsonNull()) {
                    throw new JsonParseException("Expected an object for " + baseType.getSimpleName() + " but was " + element);
                }
                if (delegate == null) {
                    delegate = baseAdapter;
                }
                return delegate.fromJsonTree(element);
            }
        };
        @SuppressWarnings("unchecked")
        TypeAdapter<R> result = (TypeAdapter<R>) adapter.nullSafe();
        return result;
    }
}
