package app.feed.promo;

/**
 * Only combines j_2 and i_2; it declares no members of its own.
 */
public interface g_2<V> extends j_2<V>, i_2<V> {
}
