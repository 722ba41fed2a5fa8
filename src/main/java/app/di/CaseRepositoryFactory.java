/*
 * Builds CaseRepository2 through AppModule.provideCaseRepository from a FeedApiService, the type
 * ApiServiceFactory makes from a Retrofit, which places the repository one step above the network
 * service in the graph.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.fenratix.android.api.FeedApiService;
import net.fenratix.android.cases.CaseRepository2;

public final class CaseRepositoryFactory implements Factory<CaseRepository2> {
  private final AppModule module;

  private final Provider<FeedApiService> serviceProvider;

  public CaseRepositoryFactory(AppModule module, Provider<FeedApiService> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public CaseRepository2 get() {
    // The service is fetched on each get(), so whether repositories share one FeedApiService
    // depends on that binding's scope; a null repository throws NullPointerException.
    return Preconditions.checkNotNull(module.provideCaseRepository(serviceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CaseRepositoryFactory create(
      AppModule module, Provider<FeedApiService> serviceProvider) {
    return new CaseRepositoryFactory(module, serviceProvider);
  }

  /** Proxies {@link AppModule#provideCaseRepository(FeedApiService)}.  */
  public static CaseRepository2 provideCaseRepository(
      AppModule instance, FeedApiService service) {
    // Static form for a caller that already has the service.
    return Preconditions.checkNotNull(instance.provideCaseRepository(service), "Cannot return null from a non-@Nullable @Provides method");
  }
}
