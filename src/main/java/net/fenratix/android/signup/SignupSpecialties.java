/*
 * Reads the cached sign-up specialties and seniority groups with the application context from
 * App.getAppContext, so callers need no Context of their own. It can also mark chosen specialties
 * active in a tree that is already loaded. Reading and formatting go to CategoryRepository; only
 * selectSpecialties does its own work, walking the tree in memory.
 */
package net.fenratix.android.signup;

import java.util.List;

import net.fenratix.android.api.responses.SeniorityGroup;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;

/**
 * The specialties and seniority groups of the cached sign-up categories, read with the
 * application context.
 */
public final class SignupSpecialties {

    private SignupSpecialties() {
    }

    public static List<Specialty> getSpecialties() {
        return CategoryRepository.getSpecialties(App.getAppContext());
    }

    /**
     * Marks active every specialty of the tree whose id is in the list, at any depth.
     */
    public static void selectSpecialties(List<String> ids, List<Specialty> specialties) {
        // This only ever sets active to true, so specialties that are already active stay active.
        // Nodes are changed in place, not copied. A null children list ends the descent, and each
        // node costs a linear contains over ids.
        for (Specialty specialty : specialties) {
            if (ids.contains(specialty.getId())) {
                specialty.setActive(true);
            }
            if (specialty.getChildren() != null) {
                selectSpecialties(ids, specialty.getChildren());
            }
        }
    }

    public static int getSeniorityGroupCount() {
        return CategoryRepository.getSeniorityCount(App.getAppContext());
    }

    public static SeniorityGroup findSeniorityGroup(String id) {
        return CategoryRepository.findSeniorityGroup(App.getAppContext(), id);
    }

    /**
     * The specialties with these ids; see {@link CategoryRepository#filterSpecialties}.
     */
    public static List<Specialty> resolve(List<String> ids, boolean keepBranch) {
        return CategoryRepository.filterSpecialties(App.getAppContext(), ids, keepBranch);
    }

    /**
     * Html text of the fields in bold, each followed by its specialties.
     */
    public static StringBuilder format(List<Specialty> specialties) {
        return CategoryRepository.buildSpecialtyHtml(specialties);
    }
}
