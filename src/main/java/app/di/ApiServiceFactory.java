package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.fenratix.android.api.FeedApiService;

import retrofit2.Retrofit;

/**
 * Builds FeedApiService from the Retrofit supplied by retrofitProvider.
 */
public final class ApiServiceFactory implements Factory<FeedApiService> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiServiceFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FeedApiService get() {
    // The Retrofit is pulled on each get(), so sharing depends on that binding's scope.
    return Preconditions.checkNotNull(module.provideCommonRetrofitService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApiServiceFactory create(AppModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link AppModule#provideCommonRetrofitService(Retrofit)}.  */
  public static FeedApiService provideCommonRetrofitService(AppModule instance, Retrofit retrofit) {
    // Static form taking the Retrofit directly; null results throw.
    return Preconditions.checkNotNull(instance.provideCommonRetrofitService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
