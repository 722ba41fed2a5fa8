/*
 * Property with two receivers, also usable as a function of D and E returning V.
 */
package app.feed.promo;

/**
 * get takes two receivers, of types D and E, in that order.
 */
public interface KProperty2<D, E, V> extends KProperty<V>, kotlin.jvm.functions.Function2<D, E, V> {
    V get(D d, E e);

    /**
     * The getter has the same two receiver types.
     */
    KProperty2.Getter<D, E, V> getGetter();

    public interface Getter<D, E, V> extends KProperty.Getter<V>, kotlin.jvm.functions.Function2<D, E, V> {
    }
}
