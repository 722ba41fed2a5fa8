package app.feed.promo;

/**
 * Only combines KProperty1 and KProperty; it declares no members of its own.
 */
public interface KMutableProperty1<T, V> extends KProperty1<T, V>, KProperty<V> {
}
