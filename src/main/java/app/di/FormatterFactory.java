/*
 * Wraps AppModule.provideActivityPostState as a Factory so the graph can supply ActivityPostState
 * to whatever injects it.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.fenratix.android.utils.ActivityPostState;

/**
 * Supplies ActivityPostState from provideActivityPostState, despite the class name.
 */
public final class FormatterFactory implements Factory<ActivityPostState> {
  private final AppModule module;

  public FormatterFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ActivityPostState get() {
    // No other bindings are needed; each get() asks the module again, and a null return throws
    // NullPointerException with the message shown.
    return Preconditions.checkNotNull(module.provideActivityPostState(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FormatterFactory create(AppModule module) {
    return new FormatterFactory(module);
  }

  /** Proxies {@link AppModule#provideActivityPostState()}.  */
  public static ActivityPostState provideActivityPostState(AppModule instance) {
    // Static variant for a caller that holds the module directly.
    return Preconditions.checkNotNull(instance.provideActivityPostState(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
