/*
 * Builds the Retrofit returned by AppModule.provideUnauthenticatedRetrofit from a Retrofit.Builder
 * and an OkHttpClient. SessionManagerFactory produces the same Retrofit type from the same two
 * inputs, so only one of them can serve an unqualified Retrofit in a component. Which one feeds
 * ApiServiceFactory and SourceFactory is decided by the component's bindings.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds Retrofit through provideUnauthenticatedRetrofit from a Retrofit.Builder and an OkHttpClient.
 */
public final class SessionFactory implements Factory<Retrofit> {
  private final AppModule module;

  private final Provider<Retrofit.Builder> builderProvider;

  /**
   * This class does not choose which OkHttpClient arrives here, the base one from
   * AuthRepositoryFactory or the one AuthSessionFactory builds with a TokenRefreshInterceptor; the
   * component's wiring does.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public SessionFactory(
      AppModule module,
      Provider<Retrofit.Builder> builderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are read on every get(), builder first, then okHttpClient.
    return Preconditions.checkNotNull(
        module.provideUnauthenticatedRetrofit(builderProvider.get(), okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SessionFactory create(
      AppModule module,
      Provider<Retrofit.Builder> builderProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new SessionFactory(module, builderProvider, okHttpClientProvider);
  }

  /** Proxies {@link AppModule#provideUnauthenticatedRetrofit(Retrofit.Builder, OkHttpClient)}.  */
  public static Retrofit provideUnauthenticatedRetrofit(
      AppModule instance, Retrofit.Builder builder, OkHttpClient okHttpClient) {
    // Static form for a caller that already holds both inputs; a null Retrofit throws
    // NullPointerException.
    return Preconditions.checkNotNull(instance.provideUnauthenticatedRetrofit(builder, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
