/*
 * Dagger members injector that fills four fields of CreateCaseOptionsFrag. It keeps one Provider
 * per dependency and calls get on each only when injectMembers runs. Each result is written
 * through a public static setter that can also be called on its own, and create just wraps the
 * constructor.
 */
package createcase.loader;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.createcase.posts.CreateCaseOptionsFrag;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.SpecialtyCache;
import net.fenratix.android.utils.ActivityPostState;

import analytics.AnalyticsBridge;

public final class CreateCaseOptionsFragInjector implements MembersInjector<CreateCaseOptionsFrag> {
    /**
     * Providers rather than values are held, so every injectMembers call asks each provider again
     * and receives whatever instance its binding hands out.
     */
    private final Provider<AnalyticsBridge> analyticsProvider;
    private final Provider<FeatureFlagsStore> featurePermissionProvider;
    private final Provider<ActivityPostState> savedDataProvider;
    private final Provider<SpecialtyCache> appResourcesProvider;

    public CreateCaseOptionsFragInjector(Provider<AnalyticsBridge> analyticsProvider, Provider<FeatureFlagsStore> featurePermissionProvider, Provider<ActivityPostState> savedDataProvider, Provider<SpecialtyCache> appResourcesProvider) {
        this.analyticsProvider = analyticsProvider;
        this.featurePermissionProvider = featurePermissionProvider;
        this.savedDataProvider = savedDataProvider;
        this.appResourcesProvider = appResourcesProvider;
    }

    public static MembersInjector<CreateCaseOptionsFrag> create(Provider<AnalyticsBridge> analyticsProvider, Provider<FeatureFlagsStore> featurePermissionProvider, Provider<ActivityPostState> savedDataProvider, Provider<SpecialtyCache> appResourcesProvider) {
        return new CreateCaseOptionsFragInjector(analyticsProvider, featurePermissionProvider, savedDataProvider, appResourcesProvider);
    }

    @Override
    public void injectMembers(CreateCaseOptionsFrag instance) {
        // Fields are set one at a time in this order, each get just before its write. If a
        // provider throws, the fields before it are already set and the rest are left as they
        // were.
        injectAnalytics(instance, analyticsProvider.get());
        injectFeaturePermission(instance, featurePermissionProvider.get());
        injectSavedData(instance, savedDataProvider.get());
        injectAppResources(instance, appResourcesProvider.get());
    }

    /**
     * The fragment's fields are written from another package, so they must be public; no null
     * check is made here.
     */
    public static void injectAnalytics(CreateCaseOptionsFrag instance, AnalyticsBridge analytics) {
        instance.analytics = analytics;
    }

    public static void injectFeaturePermission(CreateCaseOptionsFrag instance, FeatureFlagsStore featurePermission) {
        instance.featurePermission = featurePermission;
    }

    public static void injectSavedData(CreateCaseOptionsFrag instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }

    public static void injectAppResources(CreateCaseOptionsFrag instance, SpecialtyCache appResources) {
        instance.appResources = appResources;
    }
}
