package app.feed.promo;

/**
 * Adds function-only modifier flags on top of b_2 and kotlin.Function.
 */
public interface f_2<R> extends b_2<R>, kotlin.Function<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
