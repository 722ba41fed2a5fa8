/*
 * Static setters that each write one injected field of a CommonFragment; the fields are public so
 * that code outside the class can set them. Each call overwrites its field without checks, so a
 * null is stored as given, and the calls may come in any order. A private constructor keeps the
 * class from being instantiated.
 */
package common;

import analytics.AnalyticsBridge;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Sets the injected fields of CommonFragment (what Dagger generates as CommonFragment_MembersInjector).
 */
public final class CommonFragmentMembersInjector {
    private CommonFragmentMembersInjector() {
    }

    public static void injectAnalytics(CommonFragment instance, AnalyticsBridge analytics) {
        instance.analytics = analytics;
    }

    public static void injectFeaturePermission(CommonFragment instance, FeatureFlagsStore featurePermission) {
        instance.featurePermission = featurePermission;
    }

    public static void injectAppResources(CommonFragment instance, SpecialtyCache appResources) {
        instance.appResources = appResources;
    }

    public static void injectSavedData(CommonFragment instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }
}
