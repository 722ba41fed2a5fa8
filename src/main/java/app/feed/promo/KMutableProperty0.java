package app.feed.promo;

/**
 * Only combines KProperty0 and KProperty; it declares no members of its own.
 */
public interface KMutableProperty0<V> extends KProperty0<V>, KProperty<V> {
}
