package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tokens.TokenSource;

import yl.z_2;

/**
 * Builds TokenSource from the yl.z_2 supplied by retrofitProvider.
 */
public final class SourceFactory implements Factory<TokenSource> {
  private final AppModule module;

  private final Provider<z_2> retrofitProvider;

  public SourceFactory(AppModule module, Provider<z_2> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TokenSource get() {
    // The yl.z_2 is pulled on each get(); a null source throws.
    return Preconditions.checkNotNull(module.provideSource(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SourceFactory create(
      AppModule module, Provider<z_2> retrofitProvider) {
    return new SourceFactory(module, retrofitProvider);
  }

  /** Proxies {@link AppModule#provideSource(z_2)}.  */
  public static TokenSource provideSource(
      AppModule instance, z_2 retrofit) {
    // Static form taking the yl.z_2 directly; same null check.
    return Preconditions.checkNotNull(instance.provideSource(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
