package app.feed.promo;

/**
 * Adds function-only modifier flags on top of b_2 and tf.i_2.
 */
public interface f_2<R> extends b_2<R>, tf.i_2<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
