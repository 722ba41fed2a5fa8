/*
 * Wraps AppModule.provideFeatureFlagsStore as a Factory that depends on no other binding, so the
 * flags store can be built from the module alone.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.fenratix.android.global.FeatureFlagsStore;

/**
 * Supplies FeatureFlagsStore from AppModule.provideFeatureFlagsStore on every get().
 */
public final class GlobalConfigFactory implements Factory<FeatureFlagsStore> {
  private final AppModule module;

  public GlobalConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FeatureFlagsStore get() {
    // get() keeps nothing itself, so sharing one store across injections depends on the binding's
    // scope or on the module returning the same object.
    return Preconditions.checkNotNull(module.provideFeatureFlagsStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GlobalConfigFactory create(AppModule module) {
    return new GlobalConfigFactory(module);
  }

  /** Proxies {@link AppModule#provideFeatureFlagsStore()}.  */
  public static FeatureFlagsStore provideFeatureFlagsStore(AppModule instance) {
    // Static variant with the same null check.
    return Preconditions.checkNotNull(instance.provideFeatureFlagsStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
