/*
 * Wraps one SignupVisibilityRules value and answers which bottom sheet the step opens; each method
 * reads a single flag, so the event keeps no state of its own.
 */
package net.fenratix.android.launch.verification

/**
 * What one step of the sign-up wizard shows: the form sections, and which bottom sheet choice
 * the step starts.
 */
class SignupStateEvent(val sections: SignupVisibilityRules) {

    /**
     * The profession choice is read from the role bottom sheet flag.
     */
    fun isProfessionChoiceStarted(): Boolean = sections.showRoleBottomSheet

    fun isSpecialtyChoiceStarted(): Boolean = sections.showSpecialityBottomSheet

    fun isAdditionalSpecialtiesStarted(): Boolean = sections.showAdditionalSpecialtyBottomSheet

    fun isInstitutionChoiceStarted(): Boolean = sections.showInstitutionBottomSheet

    fun isAdditionalInstitutionsStarted(): Boolean = sections.showAdditionalInstitutionBottomSheet
}
