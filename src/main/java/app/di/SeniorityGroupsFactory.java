/*
 * Supplies a List of SeniorityGroup from AppModule.provideSeniorityGroups as a Factory binding.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import net.fenratix.android.api.responses.SeniorityGroup;

public final class SeniorityGroupsFactory implements Factory<List<SeniorityGroup>> {
  private final AppModule module;

  public SeniorityGroupsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public List<SeniorityGroup> get() {
    // An empty list passes the check and only a null list throws; injection points must request
    // exactly List<SeniorityGroup>, since the binding is keyed on the generic type.
    return Preconditions.checkNotNull(module.provideSeniorityGroups(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /** Proxies {@link AppModule#provideSeniorityGroups()}.  */
  public static List<SeniorityGroup> provideSeniorityGroups(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideSeniorityGroups(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
