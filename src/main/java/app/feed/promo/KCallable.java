/*
 * Reflection-style contract for a callable: invoke it and inspect its signature and modifier
 * flags.
 */
package app.feed.promo;

import java.util.List;
import java.util.Map;

/**
 * Callable member exposing parameters, return type, type parameters, visibility and modifier
 * flags; R is what call returns.
 */
public interface KCallable<R> extends kotlin.reflect.KAnnotatedElement {
    R call(Object... args);

    /**
     * Takes the arguments as a map rather than by position as call does.
     */
    R callBy(Map<Object, ? extends Object> args);

    List<Object> getParameters();

    kotlin.reflect.KType getReturnType();

    List<Object> getTypeParameters();

    KVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();
}
