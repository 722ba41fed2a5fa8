package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.network.interceptors.TokenRefreshInterceptor;

import auth.RefreshTokenService;

/**
 * Produces TokenRefreshInterceptor from provideOAuthInterceptor, despite the class name.
 */
public final class PresenterFactory implements Factory<TokenRefreshInterceptor> {
  private final AppModule module;

  private final Provider<RefreshTokenService> sourceProvider;

  public PresenterFactory(AppModule module, Provider<RefreshTokenService> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public TokenRefreshInterceptor get() {
    // The RefreshTokenService is pulled on each get(); a null interceptor throws.
    return Preconditions.checkNotNull(module.provideOAuthInterceptor(sourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterFactory create(
      AppModule module, Provider<RefreshTokenService> sourceProvider) {
    return new PresenterFactory(module, sourceProvider);
  }

  /** Proxies {@link AppModule#provideOAuthInterceptor(RefreshTokenService)}.  */
  public static TokenRefreshInterceptor provideOAuthInterceptor(AppModule instance, RefreshTokenService source) {
    // Static form taking the RefreshTokenService directly; same null check.
    return Preconditions.checkNotNull(instance.provideOAuthInterceptor(source), "Cannot return null from a non-@Nullable @Provides method");
  }
}
