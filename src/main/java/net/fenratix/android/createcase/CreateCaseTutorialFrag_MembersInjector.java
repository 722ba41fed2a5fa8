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
    private CreateCaseTutorialFrag_MembersInjector() {
    }

    public static void injectSessionStore(CreateCaseTutorialFrag instance, AnalyticsBridge sessionStore) {
        instance.sessionStore = sessionStore;
    }

    public static void injectFeatureFlags(CreateCaseTutorialFrag instance, FeatureFlags featureFlags) {
        instance.featureFlags = featureFlags;
    }

    public static void injectClock(CreateCaseTutorialFrag instance, ActivityPostState clock) {
        instance.clock = clock;
    }

    public static void injectNetworkChecker(CreateCaseTutorialFrag instance, SpecialtyCache networkChecker) {
        instance.networkChecker = networkChecker;
    }
}
