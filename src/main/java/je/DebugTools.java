/*
 * Stores the application passed to init. On enable, it installs StrictMode thread and VM policies
 * that detect everything and only log, so violations never stop the app.
 */
package je;

import android.app.Application;
import android.os.StrictMode;

/**
 * Developer aids for debuggable builds: StrictMode reports slow main-thread work and leaked
 * resources to the log.
 */
public final class DebugTools {
    private static Application application;

    private DebugTools() {
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * Turns the checks on; does nothing before init.
     */
    public static void enable() {
        // The stored application serves only as this guard. Calling enable again installs the same
        // policies once more.
        if (application == null) {
            return;
        }
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
