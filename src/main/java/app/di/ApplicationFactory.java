/*
 * Supplies the Application that AppModule holds, calling provideApplication on each get() and
 * throwing NullPointerException if it returns null.
 */
package app.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /** Proxies {@link AppModule#provideApplication()}.  */
  public static Application provideApplication(AppModule instance) {
    // Static path for a caller that already holds the module; the null check is the same as in
    // get().
    return Preconditions.checkNotNull(instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
