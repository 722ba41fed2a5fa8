/*
 * Class handle contract: an instance check, two string accessors and a required hashCode.
 */
package app.feed.promo;

public interface KClass<T> extends kotlin.reflect.KClassifier, kotlin.reflect.KAnnotatedElement {
    boolean isInstance(Object obj);

    String c();

    String d();

    /**
     * Redeclared so every implementation must supply its own hashCode.
     */
    @Override
    int hashCode();
}
