package app.feed.promo;

/**
 * b_2 with const and lateinit flags; nested a_2 is its f_2 counterpart.
 */
public interface i_2<V> extends b_2<V> {

    public interface a_2<V> extends f_2<V> {
    }

    boolean isConst();

    boolean isLateinit();
}
