package app.feed.promo;

/**
 * get and getDelegate both take one receiver of type T.
 */
public interface k_2<T, V> extends i_2<V>, kotlin.jvm.functions.Function1<T, V> {
    V get(T t);

    Object getDelegate(T t);

    k_2.a_2<T, V> getGetter();

    public interface a_2<T, V> extends i_2.a_2<V>, kotlin.jvm.functions.Function1<T, V> {
    }
}
