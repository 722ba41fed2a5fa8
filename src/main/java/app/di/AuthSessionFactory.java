package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.network.interceptors.TokenRefreshInterceptor;

import uk.z_2;

/**
 * Builds uk.z_2 through provideAuthSession from uk.z_2.a_2 and a TokenRefreshInterceptor.
 */
public final class AuthSessionFactory implements Factory<z_2> {
  private final AppModule module;

  private final Provider<z_2.a_2> configProvider;

  private final Provider<TokenRefreshInterceptor> interceptorProvider;

  /**
   * AuthRepositoryFactory also produces uk.z_2, so the component must not bind both without a
   * qualifier.
   */
  public AuthSessionFactory(
      AppModule module,
      Provider<z_2.a_2> configProvider,
      Provider<TokenRefreshInterceptor> interceptorProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public z_2 get() {
    // Reads the config, then the interceptor, on every get(); a null result throws.
    return Preconditions.checkNotNull(
        module.provideAuthSession(configProvider.get(), interceptorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AuthSessionFactory create(
      AppModule module,
      Provider<z_2.a_2> configProvider,
      Provider<TokenRefreshInterceptor> interceptorProvider) {
    return new AuthSessionFactory(module, configProvider, interceptorProvider);
  }

  /** Proxies {@link AppModule#provideAuthSession(z_2.a_2, TokenRefreshInterceptor)}.  */
  public static z_2 provideAuthSession(
      AppModule instance, z_2.a_2 config, TokenRefreshInterceptor interceptor) {
    // Static form taking both dependencies directly; same null check.
    return Preconditions.checkNotNull(instance.provideAuthSession(config, interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
