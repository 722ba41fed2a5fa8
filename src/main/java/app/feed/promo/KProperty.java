/*
 * Property reflection contract; isConst and isLateinit report two modifier flags.
 */
package app.feed.promo;

/**
 * KCallable with const and lateinit flags; nested Getter is its KFunction counterpart.
 */
public interface KProperty<V> extends KCallable<V> {

    public interface Getter<V> extends KFunction<V> {
    }

    boolean isConst();

    boolean isLateinit();
}
