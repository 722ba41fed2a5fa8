/*
 * Each static method writes one dependency straight into the same-named field of the given
 * RootNavigationActivity, with no checks, so those fields hold whatever reference the caller
 * passes, null included.
 */
package net.fenratix.android;


import analytics.AnalyticsBridge;

import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;

public final class RootNavigationActivityInjector {
    public static void injectAnalyticsBridge(RootNavigationActivity instance, AnalyticsBridge analyticsBridge) {
        instance.analyticsBridge = analyticsBridge;
    }

    public static void injectSpecialtyCache(RootNavigationActivity instance, SpecialtyCache specialtyCache) {
        instance.specialtyCache = specialtyCache;
    }

    public static void injectActivityPostState(RootNavigationActivity instance, ActivityPostState activityPostState) {
        instance.activityPostState = activityPostState;
    }
}
