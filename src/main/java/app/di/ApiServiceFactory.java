package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.fenratix.android.api.FeedApiService;

import yl.z_2;

/**
 * Builds FeedApiService from the yl.z_2 supplied by retrofitProvider.
 */
public final class ApiServiceFactory implements Factory<FeedApiService> {
  private final AppModule module;

  private final Provider<z_2> retrofitProvider;

  public ApiServiceFactory(AppModule module, Provider<z_2> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FeedApiService get() {
    // The yl.z_2 is pulled on each get(), so sharing depends on that binding's scope.
    return Preconditions.checkNotNull(module.provideApiService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiServiceFactory create(AppModule module, Provider<z_2> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link AppModule#provideApiService(z_2)}.  */
  public static FeedApiService provideApiService(AppModule instance, z_2 retrofit) {
    // Static form taking the yl.z_2 directly; null results throw.
    return Preconditions.checkNotNull(instance.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
