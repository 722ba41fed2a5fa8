package net.fenratix.android.signup;

import javax.inject.Provider;

import dagger.MembersInjector;

import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Injects the SpecialtyCache and FeatureFlagsStore fields of CompleteYourProfileFrag.
 */
public final class ServiceMembersInjector implements MembersInjector<CompleteYourProfileFrag> {
   private final Provider<SpecialtyCache> utilsProvider;
   private final Provider<FeatureFlagsStore> globalProvider;

   public ServiceMembersInjector(Provider<SpecialtyCache> utilsProvider, Provider<FeatureFlagsStore> globalProvider) {
      this.utilsProvider = utilsProvider;
      this.globalProvider = globalProvider;
   }

   @Override
   public void injectMembers(CompleteYourProfileFrag instance) {
      injectUtils(instance, utilsProvider.get());
      injectGlobal(instance, globalProvider.get());
   }

   public static void injectUtils(CompleteYourProfileFrag instance, SpecialtyCache utils) {
      // The SpecialtyCache goes into a field named professionalIdFormatter.
      instance.setProfessionalIdFormatter(utils);
   }

   public static void injectGlobal(CompleteYourProfileFrag instance, FeatureFlagsStore global) {
      instance.setFlagsProvider(global);
   }
}
