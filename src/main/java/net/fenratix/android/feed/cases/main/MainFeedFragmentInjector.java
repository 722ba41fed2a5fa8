/*
 * Dagger members injector that fills MainFeedPresenter's featurePermission, analytics and
 * savedData fields by direct assignment, so those fields must be visible within this package.
 * injectMembers takes one value from each provider per call, in that order, and passes it to the
 * matching static method. The static methods can also be called on their own to set a single
 * field.
 */
package net.fenratix.android.feed.cases.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.ActivityPostState;

import app.feed.api.Analytics;

/**
 * Injects the presenter's three members.
 */
public final class MainFeedFragmentInjector implements MembersInjector<MainFeedPresenter> {
  private final Provider<FeatureFlagsStore> featurePermission;
  private final Provider<Analytics> analytics;
  private final Provider<ActivityPostState> savedData;

  public MainFeedFragmentInjector(Provider<FeatureFlagsStore> featurePermission,
      Provider<Analytics> analytics, Provider<ActivityPostState> savedData) {
    this.featurePermission = featurePermission;
    this.analytics = analytics;
    this.savedData = savedData;
  }

  @Override
  public void injectMembers(MainFeedPresenter instance) {
    // Providers are read at injection time, not in the constructor, so each presenter gets what
    // its provider supplies at that moment.
    injectFeaturePermission(instance, featurePermission.get());
    injectAnalytics(instance, analytics.get());
    injectSavedData(instance, savedData.get());
  }

  public static void injectFeaturePermission(MainFeedPresenter instance, FeatureFlagsStore
      featurePermission) {
    instance.featurePermission = featurePermission;
  }

  public static void injectAnalytics(MainFeedPresenter instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectSavedData(MainFeedPresenter instance, ActivityPostState savedData) {
    instance.savedData = savedData;
  }
}
