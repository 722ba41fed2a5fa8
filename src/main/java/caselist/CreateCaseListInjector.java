package caselist;

import analytics.AnalyticsBridge;
import net.fenratix.android.createcase.list.CreateCaseListActivity;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Sets the injected fields of CreateCaseListActivity (what Dagger generates as CreateCaseListActivity_MembersInjector).
 */
public final class CreateCaseListInjector {
    private CreateCaseListInjector() {
    }

    public static void injectGlobalStore(CreateCaseListActivity instance, FeatureFlagsStore globalStore) {
        instance.globalStore = globalStore;
    }

    public static void injectSavedData(CreateCaseListActivity instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }

    public static void injectAppResources(CreateCaseListActivity instance, SpecialtyCache appResources) {
        instance.appResources = appResources;
    }

    public static void injectAnalytics(CreateCaseListActivity instance, AnalyticsBridge analytics) {
        instance.analytics = analytics;
    }
}
