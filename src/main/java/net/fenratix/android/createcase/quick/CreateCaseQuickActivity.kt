/*
 * Sets up a quick case editor on top of CaseEditBaseActivity, keeping the case being edited in the
 * view model's QuickCaseState. onCreate fills that state from the saved bundle, or from intent
 * extras plus default specialties, and binds the controller before the base onCreate runs.
 * Finishing goes through returnCase, which either saves a non-local case or hands it back to the
 * caller. onActivityResult merges a returned case and files, then acts on the request code. View
 * lookups are memoized in viewCache.
 */
package net.fenratix.android.createcase.quick

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import net.fenratix.android.R
import net.fenratix.android.analytics.api.Analytics
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.consent.ConsentStatus
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.App
import net.fenratix.android.views.SpecialtiesView
import net.fenratix.android.views.input.FenratixTextInputLayout
import p9.CaseEditBaseActivity
import p9.CaseEditViewModel
import p9.QuickCaseState

class CreateCaseQuickActivity : CaseEditBaseActivity() {

    private fun bindViewModel(vm: CaseEditViewModel) {
        val app = application as App
        // Sets sessionScope from the application's scopes, then binds the edit controller to the
        // view model for this activity's lifecycle request scope.
        sessionScope = app.scopes().sessionScope()

        caseEditController().bind(vm, requestScope())
    }

    override fun requestScope() = AndroidLifecycleScopeProvider.from(this).requestScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stays an empty Case when a bundle exists but holds no STATE entry, so recreation without
        // saved state starts from a blank case.
        var caseToSave: Case? = Case()
        if (savedInstanceState != null) {
            val restoredState = savedInstanceState.getParcelable<QuickCaseState>("STATE")
            if (restoredState != null) {
                // Restoring copies both the saved case and the saved case files into the live
                // state.
                val localState = viewModel().state().current() as QuickCaseState
                caseToSave = restoredState.getCase()
                localState.setCaseFiles(restoredState.getCaseFiles())
            }
        } else {
            val caseFiles =
                intent.getParcelableArrayListExtra<CaseFile>("net.fenratix.android.cases.CASE_FILES")
            caseToSave = intent.getParcelableExtra("net.fenratix.android.cases.CASE")
            // The launching intent must carry the CASE extra, as createIntent does, or the !!
            // throws here; quick cases are marked as not needing consent.
            caseToSave!!.consentStatus = ConsentStatus.NOT_NEEDED
            val localState = viewModel().state().current() as QuickCaseState

            // Keep the passed case files in the state.
            localState.setPendingFiles(caseFiles)

            // Assign the user's own specialties as defaults.
            val user = UserRepository.getCachedUser(this)
            val specialties = user.loadSpecialties(this)
            // Each of the cached user's specialties is activated together with its direct children
            // before being added to the case.
            for (specialty in specialties) {
                specialty.setActive(true)
                for (child in specialty.getChildren()) {
                    child.setActive(true)
                }
                caseToSave.addSpecialty(specialty)
            }

            // If the case still has no specialties, fall back to Medicine.
            val specialtyCodes = caseToSave.category ?: listOf()
            if (specialtyCodes.isEmpty()) {
                val medicineSpecialty = Specialty()
                medicineSpecialty.id = "medicine.general_internal_medicine"
                medicineSpecialty.setLabel("Medicine")
                medicineSpecialty.setActive(true)
                for (child in medicineSpecialty.getChildren()) {
                    child.setActive(true)
                }
                caseToSave.addSpecialty(medicineSpecialty);
            }
        }

        // The case and edit mode are put in the state and the controller is bound before
        // super.onCreate, so they are in place when the base class starts.
        val localState = viewModel().state().current() as QuickCaseState
        localState.setCase(caseToSave)
        localState.setEditMode(true)
        bindViewModel(viewModel())
        super.onCreate(savedInstanceState)

        Analytics.logScreenView(this, "Edit case - quick details")
        Analytics.setCurrentScreen(this, "Edit case - quick details")

        descriptionView().requestFocus()
        updateViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_create_case, menu)
        // Delete is always hidden, and the image viewer is hidden when the case's file list is
        // null or empty.
        menu.findItem(R.id.action_delete).setVisible(false)

        // Nothing to view without attached files.
        val files = currentCase().files ?: listOf()
        if (files.isEmpty()) {
            menu.findItem(R.id.action_view_images).setVisible(false)
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        // State is reloaded and data refreshed on every resume, including when returning from
        // other screens.
        loadState()
        refreshData()
    }

    override fun hideOptionalViews() {
        (getCachedView(R.id.case_edit_title_head) as TextView).visibility = View.GONE
        (getCachedView(R.id.case_edit_help_button) as ImageButton).visibility = View.GONE
        (getCachedView(R.id.case_edit_specialties) as SpecialtiesView).visibility = View.GONE
        getCachedView(R.id.divider_top)!!.visibility = View.GONE
    }

    override fun returnCase(c: Case?, saveIfUnsaved: Boolean) {
        // A non-local case is saved and the activity closes without setting a result. A null or
        // local case is returned to the caller under the CASE key with result code 2.
        if (c != null && !c.isLocalCase()) {
            saveCase(c)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("net.fenratix.android.cases.CASE", c)
            setResult(2, intent)
            finish()
        }
    }

    override fun hideCaseLayout(currentCase: Case) {
        // The case layout is hidden whatever case is passed in.
        val caseLayout = getCachedView(R.id.case_edit_case_layout) as RelativeLayout
        caseLayout.visibility = View.GONE
    }

    override fun setupViews() {
        super.setupViews()

        // Quick mode hides the submit button and the pager title strip, and uses the quick
        // description hint. The !! throws if the layout has no pager strip.
        submitButton().visibility = View.GONE

        // Use the quick description hint
        val descriptionLayout: TextInputLayout? =
            getCachedView(R.id.case_edit_description_layout) as FenratixTextInputLayout?
        if (descriptionLayout != null) {
            descriptionLayout.hint = getString(R.string.case_quick_description)
        }

        val casePagerLayout = getCachedView(R.id.case_edit_case_pager_title_strip)
        casePagerLayout!!.visibility = View.GONE
    }

    override fun onEmptyState() {
    }

    override fun onNoAction() {
    }

    override fun onUserLoaded(user: User) {
        bindProfile(user)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever the request code, a returned case replaces the bound case, and any returned
        // files are added through the controller.
        if (data?.getParcelableExtra<Case>("net.fenratix.android.cases.CASE") != null) {

            // Take over the returned case and any returned case files.
            val localCase = data.getParcelableExtra<Case>("net.fenratix.android.cases.CASE")
            bindCase(localCase!!)
            if (data.getParcelableArrayListExtra<CaseFile>("net.fenratix.android.cases.CASE_FILES") != null) {
                caseEditController().addFiles(
                    data.getParcelableArrayListExtra<CaseFile>(
                        "net.fenratix.android.cases.CASE_FILES"
                    )!!
                )
            }

        }
        // Request code 2 copies the returned consent status, 8 starts consent after a successful
        // result when the case lacks consent, and 4 and 9 do nothing. Any other code, such as 5,
        // finishes the activity.
        when (requestCode) {
            2 ->
                if (data?.getSerializableExtra("consentStatus") != null) {
                    // valueOf throws IllegalArgumentException if the returned text does not match
                    // a ConsentStatus constant name.
                    currentCase().consentStatus = ConsentStatus.valueOf(data.getSerializableExtra("consentStatus").toString())
                }

            8 ->
                if (resultCode == RESULT_OK && !currentCase().hasConsent()) {
                    startConsent(currentCase())
                }

            4,
            9 -> {}
            else -> finish()
        }

        updateViews()
    }

    companion object {
        /**
         * Opens the quick editor with the case under the CASE key, where onCreate reads it.
         */
        @JvmStatic
        fun createIntent(context: Context, case: Case): Intent {
            val intent = Intent(context, CreateCaseQuickActivity::class.java)
            intent.putExtra("net.fenratix.android.cases.CASE", case)
            return intent
        }
    }
    /**
     * Only views that were found are stored, so an id missing from the layout is searched again on
     * every call.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Returns the memoized view for the id, or looks it up with findViewById and stores it when
     * found.
     */
    override fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
