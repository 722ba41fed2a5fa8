/*
 * Holds one process-wide flag, false until set. Being volatile, a write made on one thread is seen
 * by reads on others without locking.
 */
package net.fenratix.android;

/**
 * App-wide state that outlives a screen: whether the user is in the middle of creating a case.
 */
public final class AppState {
    private static volatile boolean creatingCase;

    private AppState() {
    }

    public static boolean isCreatingCase() {
        return creatingCase;
    }

    public static void setCreatingCase(boolean value) {
        creatingCase = value;
    }
}
