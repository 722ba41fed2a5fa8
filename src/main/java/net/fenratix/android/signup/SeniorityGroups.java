/*
 * Static shortcuts that read seniority groups from the categories CategoryRepository keeps for the
 * context. Nothing is stored here; the count and the lookup by id both go straight to the
 * repository.
 */
package net.fenratix.android.signup;

import android.content.Context;

import net.fenratix.android.api.responses.SeniorityGroup;

/**
 * The seniority groups of the cached sign-up categories.
 */
public final class SeniorityGroups {

    private SeniorityGroups() {
    }

    /**
     * The number of seniority groups, 0 when the categories hold none.
     */
    public static int getCount(Context context) {
        return CategoryRepository.getSeniorityCount(context);
    }

    /**
     * The group with this id, or null.
     */
    public static SeniorityGroup find(Context context, String id) {
        return CategoryRepository.findSeniorityGroup(context, id);
    }
}
