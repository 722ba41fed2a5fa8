/*
 * Static setters that each write one dependency straight into a field of the GroupDetailsActivity
 * passed in, so those fields must be visible from this package. Each method touches a different
 * field, so the order of the calls does not matter. Nothing is checked: a null is stored as given.
 */
package groupdetails;

import analytics.AnalyticsBridge;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Sets the injected fields of GroupDetailsActivity (what Dagger generates as GroupDetailsActivity_MembersInjector).
 */
public final class GroupDetailsActivityInjector {
    private GroupDetailsActivityInjector() {
    }

    public static void injectAnalytics(GroupDetailsActivity instance, AnalyticsBridge analytics) {
        instance.analytics = analytics;
    }

    public static void injectSavedData(GroupDetailsActivity instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }

    public static void injectAppResources(GroupDetailsActivity instance, SpecialtyCache appResources) {
        instance.appResources = appResources;
    }
}
