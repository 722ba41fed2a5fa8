/*
 * Dagger members injector that sets two fields on an already constructed FeedEntryPresenter: its
 * feature-flag store and its analytics object. injectMembers reads each provider once per call and
 * passes the values to the static setters. Those setters write the fields directly, so both fields
 * must be visible from this package.
 */
package app.casedetails;

import app.feed.api.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.global.FeatureFlagsStore;

public final class PresenterMembersInjector implements MembersInjector<FeedEntryPresenter> {
    private final Provider<FeatureFlagsStore> featureFlagsStoreProvider;
    private final Provider<Analytics> analyticsProvider;

    public PresenterMembersInjector(Provider<FeatureFlagsStore> featureFlagsStoreProvider, Provider<Analytics> analyticsProvider) {
        this.featureFlagsStoreProvider = featureFlagsStoreProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public void injectMembers(FeedEntryPresenter instance) {
        // Feature flags are set before analytics; each provider is read once per injected
        // presenter.
        injectFeaturePermission(instance, featureFlagsStoreProvider.get());
        injectAnalytics(instance, analyticsProvider.get());
    }

    /**
     * The FeatureFlagsStore is stored in the presenter's field named featurePermission.
     */
    public static void injectFeaturePermission(FeedEntryPresenter feedEntryPresenter, FeatureFlagsStore featureFlagsStore) {
        feedEntryPresenter.featurePermission = featureFlagsStore;
    }

    /**
     * Stores the Analytics value in the presenter's analytics field.
     */
    public static void injectAnalytics(FeedEntryPresenter feedEntryPresenter, Analytics analytics) {
        feedEntryPresenter.analytics = analytics;
    }
}
