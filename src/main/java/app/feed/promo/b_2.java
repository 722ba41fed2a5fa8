package app.feed.promo;

import java.util.List;
import java.util.Map;

/**
 * Callable member exposing parameters, return type, type parameters, visibility and modifier
 * flags; R is what call returns.
 */
public interface b_2<R> extends kotlin.reflect.KAnnotatedElement {
    R call(Object... args);

    R callBy(Map<Object, ? extends Object> args);

    List<Object> getParameters();

    kotlin.reflect.KType getReturnType();

    List<Object> getTypeParameters();

    n_2 getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();
}
