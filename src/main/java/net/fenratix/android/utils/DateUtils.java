/*
 * Turns Date values into display strings, and converts to and from a timestamp text with a numeric
 * zone offset. formatSmartDate builds a SimpleDateFormat pattern that mixes quoted words with the
 * user's 12- or 24-hour time pattern. getTimeAgo falls back to it for dates two or more days old
 * or not in the past. Both relative formatters measure through getSecondsSince and read their text
 * from resources via App.getAppContext(), so they need the App instance.
 */
package net.fenratix.android.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.fenratix.android.R;

public class DateUtils {
    public static String formatSmartDate(Date date) {
        // A null date gives an empty string rather than an exception.
        if (date == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        Calendar lastweek = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        lastweek.add(Calendar.DAY_OF_MONTH, -7);

        // IF user has 24 hour clock style, then use 24 hour clock style, otherwise use 12 hour.
        DateFormat  df = android.text.format.DateFormat.getTimeFormat(App.getAppContext());
        // Fallback used when the platform returns a time format that is not a SimpleDateFormat.
        String timePart = "HH:mm";
        if(df instanceof SimpleDateFormat) {
            timePart = ((SimpleDateFormat)df).toLocalizedPattern();
        }

        String newDate;
        if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == (now.get(Calendar.DAY_OF_YEAR))) {
            // The words are quoted so SimpleDateFormat copies them as they are; with a 24-hour
            // clock this gives, for example, Today at 14:05.
            newDate = "'Today at' " + timePart;
        } else if (cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == (yesterday.get(Calendar.DAY_OF_YEAR))) {
            newDate =  "'Yesterday at' " + timePart;
        } else if (cal.get(Calendar.YEAR) == lastweek.get(Calendar.YEAR)
                && cal.get(Calendar.WEEK_OF_YEAR) == (yesterday.get(Calendar.WEEK_OF_YEAR))) {
            newDate =  "EEEE 'at' "+ timePart;
        } else {
            df = android.text.format.DateFormat.getDateFormat(App.getAppContext());
            String datePart;
            if(df instanceof SimpleDateFormat) {
                datePart = ((SimpleDateFormat)df).toLocalizedPattern();
            } else {
                datePart = "dd/MM/yyyy";
            }

            // The device date pattern plus the time, or dd/MM/yyyy when no SimpleDateFormat
            // pattern is available.
            newDate = datePart+", "+timePart;
        }

        // Locale.UK keeps day names in English, matching the English words in the pattern,
        // whatever the device language.
        DateFormat formatter = new SimpleDateFormat(newDate, Locale.UK);
        formatter.setTimeZone(cal.getTimeZone());
        return formatter.format(date);
    }

    public static Date parseIsoDate(String date) {
        if(date != null) {
            // Z expects a numeric offset such as +0100; text the pattern cannot parse gives null
            // rather than an exception.
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            fmt.setTimeZone(TimeZone.getDefault());
            try {
                return fmt.parse(date); // Date as ISO 8601 format
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    public static String formatIsoDate(Date date) {
        // Null in gives null out.
        if(date != null) {
          TimeZone timeZone = TimeZone.getDefault();
          // Written in the device's default zone with its offset, in the same pattern parseIsoDate
          // reads.
          DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
          fmt.setTimeZone(timeZone);
          return fmt.format(date);
        }
        return null;
    }

    /**
     * Generate a short 'X ago' type time period in weeks, days, hours or minutes from a given date.
     */
    public static String getShortTimeAgo(Date pastDate) {
        // abs makes a future date count the same as a past one.
        long s = Math.abs(getSecondsSince(pastDate));
        long diffMinutes = s / 60;
        long diffHours = diffMinutes / 60;
        long diffDays = diffHours / 24;
        long diffWeeks = diffDays / 7;

        // Weeks are capped at 6: a date 50 days away is 7 weeks and is shown as + followed by the
        // 6-week text.
        if (diffWeeks > 0) {
            return (diffWeeks > 6 ? "+" : "") + getFormattedResourceString(R.string.time_report_short_number_week, Math.min(6L, diffWeeks));

        } else if (diffDays > 0) {
            return getFormattedResourceString(R.string.time_reporting_short_number_days, diffDays);

        } else if (diffHours > 0) {
            return getFormattedResourceString(R.string.time_reporting_short_number_hours, diffHours);

        } else if (diffMinutes > 0) {
            return getFormattedResourceString(R.string.time_reporting_short_number_minutes, diffMinutes);
        } else {
            // Under a minute, which covers any date within 59 seconds either way.
            return getResourceString(R.string.time_reporting_Now);
        }
    }

    private static String getResourceString(int stringResourceId) {
        return App.getAppContext().getResources().getString(stringResourceId);
    }

    private static String getFormattedResourceString(int stringResourceId, long arg) {
        return App.getAppContext().getResources().getString(stringResourceId, arg);
    }

    public static String getTimeAgo(Date pastDate) {
        // Not absolute here: a future date gives a negative count and ends in the formatSmartDate
        // branch below.
        long s = getSecondsSince(pastDate);
        long diffMinutes = s / 60;
        long diffHours = diffMinutes / 60;
        long diffDays = diffHours/24;

        // Only from 48 hours on; 30 hours ago has diffDays 1 and is shown as 30 hours.
        if (diffDays > 1) {
            return formatSmartDate(pastDate);
        } else if (diffHours > 0) {
            // Counts are truncated, so 119 seconds gives 1 minute; the count both picks the plural
            // form and fills in the text.
            return App.getAppContext().getResources().getQuantityString(R.plurals.plurals_time_reporting_number_hours_ago, (int) diffHours, (int) diffHours);

        } else if (diffMinutes > 0) {
            return App.getAppContext().getResources().getQuantityString(R.plurals.plurals_time_reporting_number_minutes_ago, (int) diffMinutes, (int) diffMinutes);
        } else {
            // Zero or negative seconds, meaning a date at or after now, fall back to the full date
            // format.
            if(s > 0) {
                return App.getAppContext().getResources().getQuantityString(R.plurals.plurals_time_reporting_number_seconds_ago, (int) s, (int) s);
            }  else {
                return formatSmartDate(pastDate);
            }
        }
    }

    public static long getSecondsSince(Date pastDate) {
        Date now = new Date();
        // Whole seconds, truncated toward zero; positive for past dates. pastDate must not be
        // null.
        return (now.getTime() - pastDate.getTime()) / 1000;
    }
}
