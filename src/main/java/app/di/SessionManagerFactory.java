package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import yl.z_2;

/**
 * Builds yl.z_2 through provideSessionManager from yl.z_2.b_2 and uk.z_2, the same types
 * SessionFactory takes.
 */
public final class SessionManagerFactory implements Factory<z_2> {
  private final AppModule module;

  private final Provider<z_2.b_2> configProvider;

  private final Provider<uk.z_2> repoProvider;

  public SessionManagerFactory(
      AppModule module,
      Provider<z_2.b_2> configProvider,
      Provider<uk.z_2> repoProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public z_2 get() {
    // Reads config then repo on every get(); a null result throws.
    return Preconditions.checkNotNull(
        module.provideSessionManager(configProvider.get(), repoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SessionManagerFactory create(
      AppModule module,
      Provider<z_2.b_2> configProvider,
      Provider<uk.z_2> repoProvider) {
    return new SessionManagerFactory(module, configProvider, repoProvider);
  }

  /** Proxies {@link AppModule#provideSessionManager(z_2.b_2, uk.z_2)}.  */
  public static z_2 provideSessionManager(
      AppModule instance, z_2.b_2 config, uk.z_2 repo) {
    // Static form taking both dependencies directly; same null check.
    return Preconditions.checkNotNull(instance.provideSessionManager(config, repo), "Cannot return null from a non-@Nullable @Provides method");
  }
}
