/*
 * Deprecated mapping between the visibility short names used in data and their display label
 * resources.
 */
package net.fenratix.android.cases.models;

import net.fenratix.android.R;
import net.fenratix.android.utils.ProguardKeep;

@Deprecated
@ProguardKeep
public enum CaseVisibility {
    PUBLIC("public", R.string.case_settings_select_public_short),
    COLLEAGUES("colleagues", R.string.case_settings_select_connections),
    PRIVATE("private", R.string.case_settings_select_private),
    INVITE("invite", R.string.case_settings_select_invite);

    private String shortName;
    private int labelRes;

    CaseVisibility(String visibility, int labelRes) {
        shortName = visibility;
        this.labelRes = labelRes;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * The display label, as a string resource.
     */
    public int getLabel() {
        return labelRes;
    }

    /**
     * Match is exact and case-sensitive. Null, empty or unknown names give PUBLIC; for example,
     * "colleagues" gives COLLEAGUES but "Colleagues" gives PUBLIC.
     */
    public static CaseVisibility fromShortName(String shortName) {
        if (shortName == null || shortName.length() == 0) {
            return PUBLIC;
        }

        for (CaseVisibility t : CaseVisibility.values()) {
            if (t.shortName.equals(shortName)) {
                return t;
            }
        }

        return PUBLIC;
    }
}
