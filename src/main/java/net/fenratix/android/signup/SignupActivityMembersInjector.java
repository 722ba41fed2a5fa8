/*
 * Dagger members injector for SignupActivity: each injectMembers call takes a FeatureFlagsStore
 * from its provider and writes it into the activity's featureFlagsStore field.
 */
package net.fenratix.android.signup;

import javax.inject.Provider;

import dagger.MembersInjector;

import net.fenratix.android.global.FeatureFlagsStore;

public final class SignupActivityMembersInjector implements MembersInjector<SignupActivity> {
   private final Provider<FeatureFlagsStore> featureFlagsStoreProvider;

   public SignupActivityMembersInjector(Provider<FeatureFlagsStore> featureFlagsStoreProvider) {
      this.featureFlagsStoreProvider = featureFlagsStoreProvider;
   }

   @Override
   public void injectMembers(SignupActivity instance) {
      injectFeatureFlagsStore(instance, featureFlagsStoreProvider.get());
   }

   /**
    * The field is assigned directly, so it must stay visible to this package rather than private.
    */
   public static void injectFeatureFlagsStore(SignupActivity instance, FeatureFlagsStore featureFlagsStore) {
      instance.featureFlagsStore = featureFlagsStore;
   }
}
