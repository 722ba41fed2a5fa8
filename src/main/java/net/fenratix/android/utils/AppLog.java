/*
 * Thin logging facade that forwards each call to Logger under Logger's tag.
 */
package net.fenratix.android.utils;

/**
 * Logging of the notification and video code; goes to Logger.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void log(Object message) {
        // String.valueOf lets any object be logged through its toString, and a null logs as
        // "null".
        Logger.log(String.valueOf(message));
    }

    public static void error(String message, Throwable t) {
        Logger.error(message, t);
    }

    public static void logError(String message, Throwable t) {
        Logger.logError(message, t);
    }
}
