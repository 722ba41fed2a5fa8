/*
 * Produces Retrofit through AppModule.provideCommonRetrofit, the type that ApiServiceFactory turns
 * into FeedApiService and SourceFactory into RefreshTokenService. Neither the builder nor the
 * client is cached here, so each get() has the module build a new Retrofit unless the binding is
 * scoped.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds Retrofit through provideCommonRetrofit from Retrofit.Builder and OkHttpClient, the same types
 * SessionFactory takes.
 */
public final class SessionManagerFactory implements Factory<Retrofit> {
  private final AppModule module;

  private final Provider<Retrofit.Builder> configProvider;

  /**
   * Held as a Provider so that no client is built until get() first runs.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public SessionManagerFactory(
      AppModule module,
      Provider<Retrofit.Builder> configProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Reads config then okHttpClient on every get(); a null result throws.
    return Preconditions.checkNotNull(
        module.provideCommonRetrofit(configProvider.get(), okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SessionManagerFactory create(
      AppModule module,
      Provider<Retrofit.Builder> configProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // Static entry point taking the module and both providers.
    return new SessionManagerFactory(module, configProvider, okHttpClientProvider);
  }

  /** Proxies {@link AppModule#provideCommonRetrofit(Retrofit.Builder, OkHttpClient)}.  */
  public static Retrofit provideCommonRetrofit(
      AppModule instance, Retrofit.Builder config, OkHttpClient okHttpClient) {
    // Static form for a caller that already has the builder and the client; the null check is
    // unchanged.
    return Preconditions.checkNotNull(instance.provideCommonRetrofit(config, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
