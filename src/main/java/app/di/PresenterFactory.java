package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.network.interceptors.TokenRefreshInterceptor;

import tokens.TokenSource;

/**
 * Produces TokenRefreshInterceptor from providePresenter, despite the class name.
 */
public final class PresenterFactory implements Factory<TokenRefreshInterceptor> {
  private final AppModule module;

  private final Provider<TokenSource> sourceProvider;

  public PresenterFactory(AppModule module, Provider<TokenSource> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public TokenRefreshInterceptor get() {
    // The TokenSource is pulled on each get(); a null interceptor throws.
    return Preconditions.checkNotNull(module.providePresenter(sourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterFactory create(
      AppModule module, Provider<TokenSource> sourceProvider) {
    return new PresenterFactory(module, sourceProvider);
  }

  /** Proxies {@link AppModule#providePresenter(TokenSource)}.  */
  public static TokenRefreshInterceptor providePresenter(AppModule instance, TokenSource source) {
    // Static form taking the TokenSource directly; same null check.
    return Preconditions.checkNotNull(instance.providePresenter(source), "Cannot return null from a non-@Nullable @Provides method");
  }
}
