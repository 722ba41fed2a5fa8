/*
 * Renders the profile-completion step of signup as one scrolling form, and flags in the current
 * navigation event's UI state decide which sections appear. Field edits go straight to
 * SignupViewModel setters. Choices that move the flow forward or back are reported as
 * SignupNavigationEvent values through onStateChange, and the visible sections only change when a
 * new currentState is passed back in. Read-only summaries of earlier answers let the user step
 * back, and some of them also open the modal bottom sheet through the supplied coroutine scope.
 * Student and non-student paths split on the profession string. The save button hands a copy of
 * the user to onSignupProfileComplete once the required answers are present.
 */
package app.camera

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import navigation.HideKeyboard
import inputs.TextEntry
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.fenratix.android.R
import net.fenratix.android.launch.verification.SectionType
import net.fenratix.android.launch.verification.SignupCategory
import net.fenratix.android.launch.verification.SignupNavigationEvent
import net.fenratix.android.launch.verification.SignupViewModel
import net.fenratix.android.launch.verification.TempSignupUser
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.isNull

/**
 * Keeps no state of its own: user supplies the values shown, viewModel receives every edit, and
 * currentState picks the sections. studentTypeOption is mutated in place by the profession step,
 * and scope and state are used together to show the bottom sheet, because show() is a suspend
 * call.
 */
@Composable
fun NewProfileLayout(
    viewModel: SignupViewModel,
    scrollState: ScrollState,
    user: TempSignupUser,
    currentState: SignupNavigationEvent,
    onStateChange: (SignupNavigationEvent) -> Unit,
    studentTypeOption: SignupCategory,
    scope: CoroutineScope,
    state: ModalBottomSheetState,
    institutionsSelectorHint: String,
    additionalInstitutionsSelectorHint: String,
    onSignupProfileComplete: (TempSignupUser) -> Unit
) {
    // Emitted before the scrolling column, so the progress indicator stays outside the scroll area
    // and does not move with the form.
    ProgressIndicator(viewModel)

    // The scroll position lives in the caller-owned scrollState, so the position survives changes
    // of section as long as the caller keeps the same instance.
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .fillMaxWidth()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The header reads as two words with a small badge between them, centred vertically
        // against the text.
        Row {
            Text("Complete Your")
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .padding(1.dp)
                    .align(Alignment.CenterVertically),
            ) {
                // Box children are stacked in order, so the hexagon fills the 24dp box (less 1dp
                // padding) and the shield drawn next sits on top of it.
                Image(
                    painter = painterResource(R.drawable.ic_grey_hexagon2),
                    contentDescription = "Profile logo",
                    modifier = Modifier.fillMaxSize(),
                )
                // At 15dp and centred, the shield leaves a ring of the hexagon visible around it.
                Image(
                    painter = painterResource(R.drawable.ic_shield_white),
                    contentDescription = "Profile logo",
                    modifier = Modifier
                        .size(15.dp)
                        .align(Alignment.Center),
                )
            }
            Text("Acme Profile")
        }
        // A Spacer with no size takes its size from padding, so 8dp on every side gives a 16dp
        // gap.
        Spacer(modifier = Modifier.padding(8.dp))

        // The capture callback stores the file on the view model and always reports success with
        // the same file; nothing here checks the file first.
        CameraButton(
            backendImage = user,
            frontCameraConfig = true,
            func = { file ->
                viewModel.setAvatar(file)
                CameraButtonRequestResult(
                    image = file,
                    success = true
                )
            },
        )
        // The prompt shows only while isNull holds for both the stored avatar URL and a newly
        // captured avatar, so it disappears as soon as either exists.
        if (isNull(user.avatarUrl) && isNull(user.newAvatar)) {
            Text("Add a profile photo")
        }
        // Each section flag is tested on its own, so any number of sections can be on screen
        // together in the order written below.
        if (currentState.uiState.sections.showNameEditableField) {
            val firstName = user.firstName
            // Words capitalization asks the keyboard to start each word in upper case, which suits
            // names; it does not change text that is typed or pasted.
            val keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
            )
            TextEntry(
                label = "First name *",
                stringPlaceholder = "First name",
                textFieldValue = firstName,
                isEmpty = user.firstName.isNotEmpty(),
                keyboardOptions = keyboardOptions,
                onValueChange = {
                    viewModel.setFirstName(it)
                },
            )
            // A separate KeyboardOptions gives the last-name field the same capitalization as the
            // first-name field.
            val lastNameKeyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
            )
            TextEntry(
                label = "Last name *",
                textFieldValue = user.lastName,
                keyboardOptions = lastNameKeyboardOptions,
                isEmpty = user.lastName.isNotEmpty(),
                onValueChange = {
                    viewModel.setLastName(it)
                },
            )

            // The toggle's visibility comes from the view model's marketing opt-in check, and a
            // change is written straight back through setMarketingEnabled.
            MarketingPrefsToggle(
                showToggle = viewModel.isMarketingOptIn(),
                updateMarketingPrefs = {
                    viewModel.setMarketingEnabled(it)
                }
            )

            // This check runs during composition, not in a click handler, so NewSignupNameEntered
            // is sent on every recomposition while both names are non-empty and this section is
            // shown.
            if (user.firstName.isNotEmpty() && user.lastName.isNotEmpty()) {
                onStateChange(SignupNavigationEvent.NewSignupNameEntered)
            }
        }

        // The profession labels are compared later as raw strings, so the exact text "Medical or
        // dental student" is what switches the flow onto the student path.
        if (currentState.uiState.sections.showProfessionRadioButtons) {
            val signupCategoriesProfession = listOf(
                "Doctor",
                "Dentist",
                "Nurse",
                "Medical or dental student",
                "Healthcare professional",
            )

            // On selection the profession is stored and partial info is saved before the
            // navigation event is sent, so the next state already has the profession in place.
            SignUpRadioButtons(
                title = "I am a... *",
                items = signupCategoriesProfession,
                nextFunc = { profession ->
                    viewModel.setProfession(profession)
                    viewModel.safePartialUserInfo()
                    when {
                        // Any label other than the student one counts as non-student, for example
                        // "Nurse". Only this branch writes NOT_STUDENT into the shared
                        // studentTypeOption; the student branch leaves its type unchanged.
                        profession != "Medical or dental student" -> {
                            studentTypeOption.type = SectionType.NOT_STUDENT
                            onStateChange(SignupNavigationEvent.NewSignupProfessionSelectedNotStudent)
                        }
                        else -> onStateChange(SignupNavigationEvent.NewSignupProfessionSelectedStudent)
                    }
                },
            )
        }

        // The read-only summary shows the stored profession mapped through toDisplayLabel, not the
        // raw value.
        if (currentState.uiState.sections.showProfessionReadOnlyField) {
            val professionState = viewModel.toDisplayLabel(user.profession)
            // Both handlers return to the name-entered step, but only clickAction also clears the
            // profession to an empty string, which forces a fresh choice.
            CategorySummary(
                choice = professionState,
                category = "I am a... *",
                clickAction = {
                    viewModel.setProfession("")
                    onStateChange(SignupNavigationEvent.NewSignupNameEntered)
                },
                action = {
                    onStateChange(SignupNavigationEvent.NewSignupNameEntered)
                },
            )
        }

        if (currentState.uiState.sections.showStudentTypeRadioButtons) {
            // Hides the keyboard whenever the student-type choices are composed, so a keyboard
            // left open from the name fields does not cover them.
            HideKeyboard()
            val signupCategoriesProfession = listOf(
                "Clinical student",
                "Pre-clinical student",
                "Dental student",
            )
            // Each label is mapped to a SectionType. A label with no match sets nothing, yet
            // partial info is still saved and the flow still advances.
            SignUpRadioButtons(
                title = "More specifically, I am a... *",
                items = signupCategoriesProfession,
                nextFunc = {
                    when (it) {
                        "Dental student" -> viewModel.setStudentType(SectionType.DENTAL_STUDENT)
                        "Pre-clinical student" -> viewModel.setStudentType(SectionType.PRE_CLINICAL_STUDENT)
                        "Clinical student" -> viewModel.setStudentType(SectionType.CLINICAL_STUDENT)
                    }
                    viewModel.safePartialUserInfo()
                    onStateChange(SignupNavigationEvent.NewSignupStudentTypeSelectedStudent)
                },
            )
        }

        // Both handlers send the same event, which returns the flow to the student-type choice.
        if (currentState.uiState.sections.showStudentTypeReadOnlyField) {
            val professionState = viewModel.toDisplayLabel(user.studentType)
            CategorySummary(
                choice = professionState,
                category = "More specifically I am a... *",
                clickAction = {
                    onStateChange(SignupNavigationEvent.NewSignupProfessionSelectedStudent)
                },
                action = {
                    onStateChange(SignupNavigationEvent.NewSignupProfessionSelectedStudent)
                },
            )
        }

        // The summary shows the institution's title under a hint supplied by the caller, so the
        // wording can differ between student and non-student flows.
        if (currentState.uiState.sections.showInstitutionReadOnlyField) {
            val professionState = user.institution.title
            CategorySummary(
                choice = professionState,
                category = institutionsSelectorHint,
                clickAction = {
                    when {
                        // A profession counts as student when it equals "Medical or dental
                        // student" or "student"; every other value, including an empty one, takes
                        // the non-student branch.
                        user.profession != "Medical or dental student"
                            && user.profession != "student" -> onStateChange(SignupNavigationEvent.NewSignupSpecialitySelectedNotStudent)
                        else -> onStateChange(SignupNavigationEvent.NewSignupStudentTypeSelectedStudent)
                    }
                    scope.launch {
                        // show() is a suspend function, so it is launched on the caller's scope.
                        // The state change above is sent first, then the sheet opens.
                        state.show()
                    }
                },
                action = {
                    when {
                        // A long tap skips to the no-additional-specialties step for non-students.
                        // A normal tap goes to the specialty-selected step and also calls
                        // state.show().
                        user.profession != "Medical or dental student"
                            && user.profession != "student" -> onStateChange(SignupNavigationEvent.NewSignupInstitutionSelectedNoAdditionalSpecialtiesNotStudent)
                        else -> onStateChange(SignupNavigationEvent.NewSignupStudentTypeSelectedStudent)
                    }
                },
            )
        }

        if (currentState.uiState.sections.showAdditionalInstitutionReadOnlyFields) {
            // Logs the count on every recomposition of this section, not only when the list
            // changes.
            Logger.debug("number of additional work/study places: ${user.additionalInstitutions.size}")
            // One summary is drawn per entry, and each remove lambda captures only the index i.
            // The list is read again at tap time, so with three entries a tap on the second
            // removes whatever sits at index 1 when tapped.
            for (i in user.additionalInstitutions.indices) {
                val preferenceState = user.additionalInstitutions[i].title
                CategorySummary(
                    choice = preferenceState,
                    category = additionalInstitutionsSelectorHint,
                    clickAction = {
                        viewModel.removeInstitution(user.additionalInstitutions[i])
                    },
                    action = {
                        // Do nothing
                    },
                )
            }
        }

        // The same link sends a different event for students and non-students, using the same
        // two-string student test as above.
        if (currentState.uiState.sections.showAddInstitutionButton) {
            Text(
                text = "Add another work/study place",
                modifier = Modifier
                    .clickable {
                        when {
                            user.profession != "Medical or dental student"
                                && user.profession != "student" -> onStateChange(SignupNavigationEvent.NewSignupAddInstitutionButtonClickedNotStudent)
                            else -> onStateChange(SignupNavigationEvent.NewSignupAddInstitutionButtonClickedStudent)
                        }
                    }
                    .fillMaxWidth()
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 16.dp),
                color = Color.Blue,
                fontSize = 12.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline,
            )
        }

        // The role summary shows the stored role title. A click sends the flow back to the step
        // after the institution choice and opens the sheet; the other action sends the same event
        // without opening it.
        if (currentState.uiState.sections.showRoleReadOnlyField) {
            val professionState = user.roleTitle
            CategorySummary(
                choice = professionState,
                category = "My role is... *",
                clickAction = {
                    onStateChange(SignupNavigationEvent.NewSignupInstitutionSelectedNoAdditionalSpecialtiesNotStudent)
                    scope.launch {
                        state.show()
                    }
                },
                action = {
                    onStateChange(SignupNavigationEvent.NewSignupInstitutionSelectedNoAdditionalSpecialtiesNotStudent)
                },
            )
        }

        // The specialty summary works like the role summary, but it steps back to the
        // role-selected event, where the specialty is picked again.
        if (currentState.uiState.sections.showSpecialityReadOnlyField) {
            val professionState = user.specialty.title
            CategorySummary(
                choice = professionState,
                category = "My main specialty is... *",
                clickAction = {
                    onStateChange(SignupNavigationEvent.NewSignupRoleSelectedNotStudent)
                    scope.launch {
                        state.show()
                    }
                },
                action = {
                    onStateChange(SignupNavigationEvent.NewSignupRoleSelectedNotStudent)
                },
            )
        }

        // Additional specialties are listed and removed by index in the same way as additional
        // institutions, and each entry shares one fixed category label.
        if (currentState.uiState.sections.showAdditionalSpecialtyReadOnlyFields) {
            Logger.debug("number of additional specialties: ${user.additionalSpecialties.size}")
            for (i in user.additionalSpecialties.indices) {
                val preferenceState = user.additionalSpecialties[i].title
                CategorySummary(
                    choice = preferenceState,
                    category = "I am also interested in...",
                    clickAction = {
                        viewModel.removeAdditionalSpecialty(user.additionalSpecialties[i])
                    },
                    action = {
                        // Do nothing
                    },
                )
            }
        }

        // Only a non-student event is sent here, so this link assumes the specialty sections
        // appear only on the non-student path.
        if (currentState.uiState.sections.showAddSpecialtyButton) {
            Text(
                text = "Add another specialty",
                modifier = Modifier
                    .clickable {
                        onStateChange(SignupNavigationEvent.NewSignupAddSpecialtyButtonClickedNotStudent)
                    }
                    .fillMaxWidth()
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 16.dp),
                color = Color.Blue,
                fontSize = 12.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline,
            )
        }

        if (currentState.uiState.sections.showRegistrationNumberEditableField) {
            // The label is built from the view model with the current Context. For example, a
            // returned label "licence number" gives "My licence number is".
            val currentDegreeText = "My ${viewModel.getRegistrationNumberLabel(LocalContext.current)} is"
            // isEmpty is fixed at true for this field instead of depending on its content.
            TextEntry(
                label = currentDegreeText,
                isEmpty = true,
                textFieldValue = user.registrationNumber,
                onValueChange = {
                    viewModel.setRegistrationNumber(it)
                },
            )
        }

        // Check if all required fields are filled before showing the button
        if (currentState.uiState.sections.showDoneButton &&
            !user.profession.isBlank() &&
            (!user.roleTitle.isBlank() || user.isStudent) &&
            (!user.specialty.title.isBlank() || user.isStudent) &&
            !user.institution.title.isBlank()) {
            // The button needs all of these: profession, institution title, and either role title
            // and specialty title or user.isStudent. Blank means empty or whitespace only, so "  "
            // counts as missing.
            Button(
                onClick = {
                    // Save any pending data before proceeding
                    val partialUser = TempSignupUser(
                        firstName = user.firstName,
                        lastName = user.lastName,
                        profession = user.profession,
                        studentType = user.studentType,
                        roleTitle = user.roleTitle,
                        workplaceEmail = user.workplaceEmail,
                        institution = user.institution,
                        additionalInstitutions = user.additionalInstitutions.map { it }.toMutableList(),
                        registrationNumber = user.registrationNumber,
                        specialty = user.specialty,
                        additionalSpecialties = user.additionalSpecialties.map { it }.toMutableList(),
                        isStudent = user.profession == "Medical or dental student" ||
                                    user.profession == "student"
                    )

                    Logger.debug("Saving partial info")
                    viewModel.safePartialUserInfo()
                    onSignupProfileComplete(partialUser)
                },
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 16.dp)
                    .fillMaxWidth(),
            ) {
                // Partial info is saved through the view model before the copied user is passed to
                // onSignupProfileComplete, so the save call sees the view model's state, not the
                // copy.
                Text("Save Profile")
            }
        }
    }
}
