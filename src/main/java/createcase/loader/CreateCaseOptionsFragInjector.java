package createcase.loader;

import dagger.MembersInjector;

import net.fenratix.android.createcase.posts.CreateCaseOptionsFrag;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.SpecialtyCache;
import net.fenratix.android.utils.ActivityPostState;

import analytics.AnalyticsBridge;

/**
 * Each method only assigns its dependency to the fragment field, with no checks. A null argument
 * is stored as null.
 */
public final class CreateCaseOptionsFragInjector implements MembersInjector<CreateCaseOptionsFrag> {
    public static void injectAnalytics(CreateCaseOptionsFrag instance, AnalyticsBridge analytics) {
        instance.analytics = analytics;
    }

    /**
     * Stores a FeatureFlagsStore in the field named featurePermission.
     */
    public static void injectFeaturePermission(CreateCaseOptionsFrag instance, FeatureFlagsStore featurePermission) {
        instance.featurePermission = featurePermission;
    }

    public static void injectSavedData(CreateCaseOptionsFrag instance, ActivityPostState savedData) {
        instance.savedData = savedData;
    }

    /**
     * Stores a SpecialtyCache in the field named appResources.
     */
    public static void injectAppResources(CreateCaseOptionsFrag instance, SpecialtyCache appResources) {
        instance.appResources = appResources;
    }
}
