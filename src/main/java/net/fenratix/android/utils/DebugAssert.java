/*
 * Wraps Logger.assertCondition, so a failed check throws IllegalStateException with "Assertion
 * failed" in every build.
 */
package net.fenratix.android.utils;

/**
 * Checks on how a screen is used.
 */
public final class DebugAssert {
    private DebugAssert() {
    }

    /**
     * @throws IllegalStateException if the condition does not hold
     */
    public static void check(boolean condition) {
        Logger.assertCondition(condition);
    }
}
