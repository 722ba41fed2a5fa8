/*
 * Wraps AppModule.provideSpecialtyCache as a Factory that needs no other binding.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.fenratix.android.utils.SpecialtyCache;

/**
 * Supplies SpecialtyCache from AppModule.provideSpecialtyCache on every get().
 */
public final class UtilsFactory implements Factory<SpecialtyCache> {
  private final AppModule module;

  public UtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SpecialtyCache get() {
    // No earlier result is kept, so a single shared cache needs a scoped binding or a module that
    // returns the same instance.
    return Preconditions.checkNotNull(module.provideSpecialtyCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UtilsFactory create(AppModule module) {
    return new UtilsFactory(module);
  }

  /** Proxies {@link AppModule#provideSpecialtyCache()}.  */
  public static SpecialtyCache provideSpecialtyCache(AppModule instance) {
    // Static variant for a caller holding the module; a null result throws.
    return Preconditions.checkNotNull(instance.provideSpecialtyCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
