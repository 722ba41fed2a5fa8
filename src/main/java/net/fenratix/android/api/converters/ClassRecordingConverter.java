/*
 * Abstract base for Retrofit converters, giving each subclass a recordClass hook that the request
 * and response converters call with each value's class.
 */
package net.fenratix.android.api.converters;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Converter;

public abstract class ClassRecordingConverter<F, T> implements Converter<F, T> {
    private List<Class<?>> seenClasses = new ArrayList<>();

    // Does nothing; seenClasses is never filled.
    void recordClass(Class<?> clazz) {
    }
}
