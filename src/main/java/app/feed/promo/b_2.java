package app.feed.promo;

import java.util.List;
import java.util.Map;

/**
 * Callable member exposing parameters, return type, type parameters, visibility and modifier
 * flags; R is what call returns.
 */
public interface b_2<R> extends a_2 {
    R call(Object... args);

    R callBy(Map<Object, ? extends Object> args);

    List<Object> getParameters();

    m_2 getReturnType();

    List<Object> getTypeParameters();

    n_2 getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();
}
