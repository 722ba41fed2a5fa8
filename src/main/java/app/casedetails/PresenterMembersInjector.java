package app.casedetails;

import app.feed.api.Analytics;

import dagger.MembersInjector;

import net.fenratix.android.global.FeatureFlagsStore;

public final class PresenterMembersInjector implements MembersInjector<FeedEntryPresenter> {
    /**
     * Stores the flags store in the presenter's featurePermission field.
     */
    public static void injectGlobals(FeedEntryPresenter feedEntryPresenter, FeatureFlagsStore featureFlagsStore) {
        feedEntryPresenter.featurePermission = featureFlagsStore;
    }

    /**
     * Stores the Analytics value in the presenter's feedRepository2 field.
     */
    public static void injectDispatcher(FeedEntryPresenter feedEntryPresenter, Analytics analytics) {
        feedEntryPresenter.feedRepository2 = analytics;
    }
}
