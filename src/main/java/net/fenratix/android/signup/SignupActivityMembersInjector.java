package net.fenratix.android.signup;

import dagger.MembersInjector;

import net.fenratix.android.global.FeatureFlagsStore;

/**
 * Injects FeatureFlagsStore into SignupActivity's featureFlagsStore field.
 */
public final class SignupActivityMembersInjector implements MembersInjector<SignupActivity> {
   public static void injectGlobalHelper(SignupActivity instance, FeatureFlagsStore globalHelper) {
      instance.featureFlagsStore = globalHelper;
   }
}
