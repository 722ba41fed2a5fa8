/*
 * Each wizard step is a singleton object built from a SignupVisibilityRules set, which the base
 * class wraps once in a SignupStateEvent. state returns the step itself, and uiState returns that
 * same event. Steps up to the main institution spell out their own rules. Every later non-student
 * step uses notStudentDone and every later student step uses studentDone, passing true only to
 * open the additional specialty or institution sheet. So the finished steps differ from one
 * another only in which sheet, if any, is open.
 */
package net.fenratix.android.launch.verification

/**
 * The steps of the sign-up wizard, each named after what the user just did. A step keeps what was
 * filled in before as read-only summaries and opens the next choice. Students pick a student type
 * and their institutions; everyone else a role, specialties and institutions.
 */
sealed class SignupNavigationEvent(sections: SignupVisibilityRules) {

    /** The step itself; its class name names the step in the logs. */
    val state: SignupNavigationEvent
        get() = this

    /**
     * Built once per object when the object is first initialised, so every read of event or
     * uiState returns the same instance.
     */
    val event: SignupStateEvent = SignupStateEvent(sections)

    val uiState: SignupStateEvent
        get() = event

    object NewSignupBegin : SignupNavigationEvent(
        SignupVisibilityRules(showNameEditableField = true)
    )

    /**
     * The name stays editable while the profession radio buttons appear; the student and
     * non-student paths split after this choice.
     */
    object NewSignupNameEntered : SignupNavigationEvent(
        SignupVisibilityRules(showNameEditableField = true, showProfessionRadioButtons = true)
    )

    /**
     * From here the name and profession turn read-only, and each further choice opens in a bottom
     * sheet, starting with role.
     */
    object NewSignupProfessionSelectedNotStudent : SignupNavigationEvent(
        SignupVisibilityRules(showNameReadOnlyField = true, showProfessionReadOnlyField = true, showRoleBottomSheet = true)
    )

    object NewSignupRoleSelectedNotStudent : SignupNavigationEvent(
        SignupVisibilityRules(
            showNameReadOnlyField = true, showProfessionReadOnlyField = true, showRoleReadOnlyField = true,
            showSpecialityBottomSheet = true
        )
    )

    object NewSignupSpecialitySelectedNotStudent : SignupNavigationEvent(
        SignupVisibilityRules(
            showNameReadOnlyField = true, showProfessionReadOnlyField = true, showRoleReadOnlyField = true,
            showSpecialityReadOnlyField = true, showInstitutionBottomSheet = true
        )
    )

    /**
     * The finished non-student state with no sheet open.
     * NewSignupAdditionalSpecialtySelectedNotStudent,
     * NewSignupInstitutionSelectedWithAdditionalSpecialtiesNotStudent and
     * NewSignupAdditionalInstitutionSelectedNotStudent share these exact rules and differ only in
     * name.
     */
    object NewSignupInstitutionSelectedNoAdditionalSpecialtiesNotStudent : SignupNavigationEvent(
        notStudentDone()
    )

    /**
     * Differs from the finished state only by the open additional specialty sheet.
     */
    object NewSignupAddSpecialtyButtonClickedNotStudent : SignupNavigationEvent(
        notStudentDone(additionalSpecialtySheet = true)
    )

    object NewSignupAdditionalSpecialtySelectedNotStudent : SignupNavigationEvent(
        notStudentDone()
    )

    object NewSignupInstitutionSelectedWithAdditionalSpecialtiesNotStudent : SignupNavigationEvent(
        notStudentDone()
    )

    /**
     * Differs from the finished state only by the open additional institution sheet.
     */
    object NewSignupAddInstitutionButtonClickedNotStudent : SignupNavigationEvent(
        notStudentDone(additionalInstitutionSheet = true)
    )

    object NewSignupAdditionalInstitutionSelectedNotStudent : SignupNavigationEvent(
        notStudentDone()
    )

    /**
     * Students skip role and specialty; after profession come the student type radio buttons.
     */
    object NewSignupProfessionSelectedStudent : SignupNavigationEvent(
        SignupVisibilityRules(showNameReadOnlyField = true, showProfessionReadOnlyField = true, showStudentTypeRadioButtons = true)
    )

    /**
     * The student type turns read-only and the institution sheet opens.
     */
    object NewSignupStudentTypeSelectedStudent : SignupNavigationEvent(
        SignupVisibilityRules(
            showNameReadOnlyField = true, showProfessionReadOnlyField = true, showStudentTypeReadOnlyField = true,
            showInstitutionBottomSheet = true
        )
    )

    /**
     * The finished student state with no sheet open; NewSignupAdditionalInstitutionSelectedStudent
     * uses the same rules.
     */
    object NewSignupInstitutionSelectedStudent : SignupNavigationEvent(
        studentDone()
    )

    /**
     * Differs from the finished student state only by the open additional institution sheet.
     */
    object NewSignupAddInstitutionButtonClickedStudent : SignupNavigationEvent(
        studentDone(additionalInstitutionSheet = true)
    )

    object NewSignupAdditionalInstitutionSelectedStudent : SignupNavigationEvent(
        studentDone()
    )
}

/**
 * A non-student with profession, role, main specialty and main institution: more specialties and
 * institutions may be added, and the profile can be saved.
 */
private fun notStudentDone(
    additionalSpecialtySheet: Boolean = false,
    additionalInstitutionSheet: Boolean = false
) = SignupVisibilityRules(
    showNameReadOnlyField = true,
    showProfessionReadOnlyField = true,
    showRoleReadOnlyField = true,
    showSpecialityReadOnlyField = true,
    showAdditionalSpecialtyBottomSheet = additionalSpecialtySheet,
    showAdditionalSpecialtyReadOnlyFields = true,
    showAddSpecialtyButton = true,
    showInstitutionReadOnlyField = true,
    showAddInstitutionButton = true,
    showAdditionalInstitutionBottomSheet = additionalInstitutionSheet,
    showAdditionalInstitutionReadOnlyFields = true,
    showRegistrationNumberEditableField = true,
    showDoneButton = true
)

/**
 * A student with student type and main institution: more institutions may be added, and the
 * profile can be saved.
 */
private fun studentDone(additionalInstitutionSheet: Boolean = false) = SignupVisibilityRules(
    showNameReadOnlyField = true,
    showProfessionReadOnlyField = true,
    showStudentTypeReadOnlyField = true,
    showInstitutionReadOnlyField = true,
    showAddInstitutionButton = true,
    showAdditionalInstitutionBottomSheet = additionalInstitutionSheet,
    showAdditionalInstitutionReadOnlyFields = true,
    showRegistrationNumberEditableField = true,
    showDoneButton = true
)
