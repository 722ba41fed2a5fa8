package net.fenratix.android.options;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.global.FeatureFlagsStore;

/**
 * Dagger injector for OptionsActivity; it sets appState from the provider each time members are
 * injected.
 */
public final class OptionsActivityMembersInjector implements MembersInjector<OptionsActivity> {
  private final Provider<FeatureFlagsStore> appStateProvider;

  public OptionsActivityMembersInjector(Provider<FeatureFlagsStore> appStateProvider) {
    this.appStateProvider = appStateProvider;
  }

  @Override
  public void injectMembers(OptionsActivity instance) {
    injectAppState(instance, appStateProvider.get());
  }

  public static void injectAppState(OptionsActivity instance, FeatureFlagsStore appState) {
    // Writes the package-private field directly, so the field cannot be made private.
    instance.appState = appState;
  }
}
