/*
 * Hands out the OkHttpClient.Builder that AuthRepositoryFactory and AuthSessionFactory take as
 * input when building clients; it keeps only the module, so nothing is remembered between calls.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Supplies OkHttpClient.Builder from AppModule.provideOkHttpBuilder on every get().
 */
public final class AuthConfigFactory implements Factory<OkHttpClient.Builder> {
  private final AppModule module;

  public AuthConfigFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient.Builder get() {
    // Each get() calls the module again, so two clients share a builder only if
    // provideOkHttpBuilder returns the same object each time.
    return Preconditions.checkNotNull(module.provideOkHttpBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that needs only the module.
   */
  public static AuthConfigFactory create(AppModule module) {
    return new AuthConfigFactory(module);
  }

  /** Proxies {@link AppModule#provideOkHttpBuilder()}.  */
  public static OkHttpClient.Builder provideOkHttpBuilder(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideOkHttpBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
