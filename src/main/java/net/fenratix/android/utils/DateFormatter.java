/*
 * Formats dates into the server's UTC timestamp text.
 */
package net.fenratix.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server writes them: ISO 8601 in UTC with milliseconds, e.g.
 * "2024-03-01T09:30:00.000Z".
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    public static String format(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Setting UTC here is what makes the literal 'Z' in the pattern true.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
