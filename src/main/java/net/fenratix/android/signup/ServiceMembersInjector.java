package net.fenratix.android.signup;

import dagger.MembersInjector;

import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * Injects the SpecialtyCache and FeatureFlagsStore fields of CompleteYourProfileFrag.
 */
public final class ServiceMembersInjector implements MembersInjector<CompleteYourProfileFrag> {
   public static void injectUtils(CompleteYourProfileFrag instance, SpecialtyCache utils) {
      // The SpecialtyCache goes into a field named professionalIdFormatter.
      instance.professionalIdFormatter = utils;
   }

   public static void injectGlobal(CompleteYourProfileFrag instance, FeatureFlagsStore global) {
      instance.flagsProvider = global;
   }
}
