/*
 * Gives post-creation code the specialties and the default poll duration from the cached sign-up
 * categories, using a Context from the caller. Every method hands its arguments unchanged to
 * CategoryRepository and returns what it gives.
 */
package net.fenratix.android.signup;

import android.content.Context;

import java.util.List;

import net.fenratix.android.specialties.Specialty;

/**
 * Post defaults taken from the cached sign-up categories (specialties and poll settings).
 */
public final class SignupPreferences {

    private SignupPreferences() {
    }

    /**
     * The specialties with these ids, each under a copy of its parent.
     */
    public static List<Specialty> getSpecialties(Context context, List<String> specialtyIds) {
        return CategoryRepository.getSpecialtiesByIds(context, specialtyIds);
    }

    /**
     * keepBranch passes through untouched, so its meaning lies in
     * CategoryRepository.filterSpecialties.
     */
    public static List<Specialty> getSpecialtyChoices(Context context, List<String> specialtyIds, boolean keepBranch) {
        return CategoryRepository.filterSpecialties(context, specialtyIds, keepBranch);
    }

    /**
     * Makes the same call as SignupUtils.getDefaultPollDuration, so both give the same value.
     */
    public static String getDefaultPollDuration(Context context) {
        return CategoryRepository.getDefaultDuration(context);
    }
}
