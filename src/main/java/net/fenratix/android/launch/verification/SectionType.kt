/*
 * Each constant carries the string the API uses for it in apiValue. The student types sit beside
 * the form sections, and STUDENT_TYPE_UNKNOWN and UNKNOWN are separate fallbacks.
 */
package net.fenratix.android.launch.verification

/**
 * The parts of the sign-up profile form: what a bottom sheet picks, and the student types with
 * the API values stored for them.
 */
enum class SectionType(val apiValue: String) {
    PROFESSION("profession"),
    ROLE("role"),
    SPECIALTY("specialty"),
    ADDITIONAL_SPECIALTY("additional_specialty"),
    INSTITUTION("institution"),
    ADDITIONAL_INSTITUTION("additional_institution"),
    COMPLETE("complete"),
    CLINICAL_STUDENT("clinical"),
    PRE_CLINICAL_STUDENT("pre_clinical"),
    DENTAL_STUDENT("dental"),
    NOT_STUDENT("not_student"),
    STUDENT_TYPE_UNKNOWN(""),
    UNKNOWN("unknown")
}
