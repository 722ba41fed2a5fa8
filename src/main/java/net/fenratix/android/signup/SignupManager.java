/*
 * Static wrappers that pass specialty, category and poll-default look-ups straight to
 * CategoryRepository. None adds caching or logic of its own, so what happens with missing data or
 * unknown ids is decided there.
 */
package net.fenratix.android.signup;

import android.content.Context;

import java.util.List;

import io.reactivex.Observable;

import net.fenratix.android.api.responses.CategoryReply;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.specialties.Specialty;

/**
 * Specialty and category look-ups for the screens outside sign-up; the categories themselves are
 * downloaded and cached by {@link CategoryRepository}.
 */
public final class SignupManager {

    private SignupManager() {
    }

    /**
     * Downloads the categories again; the caller picks the threads it runs and observes on.
     */
    public static Observable<CategoryReply<PlainCategory>> updateCategories(Context context) {
        return CategoryRepository.downloadCategories(context);
    }

    /**
     * The default duration of a new poll, as the server's category reply gives it.
     */
    public static String getPollDefaults(Context context) {
        return CategoryRepository.getDefaultDuration(context);
    }

    public static List<Specialty> getSpecialties(Context context) {
        return CategoryRepository.getSpecialties(context);
    }

    /**
     * Same list as getSpecialties under a second name.
     */
    public static List<Specialty> allSpecialties(Context context) {
        return CategoryRepository.getSpecialties(context);
    }

    public static Specialty findSpecialty(Context context, String specialtyId) {
        return CategoryRepository.findSpecialtyById(context, specialtyId);
    }

    /**
     * The specialties with these ids; see {@link CategoryRepository#filterSpecialties}.
     */
    public static List<Specialty> specialtiesFor(Context context, List<String> specialtyIds, boolean keepBranch) {
        return CategoryRepository.filterSpecialties(context, specialtyIds, keepBranch);
    }
}
