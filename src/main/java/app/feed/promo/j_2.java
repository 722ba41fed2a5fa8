package app.feed.promo;

/**
 * get takes no receiver, unlike k_2 and l_2.
 */
public interface j_2<V> extends i_2<V>, kotlin.jvm.functions.Function0<V> {
    V get();

}
