/*
 * Fills OptionsActivity's single injected field from a provider.
 */
package net.fenratix.android.options;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.fenratix.android.global.FeatureFlagsStore;

/**
 * Dagger injector for OptionsActivity; it sets featureFlagsStore from the provider each time members are
 * injected.
 */
public final class OptionsActivityMembersInjector implements MembersInjector<OptionsActivity> {
  private final Provider<FeatureFlagsStore> featureFlagsStoreProvider;

  public OptionsActivityMembersInjector(Provider<FeatureFlagsStore> featureFlagsStoreProvider) {
    this.featureFlagsStoreProvider = featureFlagsStoreProvider;
  }

  @Override
  public void injectMembers(OptionsActivity instance) {
    // provider.get runs on every injection, so whether each activity gets the same store depends
    // on the provider's scope.
    injectFeatureFlagsStore(instance, featureFlagsStoreProvider.get());
  }

  /**
   * A plain field assignment with no null check, callable without an injector instance.
   */
  public static void injectFeatureFlagsStore(OptionsActivity instance, FeatureFlagsStore featureFlagsStore) {
    instance.featureFlagsStore = featureFlagsStore;
  }
}
