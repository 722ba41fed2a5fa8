package app.casedetails;

import app.feed.api.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.global.FeatureFlagsStore;

public final class PresenterMembersInjector implements MembersInjector<FeedEntryPresenter> {
    private final Provider<FeatureFlagsStore> globalsProvider;
    private final Provider<Analytics> dispatcherProvider;

    public PresenterMembersInjector(Provider<FeatureFlagsStore> globalsProvider, Provider<Analytics> dispatcherProvider) {
        this.globalsProvider = globalsProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public void injectMembers(FeedEntryPresenter instance) {
        injectGlobals(instance, globalsProvider.get());
        injectDispatcher(instance, dispatcherProvider.get());
    }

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
