/*
 * Turns an OkHttpClient.Builder into an OkHttpClient through AppModule.provideBaseOkHttpClient,
 * passing no interceptor, unlike AuthSessionFactory's provideVerifyOkHttpClient. The builder is
 * read from confProvider at the moment get() runs, so building it is put off until a client is
 * requested.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds OkHttpClient from a OkHttpClient.Builder supplied by confProvider.
 */
public final class AuthRepositoryFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  private final Provider<OkHttpClient.Builder> confProvider;

  public AuthRepositoryFactory(AppModule module, Provider<OkHttpClient.Builder> confProvider) {
    this.module = module;
    this.confProvider = confProvider;
  }

  @Override
  public OkHttpClient get() {
    // A null client from the module throws NullPointerException with this message instead of
    // reaching the injection point.
    return Preconditions.checkNotNull(module.provideBaseOkHttpClient(confProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AuthRepositoryFactory create(AppModule module, Provider<OkHttpClient.Builder> confProvider) {
    return new AuthRepositoryFactory(module, confProvider);
  }

  /** Proxies {@link AppModule#provideBaseOkHttpClient(OkHttpClient.Builder)}.  */
  public static OkHttpClient provideBaseOkHttpClient(AppModule instance, OkHttpClient.Builder conf) {
    // Same as get() but with a builder the caller already holds, so confProvider is skipped.
    return Preconditions.checkNotNull(instance.provideBaseOkHttpClient(conf), "Cannot return null from a non-@Nullable @Provides method");
  }
}
