package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import yl.z_2;

/**
 * Supplies yl.z_2.b_2 from AppModule.provideConfig on every get().
 */
public final class ConfigFactory implements Factory<z_2.b_2> {
  private final AppModule module;

  public ConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public z_2.b_2 get() {
    // A null from the module throws here instead of being injected.
    return Preconditions.checkNotNull(module.provideConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConfigFactory create(AppModule module) {
    return new ConfigFactory(module);
  }

  /** Proxies {@link AppModule#provideConfig()}.  */
  public static z_2.b_2 provideConfig(AppModule instance) {
    // Static form with the same null check.
    return Preconditions.checkNotNull(instance.provideConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
