/*
 * Counts lifecycle events across all activities in static fields, so once an instance is
 * registered as lifecycle callbacks, isForeground can answer for any caller. The app counts as
 * foreground when more starts than stops and more resumes than pauses have been seen.
 */
package net.fenratix.android.global;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static int startedCount;
    private static int stoppedCount;
    private static int pausedCount;
    private static int resumedCount;

    /**
     * Example: one activity started and resumed gives 1 > 0 and 1 > 0, so the result is true;
     * after it pauses, resumed and paused are both 1 and the result is false.
     */
    public static boolean isForeground() {
        return startedCount > stoppedCount && resumedCount > pausedCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++startedCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumedCount;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++pausedCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stoppedCount;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
