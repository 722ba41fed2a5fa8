package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds Retrofit through provideUnauthenticatedRetrofit from a Retrofit.Builder and an OkHttpClient.
 */
public final class SessionFactory implements Factory<Retrofit> {
  private final AppModule module;

  private final Provider<Retrofit.Builder> builderProvider;

  private final Provider<OkHttpClient> repositoryProvider;

  public SessionFactory(
      AppModule module,
      Provider<Retrofit.Builder> builderProvider,
      Provider<OkHttpClient> repositoryProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are read on every get(), builder first, then repository.
    return Preconditions.checkNotNull(
        module.provideUnauthenticatedRetrofit(builderProvider.get(), repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SessionFactory create(
      AppModule module,
      Provider<Retrofit.Builder> builderProvider,
      Provider<OkHttpClient> repositoryProvider) {
    return new SessionFactory(module, builderProvider, repositoryProvider);
  }

  /** Proxies {@link AppModule#provideUnauthenticatedRetrofit(Retrofit.Builder, OkHttpClient)}.  */
  public static Retrofit provideUnauthenticatedRetrofit(
      AppModule instance, Retrofit.Builder builder, OkHttpClient repository) {
    // Static form taking both dependencies directly; same null check.
    return Preconditions.checkNotNull(instance.provideUnauthenticatedRetrofit(builder, repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
