/*
 * Provides a null-checked call on both values of a pair, and conversions between java.util.Date
 * and threeten Instant through DateTimeUtils.
 */
package extensions

import java.util.Date
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant

/**
 * Runs [block] with both values of the pair only when neither is null; otherwise returns null.
 */
fun <A, B, R> Pair<A?, B?>.letBoth(block: (A, B) -> R): R? {
    val a = first ?: return null
    val b = second ?: return null
    return block(a, b)
}

/**
 * Without the rename, this function and the extension above would compile to the same static
 * letBoth(Pair, Function1-like) signature and clash.
 */
@JvmName("letBothOf")
fun <A, B, R> letBoth(pair: Pair<A?, B?>, block: (A, B) -> R): R? = pair.letBoth(block)

/**
 * A date as a point in time, for the threeten date arithmetic.
 */
fun Date.toTime(): Instant = DateTimeUtils.toInstant(this)

fun Instant.toDate(): Date = DateTimeUtils.toDate(this)
