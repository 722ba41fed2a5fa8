/*
 * Model that Gson writes as the consent's representative: names, email and relationship under
 * snake_case keys. RepresentationType ties each relationship to a string resource, and fromLabel
 * turns the text picked in the spinner back into a type by comparing it with each resource in the
 * current locale.
 */
package net.fenratix.android.consent;

import com.google.gson.annotations.SerializedName;

import net.fenratix.android.R;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.ProguardKeep;

/**
 * The person who consents for the patient, with their relationship to the patient.
 */
@ProguardKeep
public class Representative {

    /**
     * Each type knows the string resource it is shown with in the relationship spinner, so a
     * picked label can be turned back into its type.
     */
    @ProguardKeep
    public enum RepresentationType {
        @SerializedName("parent") PARENT(R.string.representative_parent),
        @SerializedName("guardian") GUARDIAN(R.string.representative_guardian),
        @SerializedName("next_of_kin") NEXT_OF_KIN(R.string.representative_next_of_kin),
        @SerializedName("legal") LEGAL(R.string.representative_legal),
        @SerializedName("other") OTHER(R.string.representative_other);

        /**
         * Only the resource id of the label; Gson writes the constant by its serialized name, not
         * by this field.
         */
        private final int labelRes;

        RepresentationType(int labelRes) {
            this.labelRes = labelRes;
        }

        /**
         * Compares against the labels in the current locale; a label that matches no type gives
         * OTHER.
         */
        public static RepresentationType fromLabel(String label) {
            for (RepresentationType type : values()) {
                // Each call resolves the labels through App.getAppContext(), so a label from
                // another locale, or a null one, matches nothing and falls through to OTHER.
                if (App.getAppContext().getString(type.labelRes).equals(label)) {
                    return type;
                }
            }
            return OTHER;
        }

        /**
         * Another name for fromLabel, with the same result.
         */
        public static RepresentationType fromDisplayName(String displayName) {
            return fromLabel(displayName);
        }
    }

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("relationship")
    private RepresentationType representationType;

    public Representative(String firstName, String lastName, String email, RepresentationType representationType) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.representationType = representationType;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public RepresentationType getRepresentationType() {
        return representationType;
    }

    /**
     * First and last name joined by a space, as it is shown in the disclosure letter.
     */
    public String getName() {
        // e.g. "Ann" and "" give "Ann", since trim removes the trailing space.
        return (firstName + " " + lastName).trim();
    }
}
