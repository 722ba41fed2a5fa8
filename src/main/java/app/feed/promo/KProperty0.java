/*
 * Property without a receiver that is also a no-argument function returning V.
 */
package app.feed.promo;

/**
 * get takes no receiver, unlike KProperty1 and KProperty2.
 */
public interface KProperty0<V> extends KProperty<V>, kotlin.jvm.functions.Function0<V> {
    V get();

}
