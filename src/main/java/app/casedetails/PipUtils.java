/*
 * Exposes an init method whose body is empty, so calling it has no effect.
 */
package app.casedetails;

public final class PipUtils {
    public static void init() {
    }
}
