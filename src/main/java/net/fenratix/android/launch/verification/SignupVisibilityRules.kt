/*
 * Carries twenty-one Boolean switches, each false unless the caller names it and passes true.
 * Instances are compared by value: equals, hashCode and toString each cover the same twenty-one
 * switches in declaration order. Two instances built with the same arguments are therefore equal
 * and hash alike.
 */
package net.fenratix.android.launch.verification

/**
 * Not a data class, so there is no copy(); a different set of switches needs a new instance built
 * with named arguments, and equality comes only from the methods written below.
 */
class SignupVisibilityRules(
    val showNameEditableField: Boolean = false,
    val showNameReadOnlyField: Boolean = false,
    val showProfessionRadioButtons: Boolean = false,
    val showProfessionReadOnlyField: Boolean = false,
    val showStudentTypeRadioButtons: Boolean = false,
    val showStudentTypeReadOnlyField: Boolean = false,
    val showRoleBottomSheet: Boolean = false,
    val showRoleReadOnlyField: Boolean = false,
    val showSpecialityBottomSheet: Boolean = false,
    val showSpecialityReadOnlyField: Boolean = false,
    val showAdditionalSpecialtyBottomSheet: Boolean = false,
    val showAdditionalSpecialtyReadOnlyFields: Boolean = false,
    val showAddSpecialtyButton: Boolean = false,
    val showInstitutionBottomSheet: Boolean = false,
    val showInstitutionReadOnlyField: Boolean = false,
    val showAddInstitutionButton: Boolean = false,
    val showAdditionalInstitutionBottomSheet: Boolean = false,
    val showAdditionalInstitutionReadOnlyFields: Boolean = false,
    val showRegistrationNumberEditableField: Boolean = false,
    val showInProgress: Boolean = false,
    val showDoneButton: Boolean = false) {
    /**
     * Walks the switches in declaration order and returns false at the first one that differs.
     */
    override fun equals(other: Any?): Boolean {
        // The same reference is equal without comparing any switch.
        if (this === other) return true
        // Null or any other type is unequal; the class is final, so no subclass reaches the switch
        // checks.
        if (other !is SignupVisibilityRules) return false

        // Each constructor switch needs a check here; a switch left out would let instances that
        // differ only in it compare equal while hashing differently.
        if (showNameEditableField != other.showNameEditableField) return false
        if (showNameReadOnlyField != other.showNameReadOnlyField) return false
        if (showProfessionRadioButtons != other.showProfessionRadioButtons) return false
        if (showProfessionReadOnlyField != other.showProfessionReadOnlyField) return false
        if (showStudentTypeRadioButtons != other.showStudentTypeRadioButtons) return false
        if (showStudentTypeReadOnlyField != other.showStudentTypeReadOnlyField) return false
        if (showRoleBottomSheet != other.showRoleBottomSheet) return false
        if (showRoleReadOnlyField != other.showRoleReadOnlyField) return false
        if (showSpecialityBottomSheet != other.showSpecialityBottomSheet) return false
        if (showSpecialityReadOnlyField != other.showSpecialityReadOnlyField) return false
        // A check split over two lines still returns false only from its own if, just like the
        // one-line checks.
        if (showAdditionalSpecialtyBottomSheet != other.showAdditionalSpecialtyBottomSheet)
            return false
        if (showAdditionalSpecialtyReadOnlyFields != other.showAdditionalSpecialtyReadOnlyFields)
            return false
        if (showAddSpecialtyButton != other.showAddSpecialtyButton) return false
        if (showInstitutionBottomSheet != other.showInstitutionBottomSheet) return false
        if (showInstitutionReadOnlyField != other.showInstitutionReadOnlyField) return false
        if (showAddInstitutionButton != other.showAddInstitutionButton) return false
        if (showAdditionalInstitutionBottomSheet != other.showAdditionalInstitutionBottomSheet)
            return false
        if (showAdditionalInstitutionReadOnlyFields != other.showAdditionalInstitutionReadOnlyFields) {
            return false
        }
        if (showRegistrationNumberEditableField != other.showRegistrationNumberEditableField)
            return false
        if (showInProgress != other.showInProgress) return false
        if (showDoneButton != other.showDoneButton) return false

        // Reached only when all twenty-one switches match.
        return true
    }

    /**
     * Folds the switches with the multiply-by-31 pattern in declaration order; Boolean.hashCode
     * gives 1231 for true and 1237 for false.
     */
    override fun hashCode(): Int {
        // Uses the same switches that equals compares, which keeps equal instances on equal
        // hashes; reordering these lines changes hash values but not correctness.
        var result = showNameEditableField.hashCode()
        // Worked start: with the first two switches false, the result is 1237, then 31 × 1237 +
        // 1237 = 39584, and each later switch folds in the same way.
        result = 31 * result + showNameReadOnlyField.hashCode()
        result = 31 * result + showProfessionRadioButtons.hashCode()
        result = 31 * result + showProfessionReadOnlyField.hashCode()
        result = 31 * result + showStudentTypeRadioButtons.hashCode()
        result = 31 * result + showStudentTypeReadOnlyField.hashCode()
        result = 31 * result + showRoleBottomSheet.hashCode()
        result = 31 * result + showRoleReadOnlyField.hashCode()
        result = 31 * result + showSpecialityBottomSheet.hashCode()
        result = 31 * result + showSpecialityReadOnlyField.hashCode()
        result = 31 * result + showAdditionalSpecialtyBottomSheet.hashCode()
        // Int arithmetic overflows and wraps silently as the fold goes on; the result stays
        // deterministic, which is all hashCode needs.
        result = 31 * result + showAdditionalSpecialtyReadOnlyFields.hashCode()
        result = 31 * result + showAddSpecialtyButton.hashCode()
        result = 31 * result + showInstitutionBottomSheet.hashCode()
        result = 31 * result + showInstitutionReadOnlyField.hashCode()
        result = 31 * result + showAddInstitutionButton.hashCode()
        result = 31 * result + showAdditionalInstitutionBottomSheet.hashCode()
        result = 31 * result + showAdditionalInstitutionReadOnlyFields.hashCode()
        result = 31 * result + showRegistrationNumberEditableField.hashCode()
        result = 31 * result + showInProgress.hashCode()
        result = 31 * result + showDoneButton.hashCode()
        return result
    }

    /**
     * Prints every switch as name=value in declaration order; a default instance shows all
     * twenty-one as false.
     */
    override fun toString(): String {
        return "SignupVisibilityRules(showNameEditableField=$showNameEditableField, " +
            "showNameReadOnlyField=$showNameReadOnlyField, " +
            "showProfessionRadioButtons=$showProfessionRadioButtons, " +
            "showProfessionReadOnlyField=$showProfessionReadOnlyField, " +
            "showStudentTypeRadioButtons=$showStudentTypeRadioButtons, " +
            "showStudentTypeReadOnlyField=$showStudentTypeReadOnlyField, " +
            "showRoleBottomSheet=$showRoleBottomSheet, " +
            "showRoleReadOnlyField=$showRoleReadOnlyField, " +
            "showSpecialityBottomSheet=$showSpecialityBottomSheet, " +
            "showSpecialityReadOnlyField=$showSpecialityReadOnlyField, " +
            "showAdditionalSpecialtyBottomSheet=$showAdditionalSpecialtyBottomSheet, " +
            "showAdditionalSpecialtyReadOnlyFields=$showAdditionalSpecialtyReadOnlyFields, " +
            "showAddSpecialtyButton=$showAddSpecialtyButton, " +
            "showInstitutionBottomSheet=$showInstitutionBottomSheet, " +
            "showInstitutionReadOnlyField=$showInstitutionReadOnlyField, " +
            "showAddInstitutionButton=$showAddInstitutionButton, " +
            "showAdditionalInstitutionBottomSheet=$showAdditionalInstitutionBottomSheet, " +
            "showAdditionalInstitutionReadOnlyFields=$showAdditionalInstitutionReadOnlyFields, " +
            "showRegistrationNumberEditableField=$showRegistrationNumberEditableField, " +
            "showInProgress=$showInProgress, " +
            "showDoneButton=$showDoneButton)"
    }
}
