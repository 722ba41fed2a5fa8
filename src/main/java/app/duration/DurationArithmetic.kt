package app.duration

// Difference of two values in [unit]; Long.MAX_VALUE and Long.MIN_VALUE stand for positive and negative infinity.
internal fun Long.saturatingMinus(other: Long, unit: DurationUnit): Duration =
        when {
            (other - 1) or 1 == Long.MAX_VALUE -> if (this == other) Duration.ZERO else -other.infiniteOf()
            (this - 1) or 1 == Long.MAX_VALUE -> this.infiniteOf()
            else -> minusWithOverflow(this, other, unit)
        }

/**
 * Keeps the sign of the value: Long.MIN_VALUE gives negative infinity, Long.MAX_VALUE gives
 * positive infinity.
 */
private fun Long.infiniteOf(): Duration = if (this < 0) Duration.negativeInfinite() else Duration.infinite()

// Difference of two finite values; when it does not fit into Long, units finer than milliseconds
// are split into whole milliseconds and a remainder, coarser units saturate to infinity
private fun minusWithOverflow(thisNs: Long, otherNs: Long, unit: DurationUnit): Duration {
    val diff = thisNs - otherNs
    // Signed overflow check: true only when the operands differ in sign and the result's sign
    // differs from thisNs, e.g. Long.MAX_VALUE - (-1).
    if ((diff xor thisNs) and (diff xor otherNs).inv() < 0) {
        if (unit < DurationUnit.MILLISECONDS) {
            val nsInUnit = convertDurationUnitOverflow(1, DurationUnit.MILLISECONDS, unit)
            // Each operand is divided before subtracting, so neither step can overflow; quotients
            // are whole milliseconds.
            val diffInUnit = (thisNs / nsInUnit) - (otherNs / nsInUnit)
            // Remainders keep the sign of their operand, so this stays within one millisecond
            // either way.
            val diffNs = (thisNs % nsInUnit) - (otherNs % nsInUnit)
            return (diffInUnit.toDuration(DurationUnit.MILLISECONDS) + diffNs.toDuration(unit))
        }
        // Overflow flips the sign of diff, so its negation has the sign of the true difference.
        return -diff.infiniteOf()
    }
    return diff.toDuration(unit)
}
