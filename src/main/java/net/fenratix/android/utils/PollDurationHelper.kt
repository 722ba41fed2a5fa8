package net.fenratix.android.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import net.fenratix.android.api.responses.PollDurationPreset
import org.threeten.bp.format.DateTimeParseException
import extensions.toDate
import org.threeten.bp.Instant
import org.threeten.bp.Period
import org.threeten.bp.ZoneOffset

/** Pure helpers for poll durations: extension choices, expiry dates and
 *  remaining time from a poll's duration and expiry. */
class PollDurationHelper() {

    /** Presets strictly longer than [currentDuration], in ladder order, plus
     *  their display labels. If none are longer, the first preset is offered. */
    fun buildDurationChoices(currentDuration: String, pollPresets: List<PollDurationPreset>): Pair<ArrayList<PollDurationPreset>, List<String>> {
        // durations must not be empty: if no preset is longer, first() throws on an empty list.
        val durations = pollPresets
        val options = ArrayList<PollDurationPreset>().apply {
            addAll(durations.filter { isLongerThan(it, currentDuration) }) }
        return if (options.size > 0) {
            Pair(options, options.map { it.label })
        } else Pair(arrayListOf(durations.first()), arrayListOf(durations.first().label))
    }

    fun extendExpiryDate(currentExpiryDate: Instant, currentDuration: String, newDuration: String): Instant? {
        // Blank durations give null rather than a parse failure.
        if (currentDuration.isBlank() || newDuration.isBlank()) return null
        return try {
            subtractPeriod(currentExpiryDate, currentDuration)?.atZone(ZoneOffset.UTC)?.plus(Period.parse(newDuration))?.toInstant()
        } catch (ex: DateTimeParseException) {
            null
        }
    }

    fun formatDateTime(date: Date): String =
        SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.getDefault()).format(date).lowercase(Locale.getDefault())

    // Approximate length in days, counting a year as 365 days and a month as 30.
    fun durationInDays(currentDuration: String): Int {
        val d = Period.parse(currentDuration)
        // Example: a duration of 1 year, 2 months and 3 days gives 365 + 60 + 3 = 428.
        return d.years * 365 + d.months * 30 + d.days
    }

    fun describeExpiry(pollExpiresAt: Instant, errorFunction: (ParseException) -> Unit): String =
        "Poll will expire ${formatDateTime(pollExpiresAt.toDate())}"

    /** Human-readable remaining time until [pollExpiresAt]. */
    fun describeTimeLeft(pollExpiresAt: Date, now: Date, errorFunction: (ParseException) -> Unit): String {
        // Remaining whole seconds; negative once the expiry has passed.
        val duration = (pollExpiresAt.time - now.time) / 1000
        val hours = duration / 3600
        // Ranges are checked in order, so 0 matches "in the past" first.
        return when (duration) {
            in Long.MIN_VALUE..0L -> "in the past"
            in 0..<45 -> "seconds left"
            in 45..<90 -> "one minute left"
            in 90..<2700 -> "${duration / 60} minutes left"
            in 2700..<5400 -> "one hour left"
            in 5400..<79200 -> "$hours hours left"
            in 79200..126000 -> "one day left"
            in 126000..2_160_000 -> "${ceil(hours.toFloat() / 24).toLong()} days left"
            in 2_160_000..3888000 -> "one month left"
            in 3888000..27561600 -> "${hours / 24 / 30} months left"
            in 27561600..47260800 -> "one year left"
            else -> "${hours / 24 / 30 / 12} years left"
        }
    }

    fun subtractPeriod(date: Instant, period: String): Instant? =
        date.atZone(ZoneOffset.UTC).minus(Period.parse(period)).toInstant()

    /** Whether [pollDurationPreset] is strictly longer than [days]
     *  (day-granularity comparison). */
    fun isLongerThan(pollDurationPreset: PollDurationPreset, days: String): Boolean =
        durationInDays(pollDurationPreset.value) > durationInDays(days)
}
