package app.feed.promo;

public interface c_2<T> extends kotlin.reflect.KClassifier, kotlin.reflect.KAnnotatedElement {
    boolean a(Object obj);

    String c();

    String d();

    /**
     * Redeclared so every implementation must supply its own hashCode.
     */
    @Override
    int hashCode();
}
