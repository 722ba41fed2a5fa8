/*
 * Property with one receiver, also usable as a function from T to V.
 */
package app.feed.promo;

/**
 * get and getDelegate both take one receiver of type T.
 */
public interface KProperty1<T, V> extends KProperty<V>, kotlin.jvm.functions.Function1<T, V> {
    V get(T t);

    Object getDelegate(T t);

    /**
     * The getter uses the same receiver type T.
     */
    KProperty1.Getter<T, V> getGetter();

    public interface Getter<T, V> extends KProperty.Getter<V>, kotlin.jvm.functions.Function1<T, V> {
    }
}
