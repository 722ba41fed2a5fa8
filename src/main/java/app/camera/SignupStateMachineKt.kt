/*
 * Works out which signup step to show and renders it. SignupWizard picks a starting navigation
 * event from the profile already held in the view model and keeps it as Compose state. It passes
 * that event, plus a setter that logs each change, to RenderUI. RenderUI reads the event's state,
 * builds the title and paged options for the matching step, and opens the modal sheet for the two
 * "additional" steps. It then hands everything to VerificationBottomSheet, which reports the next
 * event back through onStateChange, so the wizard recomposes.
 */
package app.camera

import android.util.Log
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import net.fenratix.android.launch.verification.SignupCategory
import net.fenratix.android.launch.verification.SectionType
import net.fenratix.android.launch.verification.SignupNavigationEvent
import net.fenratix.android.launch.verification.SignupStateEvent
import net.fenratix.android.launch.verification.SignupViewModel
import net.fenratix.android.launch.verification.TempSignupUser
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.flowOf

@Composable
fun RenderUI(
    viewModel: SignupViewModel,
    currentState: SignupNavigationEvent,
    cameraAction: (() -> CameraButtonRequestResult),
    onSignupProfileComplete: (TempSignupUser) -> Unit,
    onStateChange: (SignupNavigationEvent) -> Unit
) {
    // Fallback category with an empty paged list, kept only when no branch of the `when` below
    // matches.
    var categoryData = SignupCategory(SectionType.UNKNOWN, "Error: No category selected.", flowOf(PagingData.from(emptyList<OptionData>())).collectAsLazyPagingItems())
    val tempSignupUser: State<TempSignupUser> = viewModel.profileData.collectAsState()
    // The sheet starts hidden. The confirm callback logs every value change and accepts it.
    // skipHalfExpanded makes show() go straight to fully expanded.
    val sheetState = ModalBottomSheetValue.Hidden
    val sheetScaffoldState = rememberModalBottomSheetState(
        initialValue = sheetState,
        confirmValueChange = {
            Log.d("StateModalBottomSheet", "confirmStateChange: $it")
            true
        }, skipHalfExpanded = true
    )
    val scrollState = rememberScrollState()

    val scope = rememberCoroutineScope()

    // The comparison is exact and case-sensitive, so only these two profession strings get the
    // study wording; "Student" would get the work wording.
    val mainInstitutionLabel = if (tempSignupUser.value.profession != "Medical or dental student" && tempSignupUser.value.profession != "student") "My main place of work is... *" else "My main place of study is... *"
    val secondaryInstitutionLabel = if (tempSignupUser.value.profession != "Medical or dental student" && tempSignupUser.value.profession != "student") "I also work at... *" else "I also study at... *"

    // Fixed three-item list for the student-type step, passed to the sheet separately from
    // categoryData.
    val studentTypes = SignupCategory(
        SectionType.STUDENT_TYPE_UNKNOWN,
        "More specifically, I am a\u2026 *",
        flowOf(
                PagingData.from(
                    listOf(
                        OptionData(title = "Clinical student"),
                        OptionData(title = "Pre-clinical student"),
                        OptionData(title = "Dental student")
                    )
                )
        ).collectAsLazyPagingItems()
    )
    val stateEvent: SignupStateEvent = currentState.state.event
    // Checks run in order and the first match wins. The specialty and institution steps reuse one
    // paging source each, and only the title and section type differ.
    when {
        stateEvent.isProfessionChoiceStarted() -> {
            categoryData = SignupCategory(SectionType.ROLE, "My role is... *", viewModel.getRolePagingData().collectAsLazyPagingItems())
        }
        stateEvent.isSpecialtyChoiceStarted() -> {
            categoryData = SignupCategory(SectionType.SPECIALTY, "My main specialty is... *", viewModel.getSpecialtyPagingData().collectAsLazyPagingItems())
        }
        stateEvent.isAdditionalSpecialtiesStarted() -> {
            categoryData = SignupCategory(SectionType.ADDITIONAL_SPECIALTY, "I am also interested in... *", viewModel.getSpecialtyPagingData().collectAsLazyPagingItems())
            // Only the two "additional" steps call ShowBottomSheet, so only they open the sheet
            // without user action.
            ShowBottomSheet(scope, sheetScaffoldState)
        }
        stateEvent.isInstitutionChoiceStarted() -> {
            categoryData = SignupCategory(SectionType.INSTITUTION, mainInstitutionLabel, viewModel.getInstitutionPagingData().collectAsLazyPagingItems())
        }
        stateEvent.isAdditionalInstitutionsStarted() -> {
            categoryData = SignupCategory(SectionType.ADDITIONAL_INSTITUTION, secondaryInstitutionLabel, viewModel.getInstitutionPagingData().collectAsLazyPagingItems())
            ShowBottomSheet(scope, sheetScaffoldState)
        }
        else -> {

        }
    }
    VerificationBottomSheet(
        categoryData,
        viewModel,
        tempSignupUser.value,
        onStateChange,
        scope,
        sheetScaffoldState,
        scrollState,
        currentState,
        studentTypes,
        mainInstitutionLabel,
        secondaryInstitutionLabel,
        onSignupProfileComplete
    )

}

// Expands the sheet shortly after the step enters composition.
@Composable
private fun ShowBottomSheet(
    scope: CoroutineScope,
    sheetScaffoldState: ModalBottomSheetState
) {
    // The key is constant, so the effect runs once each time a step branch brings ShowBottomSheet
    // into composition, not on every recomposition.
    LaunchedEffect(key1 = "") {
        // The coroutine runs in RenderUI's remembered scope rather than the effect's own. The 600
        // ms delay and show() therefore still complete if the step changes first, as long as
        // RenderUI stays composed.
        scope.launch {
            delay(600L)
            sheetScaffoldState.show()
        }
    }
}

@Composable
fun SignupWizard(
    viewModel: SignupViewModel,
    cameraAction: () -> CameraButtonRequestResult,
    onSignupProfileComplete: (TempSignupUser) -> Unit
) {
    // Reads the current profile once without subscribing, so profile updates do not recompose
    // SignupWizard.
    val user = viewModel.profileData.value
    // `contains("student")` is case-sensitive. The studentType checks match exact strings, and
    // "Clinical Student" differs in case from the "Clinical student" option offered in RenderUI.
    val isStudent = user.profession.contains("student") || user.isStudent || user.studentType.contentEquals("Dental student") || user.studentType.contentEquals("Pre-clinical student") || user.studentType.contentEquals("Clinical Student")
    // Resume the wizard at the step matching what the user has already filled in.
    val initialState: SignupNavigationEvent =
        if (user.additionalSpecialties.isNotEmpty() && !user.profession.isNullOrBlank())
        {
            // Order decides ties: a student with a profession and additional specialties resumes
            // here, before any student branch is tried.
            SignupNavigationEvent.NewSignupSpecialitySelectedNotStudent
        }
        else if (isStudent && user.additionalInstitutions.isNotEmpty())
        {
            SignupNavigationEvent.NewSignupInstitutionSelectedStudent
        }
        else if (isStudent && (!user.roleTitle.isNullOrBlank() || !user.studentType.isBlank()))
        {
            SignupNavigationEvent.NewSignupStudentTypeSelectedStudent
        }
        else if (!user.roleTitle.isNullOrBlank())
        {
            SignupNavigationEvent.NewSignupRoleSelectedNotStudent
        }
        else if (user.additionalInstitutions.isNotEmpty() && !user.profession.isNullOrBlank())
        {
            SignupNavigationEvent.NewSignupInstitutionSelectedNoAdditionalSpecialtiesNotStudent
        }
        else if (isStudent)
        {
            SignupNavigationEvent.NewSignupProfessionSelectedStudent
        }
        else if (!user.profession.isNullOrBlank())
        {
            SignupNavigationEvent.NewSignupProfessionSelectedNotStudent
        }
        else if (!user.firstName.isNullOrBlank() || !user.lastName.isNullOrBlank())
        {
            // Profession is already null or blank by this point, so this reduces to a lastName
            // check. First name "A" with a blank last name resumes at NewSignupBegin, and any
            // non-blank last name gives NewSignupNameEntered.
            if (!user.lastName.isNullOrBlank() && user.profession.isNullOrBlank())
                SignupNavigationEvent.NewSignupNameEntered
            else
                SignupNavigationEvent.NewSignupBegin
        }
        else
        {
            SignupNavigationEvent.NewSignupBegin
        }

    // remember keeps the event chosen on first composition, and later profile changes do not
    // re-pick the starting step.
    var currentState by remember { mutableStateOf(initialState) }
    // Logs the old and new state class names before assigning, so each log line shows the
    // transition.
    val logStateChange = { newState: SignupNavigationEvent ->
        viewModel.log("SignupWizard", "State_change: ${currentState.state.javaClass.simpleName} -> ${newState.state.javaClass.simpleName}")
        currentState = newState
    }
    // Writing currentState through onStateChange recomposes this call with the new step.
    RenderUI(
        viewModel = viewModel,
        currentState = currentState,
        cameraAction = cameraAction,
        onSignupProfileComplete = onSignupProfileComplete,
        onStateChange = logStateChange
    )
}
