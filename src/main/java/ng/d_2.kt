@file:JvmName("d_2")

package ng

/**
 * Throws ClassCastException when the check rejects the value, so the unchecked cast below only
 * runs on accepted values.
 */
fun <T : Any> c_2<T>.a(value: Any?): T {
    if (!a(value)) throw ClassCastException("Value cannot be cast to ${c()}")
    @Suppress("UNCHECKED_CAST")
    return value as T
}
