package app.di;

import analytics.AnalyticsBridge;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies AnalyticsBridge from AppModule.provideAnalyticsBridge; each get() calls the module again, so any
 * caching comes from the component's scoping.
 */
public final class DomainFactory implements Factory<AnalyticsBridge> {
  private final AppModule module;

  public DomainFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsBridge get() {
    // A null from the module fails here with NullPointerException rather than flowing into
    // injected fields.
    return Preconditions.checkNotNull(module.provideAnalyticsBridge(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DomainFactory create(AppModule module) {
    return new DomainFactory(module);
  }

  /** Proxies {@link AppModule#provideAnalyticsBridge()}.  */
  public static AnalyticsBridge provideAnalyticsBridge(AppModule instance) {
    // Static form for callers that hold the module but no factory; same null check.
    return Preconditions.checkNotNull(instance.provideAnalyticsBridge(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
