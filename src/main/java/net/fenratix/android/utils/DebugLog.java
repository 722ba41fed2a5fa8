/*
 * Logging facade that forwards each call to the Logger method of the same kind, at that method's
 * level. formatCount is Logger's locale-aware number formatting.
 */
package net.fenratix.android.utils;

/**
 * Diagnostic logging of the media and group flows; goes to Logger.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String message) {
        Logger.log(message);
    }

    public static void log(String message, Throwable t) {
        Logger.log(message, t);
    }

    public static void warn(String message) {
        Logger.warn(message);
    }

    public static void logException(String message, Throwable t) {
        // Logs at error level together with the throwable's stack trace.
        Logger.logException(message, t);
    }

    public static String formatCount(int count) {
        return Logger.formatCount(count);
    }
}
