/*
 * Supplies the ViewModelFactory for ConnectionsViewModel from
 * AppModule.provideConnectionsViewModelFactory, without needing any other binding.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.connections.ConnectionsViewModel;

import net.fenratix.android.utils.ViewModelFactory;

public final class ResultsStoreFactory implements Factory<ViewModelFactory<ConnectionsViewModel>> {
  private final AppModule module;

  public ResultsStoreFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ViewModelFactory<ConnectionsViewModel> get() {
    // Dagger keys on the full generic type, so a request for a ViewModelFactory with a different
    // type argument is a separate binding and is not served here.
    return Preconditions.checkNotNull(module.provideConnectionsViewModelFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /** Proxies {@link AppModule#provideConnectionsViewModelFactory()}.  */
  public static ViewModelFactory<ConnectionsViewModel> provideConnectionsViewModelFactory(AppModule instance) {
    // Static variant for a caller holding the module; a null result throws.
    return Preconditions.checkNotNull(instance.provideConnectionsViewModelFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
