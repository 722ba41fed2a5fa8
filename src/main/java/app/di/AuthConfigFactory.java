package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import uk.z_2;

/**
 * Supplies uk.z_2.a_2 from AppModule.provideAuthConfig on every get().
 */
public final class AuthConfigFactory implements Factory<z_2.a_2> {
  private final AppModule module;

  public AuthConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public z_2.a_2 get() {
    // A null from the module throws here instead of being injected.
    return Preconditions.checkNotNull(module.provideAuthConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AuthConfigFactory create(AppModule module) {
    return new AuthConfigFactory(module);
  }

  /** Proxies {@link AppModule#provideAuthConfig()}.  */
  public static z_2.a_2 provideAuthConfig(AppModule instance) {
    // Static form with the same null check.
    return Preconditions.checkNotNull(instance.provideAuthConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
