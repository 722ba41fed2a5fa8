package net.fenratix.android.feed.cases.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.ActivityPostState;

import app.feed.api.Analytics;

/**
 * Injects three members; the field names differ from the parameter names, so go by the assignment
 * targets.
 */
public final class MainFeedFragmentInjector implements MembersInjector<MainFeedPresenter> {
  private final Provider<FeatureFlagsStore> globalState;
  private final Provider<Analytics> dispatcher;
  private final Provider<ActivityPostState> analytics;

  public MainFeedFragmentInjector(Provider<FeatureFlagsStore> globalState,
      Provider<Analytics> dispatcher, Provider<ActivityPostState> analytics) {
    this.globalState = globalState;
    this.dispatcher = dispatcher;
    this.analytics = analytics;
  }

  @Override
  public void injectMembers(MainFeedPresenter instance) {
    // Injection order follows the three setters; each provider is read once per call.
    injectGlobalState(instance, globalState.get());
    injectDispatcher(instance, dispatcher.get());
    injectAnalytics(instance, analytics.get());
  }

  public static void injectGlobalState(MainFeedPresenter instance, FeatureFlagsStore
      globalState) {
    instance.featurePermission = globalState;
  }

  public static void injectDispatcher(MainFeedPresenter instance, Analytics dispatcher) {
    // The Analytics value lands in the presenter's analytics field even though the method is named
    // for a dispatcher.
    instance.analytics = dispatcher;
  }

  public static void injectAnalytics(MainFeedPresenter instance, ActivityPostState analytics) {
    // An ActivityPostState is stored in savedData, despite the method name.
    instance.savedData = analytics;
  }
}
