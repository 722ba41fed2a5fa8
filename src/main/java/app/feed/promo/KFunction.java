/*
 * Function contract with extra modifier flags; it is also a kotlin.Function returning R.
 */
package app.feed.promo;

/**
 * Adds function-only modifier flags on top of KCallable and kotlin.Function.
 */
public interface KFunction<R> extends KCallable<R>, kotlin.Function<R> {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    /**
     * Redeclares the isSuspend inherited from KCallable.
     */
    @Override
    boolean isSuspend();
}
