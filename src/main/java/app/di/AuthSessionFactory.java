/*
 * Builds an OkHttpClient by passing both a builder and a TokenRefreshInterceptor to
 * AppModule.provideVerifyOkHttpClient. The interceptor comes through a provider, so its own chain
 * (PresenterFactory builds it from a RefreshTokenService, which SourceFactory builds from a
 * Retrofit) is resolved only when get() runs. Both providers are read on every call, so without a
 * scoped binding each get() yields a separately built client.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.network.interceptors.TokenRefreshInterceptor;

import okhttp3.OkHttpClient;

/**
 * Builds OkHttpClient through provideVerifyOkHttpClient from OkHttpClient.Builder and a TokenRefreshInterceptor.
 */
public final class AuthSessionFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  private final Provider<OkHttpClient.Builder> configProvider;

  private final Provider<TokenRefreshInterceptor> interceptorProvider;

  /**
   * AuthRepositoryFactory also produces OkHttpClient, so the component must not bind both without a
   * qualifier.
   */
  public AuthSessionFactory(
      AppModule module,
      Provider<OkHttpClient.Builder> configProvider,
      Provider<TokenRefreshInterceptor> interceptorProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates the arguments left to right, so configProvider.get() always runs before
    // interceptorProvider.get(); a failure in either one stops the call before the module is
    // reached.
    return Preconditions.checkNotNull(
        module.provideVerifyOkHttpClient(configProvider.get(), interceptorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AuthSessionFactory create(
      AppModule module,
      Provider<OkHttpClient.Builder> configProvider,
      Provider<TokenRefreshInterceptor> interceptorProvider) {
    return new AuthSessionFactory(module, configProvider, interceptorProvider);
  }

  /** Proxies {@link AppModule#provideVerifyOkHttpClient(OkHttpClient.Builder, TokenRefreshInterceptor)}.  */
  public static OkHttpClient provideVerifyOkHttpClient(
      AppModule instance, OkHttpClient.Builder config, TokenRefreshInterceptor interceptor) {
    // Direct form for a caller that already holds the builder and the interceptor; a null result
    // still throws.
    return Preconditions.checkNotNull(instance.provideVerifyOkHttpClient(config, interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
