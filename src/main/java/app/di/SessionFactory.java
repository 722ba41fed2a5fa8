package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import yl.z_2;

/**
 * Builds yl.z_2 from a yl.z_2.b_2 and a uk.z_2; the two share the short name, so the second is
 * fully qualified.
 */
public final class SessionFactory implements Factory<z_2> {
  private final AppModule module;

  private final Provider<z_2.b_2> builderProvider;

  private final Provider<uk.z_2> repositoryProvider;

  public SessionFactory(
      AppModule module,
      Provider<z_2.b_2> builderProvider,
      Provider<uk.z_2> repositoryProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public z_2 get() {
    // Both providers are read on every get(), builder first, then repository.
    return Preconditions.checkNotNull(
        module.provideSession(builderProvider.get(), repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SessionFactory create(
      AppModule module,
      Provider<z_2.b_2> builderProvider,
      Provider<uk.z_2> repositoryProvider) {
    return new SessionFactory(module, builderProvider, repositoryProvider);
  }

  /** Proxies {@link AppModule#provideSession(z_2.b_2, uk.z_2)}.  */
  public static z_2 provideSession(
      AppModule instance, z_2.b_2 builder, uk.z_2 repository) {
    // Static form taking both dependencies directly; same null check.
    return Preconditions.checkNotNull(instance.provideSession(builder, repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
