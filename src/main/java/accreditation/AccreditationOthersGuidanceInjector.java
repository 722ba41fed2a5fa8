/*
 * Static helpers that each assign one dependency straight into a field of the activity: analytics,
 * saved state or shared resources. Each call overwrites whatever the field held before, and
 * nothing checks the value for null.
 */
package accreditation;

import analytics.AnalyticsBridge;
import net.fenratix.android.createcase.settings.AccreditationOthersGuidanceActivity;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Sets the injected fields of AccreditationOthersGuidanceActivity (what Dagger generates as AccreditationOthersGuidanceActivity_MembersInjector).
 */
public final class AccreditationOthersGuidanceInjector {
    /**
     * Private, so the class is only used through its static methods.
     */
    private AccreditationOthersGuidanceInjector() {
    }

    public static void injectAnalytics(AccreditationOthersGuidanceActivity instance, AnalyticsBridge analytics) {
        instance.analytics = analytics;
    }

    public static void injectSavedData(AccreditationOthersGuidanceActivity instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }

    public static void injectAppResources(AccreditationOthersGuidanceActivity instance, SpecialtyCache appResources) {
        instance.appResources = appResources;
    }
}
