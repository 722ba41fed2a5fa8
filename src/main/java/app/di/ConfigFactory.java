/*
 * Provides the Retrofit.Builder that SessionFactory and SessionManagerFactory combine with an
 * OkHttpClient to build their Retrofit instances; it stores only the module and adds a null check.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

/**
 * Supplies Retrofit.Builder from AppModule.provideRetrofitBuilder on every get().
 */
public final class ConfigFactory implements Factory<Retrofit.Builder> {
  private final AppModule module;

  public ConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Retrofit.Builder get() {
    // Because the module is called again on each get(), whether both Retrofit factories start from
    // the same builder depends on provideRetrofitBuilder and the binding's scope.
    return Preconditions.checkNotNull(module.provideRetrofitBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConfigFactory create(AppModule module) {
    return new ConfigFactory(module);
  }

  /** Proxies {@link AppModule#provideRetrofitBuilder()}.  */
  public static Retrofit.Builder provideRetrofitBuilder(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideRetrofitBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
