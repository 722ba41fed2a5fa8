package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import auth.RefreshTokenService;

import retrofit2.Retrofit;

/**
 * Builds RefreshTokenService from the Retrofit supplied by retrofitProvider.
 */
public final class SourceFactory implements Factory<RefreshTokenService> {
  private final AppModule module;

  private final Provider<Retrofit> retrofitProvider;

  public SourceFactory(AppModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RefreshTokenService get() {
    // The Retrofit is pulled on each get(); a null source throws.
    return Preconditions.checkNotNull(module.provideRefreshTokenService(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SourceFactory create(
      AppModule module, Provider<Retrofit> retrofitProvider) {
    return new SourceFactory(module, retrofitProvider);
  }

  /** Proxies {@link AppModule#provideRefreshTokenService(Retrofit)}.  */
  public static RefreshTokenService provideRefreshTokenService(
      AppModule instance, Retrofit retrofit) {
    // Static form taking the Retrofit directly; same null check.
    return Preconditions.checkNotNull(instance.provideRefreshTokenService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
