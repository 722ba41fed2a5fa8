/*
 * Static setters that fill the dependencies of a CreateCaseTutorialFrag, one field per method.
 * They only assign, with no null check, so each field holds nothing until its matching method has
 * run.
 */
package net.fenratix.android.createcase;

import analytics.AnalyticsBridge;

import net.fenratix.android.api.FeatureFlags;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Sets the injected fields of CreateCaseTutorialFrag, which are package-private (what Dagger
 * generates as CreateCaseTutorialFrag_MembersInjector).
 */
public final class CreateCaseTutorialFrag_MembersInjector {
    /**
     * The private constructor leaves the class as a holder of static methods only.
     */
    private CreateCaseTutorialFrag_MembersInjector() {
    }

    public static void injectAnalyticsBridge(CreateCaseTutorialFrag instance, AnalyticsBridge analyticsBridge) {
        instance.analyticsBridge = analyticsBridge;
    }

    public static void injectFeatureFlags(CreateCaseTutorialFrag instance, FeatureFlags featureFlags) {
        instance.featureFlags = featureFlags;
    }

    public static void injectActivityPostState(CreateCaseTutorialFrag instance, ActivityPostState activityPostState) {
        instance.activityPostState = activityPostState;
    }

    public static void injectSpecialtyCache(CreateCaseTutorialFrag instance, SpecialtyCache specialtyCache) {
        instance.specialtyCache = specialtyCache;
    }
}
