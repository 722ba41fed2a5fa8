/*
 * A checked cast to the receiver class; null fails isInstance as well, so a null value throws
 * instead of being returned.
 */
package ng

import kotlin.reflect.KClass

/**
 * Throws ClassCastException when the check rejects the value, so the unchecked cast below only
 * runs on accepted values.
 */
fun <T : Any> KClass<T>.cast(value: Any?): T {
    if (!isInstance(value)) throw ClassCastException("Value cannot be cast to ${qualifiedName}")
    @Suppress("UNCHECKED_CAST")
    return value as T
}
