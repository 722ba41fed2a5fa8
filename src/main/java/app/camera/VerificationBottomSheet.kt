/*
 * Builds the signup flow's modal bottom sheet in Compose: a search field and a list of options for
 * the current signup category, laid over the profile form drawn by NewProfileLayout. Picking an
 * option runs processBottomSheetSelection, which stores the choice in the SignupViewModel. It then
 * passes a SignupNavigationEvent to onStateChange, chosen from the section type, the user's
 * profession, institution and additional specialties. After that the sheet is hidden on the
 * caller's coroutine scope and the search term is cleared. dismissBottomSheet refreshes the
 * category's option list when the category changes or the search text is edited.
 */
package app.camera

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose.FenraTixTextField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.fenratix.android.launch.verification.SectionType
import net.fenratix.android.launch.verification.SignupCategory
import net.fenratix.android.launch.verification.SignupNavigationEvent
import net.fenratix.android.launch.verification.SignupViewModel
import net.fenratix.android.launch.verification.TempSignupUser
import net.fenratix.android.utils.Logger

/**
 * Shows one option as a list row; the ModalBottomSheetState and CoroutineScope are passed in so
 * the click can close the sheet that holds this row.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SignupBottomSheetItem(
    option: OptionData,
    category: SignupCategory,
    viewModel: SignupViewModel,
    user: TempSignupUser,
    onStateChange: (SignupNavigationEvent) -> Unit,
    scope: CoroutineScope,
    state: ModalBottomSheetState
) {
    ListItem(
        text = {
            Row {
                // A single space in body2 style, drawn in a row above the option item.
                Text(
                    " ",
                    Modifier,
                    style = MaterialTheme.typography.body2
                )
            }
            SignupMultipleOptionItem(option) { selection: OptionData ->
                Logger.log("bottomSheetClickHandler: " + option)
                // The selection is applied before the sheet is hidden; if it throws, as it does
                // for section types without a sheet, the hide and the search reset below are not
                // reached.
                processBottomSheetSelection(category, viewModel, selection, user, onStateChange)
                // hide() is a suspend call that waits while the sheet animates, so it runs in the
                // caller's scope; the line after it runs without waiting for the sheet to close.
                scope.launch {
                    state.hide()
                }
                // Clearing the term here means the text field reads an empty term from the view
                // model on the next recomposition.
                viewModel.setSearchTerm("")
            }
        }
    )
}

/**
 * The caller owns the sheet state, scroll state and scope; the current category decides the field
 * title and the rows shown, and the rest is forwarded to NewProfileLayout.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun VerificationBottomSheet(
    currentSignupCategory: SignupCategory,
    viewModel: SignupViewModel,
    user: TempSignupUser,
    onStateChange: (SignupNavigationEvent) -> Unit,
    scope: CoroutineScope,
    state: ModalBottomSheetState,
    scrollState: ScrollState,
    currentState: SignupNavigationEvent,
    studentTypeOption: SignupCategory,
    institutionsSelectorHint: String,
    additionalInstitutionsSelectorHint: String,
    onSignupProfileComplete: (TempSignupUser) -> Unit
) {
    ModalBottomSheetLayout(
        sheetContent = {
            LaunchedEffect(currentSignupCategory) {
                // Keyed on the category, so the option list is refreshed when the sheet content
                // first composes and again each time a different category is passed;
                // recompositions with the same category do not rerun it.
                dismissBottomSheet(currentSignupCategory, viewModel)
            }
            Box(Modifier.padding(8.dp, 0.dp)) {
                FenraTixTextField.textField(
                    currentSignupCategory.title,
                    viewModel.getSearchTerm(),
                    {
                        viewModel.setSearchTerm(it)
                        // Each keystroke stores the term first and then triggers a refresh of the
                        // category's options, so the list is reloaded after every edit.
                        dismissBottomSheet(currentSignupCategory, viewModel)
                    },
                    VerificationComposables.searchIconLambda,
                    true
                )
            }
            LazyColumn {
                item {
                    // The progress indicator takes the first row, ahead of all options.
                    ProgressIndicator(viewModel)
                }
                items(currentSignupCategory.options.itemCount) { index ->
                    val option = currentSignupCategory.options[index]
                    // A null entry draws no row, but the Divider below is still drawn for its
                    // index, so three indices with one null give two rows and three dividers.
                    if (option != null) {
                        SignupBottomSheetItem(
                            option,
                            currentSignupCategory,
                            viewModel,
                            user,
                            onStateChange,
                            scope,
                            state
                        )
                    }
                    Divider()
                }
            }
        },
        sheetState = state
    ) {
        // The main screen behind the sheet receives the same sheet state and scope as the sheet
        // content.
        NewProfileLayout(
            viewModel,
            scrollState,
            user,
            currentState,
            onStateChange,
            studentTypeOption,
            scope,
            state,
            institutionsSelectorHint,
            additionalInstitutionsSelectorHint,
            onSignupProfileComplete
        )
    }
}

// Applies the picked option to the section being edited and reports the next signup step.
private fun processBottomSheetSelection(
    category: SignupCategory,
    viewModel: SignupViewModel,
    option: OptionData,
    user: TempSignupUser,
    onStateChange: (SignupNavigationEvent) -> Unit
) {
    when (category.type) {
        SectionType.INSTITUTION -> {
            viewModel.setInstitution(option)
            viewModel.safePartialUserInfo()
            // Profession is compared with two exact, case-sensitive strings: "student" matches,
            // but "Student" falls through to the non-student events, which then split on whether
            // any additional specialties were chosen.
            if (user.profession == "Medical or dental student" || user.profession == "student") {
                onStateChange.invoke(SignupNavigationEvent.NewSignupInstitutionSelectedStudent)
            } else if (user.additionalSpecialties.isEmpty()) {
                onStateChange.invoke(SignupNavigationEvent.NewSignupInstitutionSelectedNoAdditionalSpecialtiesNotStudent)
            } else {
                onStateChange.invoke(SignupNavigationEvent.NewSignupInstitutionSelectedWithAdditionalSpecialtiesNotStudent)
            }
        }

        SectionType.ADDITIONAL_INSTITUTION -> {
            viewModel.addAdditionalInstitution(option)
            // The outcome depends only on the profession: both branches of the specialties check
            // send the student event for a student and the not-student event otherwise.
            if (user.additionalSpecialties.isEmpty()) {
                if (user.profession == "Medical or dental student" || user.profession == "student") {
                    onStateChange.invoke(SignupNavigationEvent.NewSignupAdditionalInstitutionSelectedStudent)
                } else {
                    onStateChange.invoke(SignupNavigationEvent.NewSignupAdditionalInstitutionSelectedNotStudent)
                }
            } else if (user.profession == "Medical or dental student" || user.profession == "student") {
                onStateChange.invoke(SignupNavigationEvent.NewSignupAdditionalInstitutionSelectedStudent)
            } else {
                onStateChange.invoke(SignupNavigationEvent.NewSignupAdditionalInstitutionSelectedNotStudent)
            }
        }

        SectionType.ROLE -> {
            // The non-null assertion throws a NullPointerException if the option has no id, before
            // anything is saved or reported.
            viewModel.setRole(option.title, option.id!!)
            viewModel.safePartialUserInfo()
            onStateChange.invoke(SignupNavigationEvent.NewSignupRoleSelectedNotStudent)
        }

        SectionType.SPECIALTY -> {
            viewModel.setSpecialty(option)
            viewModel.safePartialUserInfo()
            onStateChange.invoke(SignupNavigationEvent.NewSignupSpecialitySelectedNotStudent)
        }

        SectionType.ADDITIONAL_SPECIALTY -> {
            viewModel.addAdditionalSpecialty(option)
            viewModel.safePartialUserInfo()
            // When the user's institution title has length 0, the flow is sent the event used
            // after an institution pick with additional specialties; otherwise it gets the
            // additional-specialty event.
            if (user.institution.title.length == 0) {
                onStateChange.invoke(SignupNavigationEvent.NewSignupInstitutionSelectedWithAdditionalSpecialtiesNotStudent)
            } else {
                onStateChange.invoke(SignupNavigationEvent.NewSignupAdditionalSpecialtySelectedNotStudent)
            }
        }

        SectionType.PROFESSION -> {
            viewModel.setProfession(option.title)
            // The profession is stored before the exception, so the view model already holds the
            // new value when the throw reaches the click handler.
            throw Exception("Profession bottom sheet should not be shown")
        }

        // The remaining section types have no sheet; a choice made under one of them throws
        // without touching the view model.
        SectionType.COMPLETE -> throw Exception("Complete bottom sheet should not be shown")
        SectionType.CLINICAL_STUDENT -> throw Exception("Clinical student bottom sheet should not be shown")
        SectionType.PRE_CLINICAL_STUDENT -> throw Exception("Pre clinical student bottom sheet should not be shown")
        SectionType.DENTAL_STUDENT -> throw Exception("Dental student bottom sheet should not be shown")
        SectionType.NOT_STUDENT -> throw Exception("Not student bottom sheet should not be shown")
        SectionType.STUDENT_TYPE_UNKNOWN -> throw Exception("Student type unknown bottom sheet should not be shown")
        SectionType.UNKNOWN -> throw Exception("Unknown bottom sheet should not be shown")
    }
}

/**
 * Despite its name, it hides nothing: it only calls refresh() on the option list for the five
 * section types with searchable options and does nothing for the other types.
 */
private fun dismissBottomSheet(
    category: SignupCategory,
    viewModel: SignupViewModel
) {
    when (category.type) {
        SectionType.INSTITUTION, SectionType.ADDITIONAL_INSTITUTION -> category.options.refresh()
        SectionType.ROLE -> category.options.refresh()
        SectionType.SPECIALTY -> category.options.refresh()
        SectionType.ADDITIONAL_SPECIALTY -> category.options.refresh()
        SectionType.PROFESSION -> {}
        SectionType.COMPLETE -> {}
        SectionType.CLINICAL_STUDENT -> {}
        SectionType.PRE_CLINICAL_STUDENT -> {}
        SectionType.DENTAL_STUDENT -> {}
        SectionType.NOT_STUDENT -> {}
        SectionType.STUDENT_TYPE_UNKNOWN -> {}
        SectionType.UNKNOWN -> {}
    }
}
