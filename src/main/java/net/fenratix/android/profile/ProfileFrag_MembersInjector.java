/*
 * Supplies a ProfileFrag's case repository and feature-flag store by writing its fields from
 * static methods.
 */
package net.fenratix.android.profile;

import dagger.MembersInjector;

import net.fenratix.android.cases.CaseRepository2;
import net.fenratix.android.global.FeatureFlagsStore;

public final class ProfileFrag_MembersInjector implements MembersInjector<ProfileFrag> {

    // Fields are injected through the static methods below.
    @Override
    public void injectMembers(final ProfileFrag instance) {
    }

    public static void injectCaseRepository(ProfileFrag instance, CaseRepository2 caseRepository) {
        // These direct writes need both fields to be visible within this package.
        instance.caseRepository = caseRepository;
    }

    public static void injectSettings(ProfileFrag instance, FeatureFlagsStore settings) {
        // The settings argument is stored in the appSettings field.
        instance.appSettings = settings;
    }
}
