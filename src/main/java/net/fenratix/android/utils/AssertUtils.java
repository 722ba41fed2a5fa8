/*
 * Wraps Logger.assertTrue, so a failed check throws IllegalStateException with the message
 * "Assertion failed".
 */
package net.fenratix.android.utils;

/**
 * Checks on how a screen is used.
 */
public final class AssertUtils {
    private AssertUtils() {
    }

    /**
     * @throws IllegalStateException if the condition does not hold
     */
    public static void assertTrue(boolean condition) {
        Logger.assertTrue(condition);
    }
}
