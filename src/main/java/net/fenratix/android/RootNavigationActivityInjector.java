package net.fenratix.android;


import analytics.AnalyticsBridge;

import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;

public final class RootNavigationActivityInjector {
    /**
     * The injector parameter names do not match the fields they set; each method assigns its
     * argument to the field named in its body.
     */
    public static void injectNavigator(RootNavigationActivity instance, AnalyticsBridge navigator) {
        instance.caseRepository = navigator;
    }

    public static void injectUserStore(RootNavigationActivity instance, SpecialtyCache userStore) {
        instance.caseConfig = userStore;
    }

    public static void injectSettings(RootNavigationActivity instance, ActivityPostState settings) {
        instance.caseUploadService = settings;
    }
}
