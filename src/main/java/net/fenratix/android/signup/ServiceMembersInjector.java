/*
 * Dagger members injector for CompleteYourProfileFrag. It holds providers for a SpecialtyCache and
 * a FeatureFlagsStore, takes one of each when injectMembers runs, and passes them to the
 * fragment's setters. The static helpers let either dependency be set on its own.
 */
package net.fenratix.android.signup;

import javax.inject.Provider;

import dagger.MembersInjector;

import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.SpecialtyCache;

public final class ServiceMembersInjector implements MembersInjector<CompleteYourProfileFrag> {
   private final Provider<SpecialtyCache> specialtyCacheProvider;
   private final Provider<FeatureFlagsStore> featureFlagsStoreProvider;

   public ServiceMembersInjector(Provider<SpecialtyCache> specialtyCacheProvider, Provider<FeatureFlagsStore> featureFlagsStoreProvider) {
      this.specialtyCacheProvider = specialtyCacheProvider;
      this.featureFlagsStoreProvider = featureFlagsStoreProvider;
   }

   @Override
   public void injectMembers(CompleteYourProfileFrag instance) {
      // The providers are asked at injection time, so each injectMembers call uses whatever
      // instance they return then.
      injectProfessionalIdFormatter(instance, specialtyCacheProvider.get());
      injectFlagsProvider(instance, featureFlagsStoreProvider.get());
   }

   public static void injectProfessionalIdFormatter(CompleteYourProfileFrag instance, SpecialtyCache professionalIdFormatter) {
      instance.setProfessionalIdFormatter(professionalIdFormatter);
   }

   public static void injectFlagsProvider(CompleteYourProfileFrag instance, FeatureFlagsStore flagsProvider) {
      instance.setFlagsProvider(flagsProvider);
   }
}
