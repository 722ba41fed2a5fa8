/*
 * Static utility with no state beyond its tag. Log methods of many names forward to
 * android.util.Log at info, debug, warn or error level, and the checks throw
 * IllegalStateException. JSON helpers build and flatten org.json objects, file helpers read and
 * write whole files, and isOnline asks ConnectivityManager. Many methods are aliases of one
 * another, so changing a level or a behaviour means changing each alias alike.
 */
package net.fenratix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fenratix.android.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging under one tag, plus the small helpers the app shares with it: checks on how a screen is
 * used, JSON property building for analytics, whole-file reads and writes and the network state.
 */
public final class Logger {
    /**
     * Every method uses this tag except logTagged, which takes the caller's tag.
     */
    private static final String TAG = "FenraTix";

    private Logger() {
    }

    // ---- logging ----------------------------------------------------------------------------

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message, Throwable t) {
        Log.i(TAG, String.valueOf(message), t);
    }

    /**
     * Logs at error level with the throwable, the same as e(String, Throwable), not at info level
     * as log does.
     */
    public static void l(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Formats with the default locale, as String.format does.
     */
    public static void debug(String format, Object... args) {
        // String.format throws IllegalFormatException when the pattern and args disagree, before
        // anything is logged; debugFormat behaves the same.
        Log.d(TAG, String.format(format, args));
    }

    public static void debugFormat(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void w(String message, Throwable t) {
        Log.w(TAG, String.valueOf(message), t);
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, String.valueOf(message), t);
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logWarning(String message, Throwable t) {
        Log.w(TAG, String.valueOf(message), t);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    public static void logException(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    public static void reportError(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    /**
     * Logs at debug level under the caller's tag instead of TAG.
     */
    public static void logTagged(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logObject(Object value) {
        Log.d(TAG, String.valueOf(value));
    }

    public static void logValue(Object value) {
        Log.d(TAG, String.valueOf(value));
    }

    public static boolean isDebug() {
        // BuildConfig.DEBUG is a compile-time constant that is true only in debug builds;
        // isDebuggable returns the same value.
        return BuildConfig.DEBUG;
    }

    public static boolean isDebuggable() {
        return BuildConfig.DEBUG;
    }

    // ---- checks -----------------------------------------------------------------------------

    /**
     * Throws IllegalStateException with the message when the condition does not hold.
     */
    public static void check(boolean condition, String message) {
        // Throws whether or not the build is a debug one, so a false condition always stops the
        // caller.
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void assertTrue(boolean condition, String message) {
        check(condition, message);
    }

    public static void assertTrue(boolean condition) {
        // Both one-argument forms use the fixed message "Assertion failed".
        check(condition, "Assertion failed");
    }

    public static void assertCondition(boolean condition) {
        check(condition, "Assertion failed");
    }

    // ---- numbers ----------------------------------------------------------------------------

    /**
     * A count with the grouping separators of the default locale, e.g. 1,234.
     */
    public static String formatCount(int count) {
        // A new formatter is made on each call, so the current default locale is read each time.
        // For example, 1234 prints as 1,234 in Locale.US and as 1.234 in Locale.GERMANY.
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(count);
    }

    public static String formatNumber(int number) {
        return formatCount(number);
    }

    // ---- JSON properties --------------------------------------------------------------------

    /**
     * The put helpers swallow JSONException (it is only thrown for a null key or a non-finite
     * number), so analytics property building never fails the caller. A null value removes the key.
     */
    public static void putString(JSONObject json, String key, String value) {
        putValue(json, key, value);
    }

    public static void putBoolean(JSONObject json, String key, boolean value) {
        putValue(json, key, value);
    }

    public static void putObject(JSONObject json, String key, JSONObject value) {
        putValue(json, key, value);
    }

    public static void putJson(JSONObject json, String key, Object value) {
        putValue(json, key, value);
    }

    public static void putList(JSONObject json, String key, List<String> values) {
        // A null list goes to putValue as null, just as putString does with a null value.
        putValue(json, key, values == null ? null : new JSONArray(values));
    }

    public static void putStringList(JSONObject json, String key, List<String> values) {
        putList(json, key, values);
    }

    public static void putValue(JSONObject json, String key, Object value) {
        try {
            // json must not be null, because only JSONException is caught here and a
            // NullPointerException would reach the caller.
            json.put(key, value);
        } catch (JSONException e) {
            // On failure only a warning is logged and the caller carries on.
            Log.w(TAG, "Unable to put " + key, e);
        }
    }

    /**
     * Converts the object to a map, nested objects to maps and arrays to lists; JSON nulls become
     * null values.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // A null object gives an empty map, never null. Being a HashMap, the result does not keep
        // the object's key order.
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt gives the raw value, and fromJson converts it so that no org.json types remain
            // in the map.
            map.put(key, fromJson(json.opt(key)));
        }
        return map;
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        return toMap(json);
    }

    /**
     * As toMap, but entries without a value are left out.
     */
    public static Map<String, Object> sanitize(JSONObject json) {
        Map<String, Object> map = toMap(json);
        // removeIf on the values view removes whole entries from the map. Only top-level nulls go,
        // so {"a":null,"b":{"c":null}} becomes {b={c=null}}.
        map.values().removeIf(v -> v == null);
        return map;
    }

    private static Object fromJson(Object value) {
        // JSONObject.NULL is the library's marker for an explicit JSON null; both it and a missing
        // value become null.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // Elements are converted recursively, so arrays of objects become lists of maps, and
            // JSON nulls inside stay as null elements.
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans are returned as they are.
        return value;
    }

    // ---- files ------------------------------------------------------------------------------

    /**
     * Reads the whole file as UTF-8; throws FileNotFoundException when it does not exist.
     */
    public static String readFile(File file) throws IOException {
        return new String(readFileBytes(file), StandardCharsets.UTF_8);
    }

    public static String readText(File file) throws IOException {
        return readFile(file);
    }

    public static byte[] readFileBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length at the start, so bytes appended while
            // reading are not read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                // read may return fewer bytes than asked, so the loop continues until the buffer
                // is full or the stream ends with -1.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // When the file shrank during the read, the bytes read are copied into an exact-size
            // array. For example, a 10-byte length with the stream ending after 6 bytes returns 6
            // bytes, and an empty file returns an empty array.
            if (read < data.length) {
                byte[] shorter = new byte[read];
                System.arraycopy(data, 0, shorter, 0, read);
                return shorter;
            }
            return data;
        }
    }

    /**
     * Replaces the file's content with the text, as UTF-8.
     */
    public static void writeFile(File file, String text) throws IOException {
        // The text is encoded as UTF-8 here, independent of the platform default charset.
        writeFileBytes(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        writeFileBytes(file, data);
    }

    public static void writeFileBytes(File file, byte[] data) throws IOException {
        // FileOutputStream creates the file or truncates an existing one, and throws
        // FileNotFoundException when the parent directory is missing. Try-with-resources closes
        // the stream even when write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    // ---- network ----------------------------------------------------------------------------

    public static boolean isOnline() {
        // Uses the application context, so it can be called without a screen; a missing service
        // counts as offline.
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which also counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isOnline();
    }
}
