/*
 * Shared editor for one case. Every field writes straight into the Case held in the view model's
 * state. Subclasses supply the views and the lifecycle scope, and call bindCase or loadState to
 * fill the state. They call refreshData to merge pending files and load the user. The controller
 * redraws through updateViews each time the state is published. The screen ends through
 * returnCase, which puts the case in the result intent and finishes; only submit saves an unsaved
 * case first.
 */
package p9

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.uber.autodispose.AutoDispose
import io.reactivex.CompletableSource
import net.fenratix.android.R
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.cases.CaseUploadReceiver
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.consent.ConsentActivity
import net.fenratix.android.global.FenraTixBaseActivity
import net.fenratix.android.media.MediaActivity
import net.fenratix.android.signup.SignupPreferences
import net.fenratix.android.specialties.SpecialtiesActivity
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.Logger
import net.fenratix.android.views.SpecialtiesView

/**
 * Base of the case editing screens: a title, a description, the specialties, the consent and the
 * media of one case, kept in a [CaseEditViewModel] whose state is [QuickCaseState].
 *
 * Sub-screens are opened with request codes 2 (consent), 4 (specialties), 8 (media) and 9 (viewing
 * the media); the subclass decides in onActivityResult what each result does.
 */
abstract class CaseEditBaseActivity : FenraTixBaseActivity() {

    /**
     * Ends with the signed-in session, for work that may outlive this screen.
     */
    var sessionScope: CompletableSource? = null

    /**
     * Lazy, so the controller is made on first use and only once for this activity instance.
     */
    private val controller by lazy { CaseEditController(this) }

    /**
     * Ends the screen's subscriptions; a subclass gives its lifecycle scope.
     */
    abstract fun requestScope(): CompletableSource

    /**
     * The view with this id in the editor's layout, or null when the layout has none.
     */
    abstract fun getCachedView(id: Int): View?

    /**
     * The state holds no case, so there is nothing to edit.
     */
    abstract fun onEmptyState()

    /**
     * A refresh found nothing to take over into the case.
     */
    abstract fun onNoAction()

    abstract fun onUserLoaded(user: User)

    /**
     * ViewModelProvider hands back the same instance for this activity on each call, so every
     * caller shares one state.
     */
    fun viewModel(): CaseEditViewModel = ViewModelProvider(this).get(CaseEditViewModel::class.java)

    fun caseEditController(): CaseEditController = controller

    /**
     * The case being edited; the state must hold one.
     */
    fun currentCase(): Case = viewModel().state().current().getCase()!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_edit)
        setupToolbar(findViewById<Toolbar>(R.id.tbCaseEdit))
        setupViews()
        // Runs after setupViews, so the optional views are already wired when a subclass hides
        // them.
        if (viewModel().state().current().isEditMode()) {
            hideOptionalViews()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val state = viewModel().state().current()
        // The files are copied into the state before it is parcelled, so loadState can put them
        // back if the restored case comes back without them.
        state.setCaseFiles(state.getCase()?.files)
        outState.putParcelable("STATE", state)
    }

    /**
     * Wires the fields and buttons of the editor to the case.
     */
    open fun setupViews() {
        (getCachedView(R.id.case_edit_title) as EditText?)?.addTextChangedListener(object : AfterTextChanged() {
            override fun afterTextChanged(s: Editable?) {
                // Written on every change; with no case in the state the text is dropped.
                viewModel().state().current().getCase()?.title = s?.toString()
            }
        })
        // descriptionView requires the layout to hold a TextInputLayout with an edit text;
        // otherwise it throws.
        descriptionView().addTextChangedListener(object : AfterTextChanged() {
            override fun afterTextChanged(s: Editable?) {
                viewModel().state().current().getCase()?.description = s?.toString()
            }
        })
        getCachedView(R.id.case_edit_specialties)?.setOnClickListener { openSpecialties() }
        // currentCase() throws if the state holds no case when this is tapped.
        getCachedView(R.id.case_edit_consent)?.setOnClickListener { startConsent(currentCase()) }
        getCachedView(R.id.case_edit_add_media)?.setOnClickListener {
            startActivityForResult(MediaActivity.createIntent(this, currentCase()), 8)
        }
        // Submit saves an unsaved case; back, through onBackPressed, returns the case without
        // saving it.
        submitButton().setOnClickListener { returnCase(currentCase(), true) }
    }

    /**
     * Hides the parts of the editor that an edit of an existing case does not need.
     */
    open fun hideOptionalViews() {
    }

    /**
     * Called when the case has no media: the media part of the editor is hidden.
     */
    open fun hideCaseLayout(currentCase: Case) {
        getCachedView(R.id.case_edit_case_layout)?.visibility = View.GONE
    }

    /**
     * Ends the screen with the case as its result. With saveIfUnsaved a case that is not on the
     * server yet is stored first, from where it is uploaded.
     */
    open fun returnCase(c: Case?, saveIfUnsaved: Boolean) {
        // Only a local case is saved; a case already on the server, or a null one, is returned as
        // it is.
        if (c != null && saveIfUnsaved && c.isLocalCase()) {
            saveCase(c)
        }
        val intent = Intent()
        // The same extra key carries the case to the consent screen in startConsent.
        intent.putExtra("net.fenratix.android.cases.CASE", c)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Stores the case on the device and starts its upload.
     */
    fun saveCase(c: Case) {
        // The uploading user's id is loaded into the case before either upload call receives it.
        c.loadUploadingUserId(this)
        CaseUploadReceiver.scheduleUpload(application, c, 0)
        CaseUploadReceiver.uploadImmediately(c)
    }

    fun descriptionView(): EditText =
        (getCachedView(R.id.case_edit_description_layout) as TextInputLayout).editText!!

    fun submitButton(): View = getCachedView(R.id.case_edit_submit)!!

    /**
     * Makes this case the one being edited.
     */
    fun bindCase(case: Case) {
        val state = viewModel().state().current()
        // The files are mirrored into the state as well, so onSaveInstanceState and loadState have
        // a copy.
        state.setCase(case)
        state.setCaseFiles(case.files)
        // Publishing is what makes the controller's subscription redraw the views.
        viewModel().state().publish()
    }

    /**
     * Takes the files that the state saved back into the case when the case lost them, then shows
     * the case.
     */
    fun loadState() {
        val state = viewModel().state().current()
        val case = state.getCase()
        val savedFiles = state.getCaseFiles()
        // Files are restored only when the case has none and the state saved at least one;
        // toMutableList gives the case its own list.
        if (case != null && !case.hasFiles() && !savedFiles.isNullOrEmpty()) {
            case.files = savedFiles.toMutableList()
        }
        updateViews()
    }

    /**
     * Adds the files handed over to the screen to the case, and loads the signed-in user.
     */
    fun refreshData() {
        val state = viewModel().state().current()
        // With no case, neither the files nor the user are handled.
        if (state.getCase() == null) {
            onEmptyState()
            return
        }
        val pendingFiles = state.getPendingFiles()
        if (pendingFiles.isNullOrEmpty()) {
            onNoAction()
        } else {
            // The pending files are cleared before they are added, so a later refreshData cannot
            // add them again; addFiles also skips files the case already has.
            state.setPendingFiles(null)
            caseEditController().addFiles(pendingFiles)
        }
        // The request ends with requestScope; on failure it is only logged and onUserLoaded is not
        // called.
        UserRepository.getCurrentUser(this)
            .`as`(AutoDispose.autoDisposable<User>(requestScope()))
            .subscribe({ user -> onUserLoaded(user) }, { error -> Logger.w("Unable to load the user", error) })
    }

    /**
     * Shows the author of the case.
     */
    fun bindProfile(user: User) {
        (getCachedView(R.id.case_edit_author) as TextView?)?.text = user.getDisplayName()
    }

    fun startConsent(case: Case) {
        val intent = Intent(this, ConsentActivity::class.java)
        intent.putExtra("net.fenratix.android.cases.CASE", case)
        startActivityForResult(intent, 2)
    }

    /**
     * Shows the case's title, description, specialties, consent and media.
     */
    fun updateViews() {
        val case = viewModel().state().current().getCase() ?: return
        val title = getCachedView(R.id.case_edit_title) as EditText?
        if (title != null && title.text.toString() != (case.title ?: "")) {
            title.setText(case.title)
        }
        val description = descriptionView()
        if (description.text.toString() != (case.description ?: "")) {
            description.setText(case.description)
        }
        // An empty list of names switches the label to the add-tags prompt.
        val names = SignupPreferences.getSpecialties(this, case.category).map { it.label }
        (getCachedView(R.id.case_edit_specialties) as SpecialtiesView?)?.setSpecialties(
            getString(if (names.isEmpty()) R.string.case_add_tags else R.string.case_tags), names
        )
        (getCachedView(R.id.case_edit_consent) as TextView?)?.text = case.consentStatus?.getLabel()
        // hideCaseLayout is open, so a subclass can do more than hide the layout when the case has
        // no files.
        if (case.hasFiles()) {
            getCachedView(R.id.case_edit_case_layout)?.visibility = View.VISIBLE
        } else {
            hideCaseLayout(case)
        }
        invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_view_images) {
            startActivityForResult(MediaActivity.createLoadIntent(this, currentCase(), 0), 9)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chosen specialties replace the case's specialties.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            val json = data?.getStringExtra("net.fenratix.android.KEY_JSON")
            // Gson returns null for a missing extra, which leaves the category unchanged; the case
            // is changed in place.
            val specialties: List<Specialty>? = BaseRepository.getGson2().fromJson(json, SPECIALTY_LIST_TYPE)
            if (specialties != null) {
                currentCase().category = Specialty.collectIds(specialties)
            }
        }
    }

    override fun onBackPressed() {
        // Back returns whatever the state holds, a null case included, and never saves it.
        returnCase(viewModel().state().current().getCase(), false)
    }

    private fun openSpecialties() {
        // The current choices are sent as JSON in the same Gson form that onActivityResult reads
        // back under request code 4.
        val json = BaseRepository.getGson2().toJson(SignupPreferences.getSpecialtyChoices(this, currentCase().category, true))
        startActivityForResult(SpecialtiesActivity.createIntent(this, json, SpecialtiesActivity.AnalyticsContext.EDIT_CASE), 4)
    }

    /**
     * Redraws the editor whenever its state is published, and adds files to the case.
     */
    class CaseEditController(private val activity: CaseEditBaseActivity) {

        /**
         * Null until bind runs; addFiles then falls back to the activity's view model.
         */
        private var viewModel: CaseEditViewModel? = null

        /**
         * The state's current value is drawn by the screen itself once its views exist, so only
         * later changes are drawn from here.
         */
        fun bind(viewModel: CaseEditViewModel, scope: CompletableSource) {
            this.viewModel = viewModel
            // Each publish after bind calls updateViews until scope completes.
            viewModel.state().changes()
                .skip(1)
                .`as`(AutoDispose.autoDisposable<QuickCaseState>(scope))
                .subscribe { activity.updateViews() }
        }

        fun addFiles(files: List<CaseFile>) {
            val state = (viewModel ?: activity.viewModel()).state()
            val case = state.current().getCase() ?: return
            for (file in files) {
                // contains relies on CaseFile equality to skip duplicates. E.g. a case holding [a]
                // given [a, b] gains only b. A case with no list gets an empty one before its
                // first file is added.
                if (case.files?.contains(file) != true) {
                    if (case.files == null) {
                        case.files = ArrayList()
                    }
                    case.addFile(file)
                }
            }
            state.current().setCaseFiles(case.files)
            // The files are mirrored into the state and then published, so the bound subscription
            // redraws the editor.
            state.publish()
        }
    }

    /**
     * Gives empty bodies for the two other TextWatcher callbacks, so the anonymous watchers
     * implement only afterTextChanged.
     */
    private abstract class AfterTextChanged : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    companion object {
        /**
         * A TypeToken subclass keeps the List<Specialty> type argument that erasure would
         * otherwise hide from Gson.
         */
        private val SPECIALTY_LIST_TYPE = object : com.google.gson.reflect.TypeToken<List<Specialty>>() {}.type
    }
}
