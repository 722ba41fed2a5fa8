package app.feed.promo;

import functions.p_2;

/**
 * get takes two receivers, of types D and E, in that order.
 */
public interface l_2<D, E, V> extends i_2<V>, p_2<D, E, V> {
    V get(D d, E e);

    l_2.a_2<D, E, V> getGetter();

    public interface a_2<D, E, V> extends i_2.a_2<V>, p_2<D, E, V> {
    }
}
