package app.feed.promo;

/**
 * Only combines k_2 and i_2; it declares no members of its own.
 */
public interface h_2<T, V> extends k_2<T, V>, i_2<V> {
}
