package app.feed.promo;

/**
 * get takes two receivers, of types D and E, in that order.
 */
public interface l_2<D, E, V> extends i_2<V>, kotlin.jvm.functions.Function2<D, E, V> {
    V get(D d, E e);

    l_2.a_2<D, E, V> getGetter();

    public interface a_2<D, E, V> extends i_2.a_2<V>, kotlin.jvm.functions.Function2<D, E, V> {
    }
}
