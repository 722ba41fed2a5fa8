/*
 * Holds a static preload hook whose body is empty, so calling it does nothing.
 */
package app.keys;

public final class Preloader {
    public static void preload() {
    }
}
