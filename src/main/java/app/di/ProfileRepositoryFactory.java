/*
 * Builds an Analytics object through AppModule.provideAnalytics from a FeedApiService, the same
 * binding CaseRepositoryFactory consumes, so analytics and case loading rest on one network
 * service type.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.feed.api.Analytics;

import net.fenratix.android.api.FeedApiService;

/**
 * Produces an Analytics instance from provideAnalytics, whatever the class and method
 * names suggest.
 */
public final class ProfileRepositoryFactory implements Factory<Analytics> {
  private final AppModule module;

  private final Provider<FeedApiService> apiProvider;

  public ProfileRepositoryFactory(AppModule module, Provider<FeedApiService> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public Analytics get() {
    // The service provider is read on every get(); a null Analytics throws NullPointerException
    // instead of being injected.
    return Preconditions.checkNotNull(module.provideAnalytics(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProfileRepositoryFactory create(AppModule module, Provider<FeedApiService> apiProvider) {
    return new ProfileRepositoryFactory(module, apiProvider);
  }

  /** Proxies {@link AppModule#provideAnalytics(FeedApiService)}.  */
  public static Analytics provideAnalytics(AppModule instance, FeedApiService api) {
    // Same null check when the caller already has the service.
    return Preconditions.checkNotNull(instance.provideAnalytics(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
