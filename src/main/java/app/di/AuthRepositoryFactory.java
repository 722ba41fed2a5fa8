package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import uk.z_2;

/**
 * Builds uk.z_2 from a uk.z_2.a_2 supplied by confProvider.
 */
public final class AuthRepositoryFactory implements Factory<z_2> {
  private final AppModule module;

  private final Provider<z_2.a_2> confProvider;

  public AuthRepositoryFactory(AppModule module, Provider<z_2.a_2> confProvider) {
    this.module = module;
    this.confProvider = confProvider;
  }

  @Override
  public z_2 get() {
    // The dependency is pulled from confProvider on each get(), so its scope decides whether
    // instances are shared.
    return Preconditions.checkNotNull(module.provideAuthRepository(confProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AuthRepositoryFactory create(AppModule module, Provider<z_2.a_2> confProvider) {
    return new AuthRepositoryFactory(module, confProvider);
  }

  /** Proxies {@link AppModule#provideAuthRepository(z_2.a_2)}.  */
  public static z_2 provideAuthRepository(AppModule instance, z_2.a_2 conf) {
    // Static form taking the dependency directly instead of a Provider; same null check.
    return Preconditions.checkNotNull(instance.provideAuthRepository(conf), "Cannot return null from a non-@Nullable @Provides method");
  }
}
