/*
 * Lists the signup user types, each with a lower-case API value and a display name, and maps an
 * API value back to a type.
 */
package net.fenratix.android.signup;

import java.util.Locale;

public enum UserType {
    DOCTOR("doctor", "Doctor"),
    DENTIST("dentist", "Dentist"),
    NURSE("nurse", "Nurse"),
    MEDICAL_STUDENT("student", "Medical Student"),
    HEALTHCARE_PROFESSIONAL("professional", "Healthcare Professional"),
    OTHER("other", "Other"),
    UNKNOWN("", "Unknown");
    /**
     * Bundle key for the type, used when `JobTitleFragment` stores and reads its arguments.
     */
    public static String userTypeExtraKey = "net.fenratix.android.userType";
    private final String displayName;
    private final String apiValue;
    UserType(String apiValue, String displayName) {
        this.apiValue = apiValue;
        this.displayName = displayName;
    }

    /**
     * Scans every constant in order. Null or unmatched input returns `UNKNOWN`, and "" also
     * resolves to `UNKNOWN` because its API value is empty.
     */
    public static UserType fromApiValue(String apiValue) {
        for (UserType userType : UserType.values()) {
            if (userType.getApiValue().equals(apiValue)) {
                return userType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Lower-cases using the device's default locale, so the result can differ by locale.
     */
    public String getLowerCaseDisplayName() {
        return displayName.toLowerCase(Locale.getDefault());
    }

    public String getDisplayName() {
        return displayName;
    }
    public String getApiValue() {
        return apiValue;
    }
}
