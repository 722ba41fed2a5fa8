package app.feed.promo;

public interface c_2<T> extends e_2, a_2 {
    boolean a(Object obj);

    String c();

    String d();

    /**
     * Redeclared so every implementation must supply its own hashCode.
     */
    @Override
    int hashCode();
}
