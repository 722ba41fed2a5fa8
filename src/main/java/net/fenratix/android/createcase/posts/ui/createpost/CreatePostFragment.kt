/*
 * Drives the screen for writing or editing a post (title, description, media pager, poll, consent,
 * specialties, visibility and accreditation) as a view layer over an activity-scoped
 * CreatePostViewModel. onViewCreated injects dependencies, subscribes to the view model's LiveData
 * and asks it to load state. It then wires click handlers and two Compose text fields that write
 * every keystroke back to the view model. Edit states come back through publishStatus into
 * handleState, which redraws the form from a PostEditStrategy's editState flags or reacts to
 * upload and delete outcomes. Publishing runs from onPublishClick to validation or
 * confirmAndPublish, and a successful publish ends in onPostPublished. Results from consent, media
 * and specialty screens return through onActivityResult, which first restores the case and files
 * into the view model and then branches on the request code.
 */
package net.fenratix.android.createcase.posts.ui.createpost

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.BaseFragment
import com.google.accompanist.themeadapter.material.MdcTheme
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.google.gson.reflect.TypeToken
import dialogs.UnverifiedPostPendingDialog
import extras.NavigationExtras
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.UploadState
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.ApiClient
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.responses.SeniorityGroup
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.consent.ConsentActivity
import net.fenratix.android.consent.ConsentStatus
import net.fenratix.android.core.util.hide
import net.fenratix.android.core.util.onClick
import net.fenratix.android.core.util.show
import net.fenratix.android.createcase.view.EditablePollView
import net.fenratix.android.feed.models.DefaultPost
import net.fenratix.android.media.CaseMediaActivity
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.signup.SeniorityGroups
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.App
import net.fenratix.android.utils.DebugLog
import net.fenratix.android.utils.MessageDialogs
import net.fenratix.android.utils.PollDurationHelper
import net.fenratix.android.utils.PollEditorBinder
import net.fenratix.android.utils.PostType
import net.fenratix.android.utils.getPostType
import net.fenratix.android.utils.SpecialtyCache
import net.fenratix.android.utils.loadImage
import com.viewpagerindicator.CirclePageIndicator
import net.fenratix.android.views.SpecialtiesView
import net.fenratix.android.views.input.SimpleTextField
import app.casevalidation.ValidationError
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Every view is looked up with requireView() at the point of use rather than cached. These helpers
 * must therefore run only while the fragment's view exists, because requireView throws
 * IllegalStateException once there is no view.
 */
class CreatePostFragment : BaseFragment() {
    /**
     * Compose state that the title field reads inside its content. Any non-empty value shows a red
     * line below the field, so assigning it in showValidationErrors redraws that field with the
     * message.
     */
    internal var titleError by mutableStateOf("")
    /**
     * Compose state read by the description field the same way; a non-empty value shows the red
     * error line under the description.
     */
    internal var descriptionError by mutableStateOf("")
    /**
     * Label of the description field. updateDescriptionHint swaps it for the quick-post string,
     * and because it is Compose state the label changes without rebuilding the field.
     */
    private var descriptionHint by mutableStateOf("Description (optional)")
    /**
     * Set to true by onPostPublished on the branches that hand a result back to the activity or
     * simply finish it.
     */
    private var resultSent = false
    /**
     * Scoped to the host activity, so every fragment of that activity that obtains
     * CreatePostViewModel this way shares this instance and edits the same case.
     */
    internal val viewModel: CreatePostViewModel by activityViewModels()

    /**
     * Filled by injectDependencies during onViewCreated; being lateinit, reading it earlier
     * throws. It handles poll binding, poll duration changes and the error dialogs.
     */
    @Inject
    lateinit var helper: PollEditorBinder

    /**
     * Supplies the poll duration presets and their labels as a pair, presets first and labels
     * second.
     */
    @Inject
    lateinit var appResources: SpecialtyCache
    /**
     * Forces one extra layout and redraw of the scroll view after it first has a non-zero height.
     * While the height is still zero the listener stays registered and checks again on the next
     * global layout pass. Once it acts, it removes itself, so it runs at most once per
     * registration.
     */
    private inner class ScrollLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val scrollView = requireView().findViewById<NestedScrollView>(R.id.svCreateCase)
            scrollView?.let {
                if (scrollView.height > 0) {
                    scrollView.invalidate()
                    scrollView.requestLayout()
                    scrollView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        }
    }

    /**
     * Copies each caption edit into the case file on the pager's current page. This lets the
     * single caption box always edit whichever media item is visible.
     */
    private inner class CaptionTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val caseFilePager = requireView().findViewById<ViewPager>(R.id.createPostToolbarPictures)
            viewModel.setCaseFileTitle(s.toString(), caseFilePager.currentItem)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * Builds one centre-cropped ImageView per case file. Each view is its own page key:
     * instantiateItem returns the view and isViewFromObject compares by identity, so destroyItem
     * can cast the key straight back to a View to remove it.
     */
    private inner class ImagePagerAdapter(caseFiles: List<CaseFile>) : PagerAdapter() {
        private val files: List<CaseFile> = caseFiles

        override fun getCount(): Int {
            return files.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(context)
            val file = files[position]
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            // Tapping any page hands control to the view model's media handler, which receives
            // this fragment.
            view.onClick { viewModel.onMediaClick(this@CreatePostFragment) }
            // Stores the page index on the view under the position tag so it can be read back from
            // the view later.
            view.setTag(R.id.position, position)
            // Locally edited files load through their own sizer-aware loader with a bitmap
            // callback bound to this view. Every other file is fetched from its feed-sized image
            // URL.
            if (file is MutableCaseFile) {
                file.loadImageWithSizer(
                    context,
                    BitmapLoadCallback(view),
                    ImageUrlSizer.FEED_IMAGE
                )
            } else {
                val uri = Uri.parse(
                    file.getImageUrl(ImageUrlSizer.FEED_IMAGE)
                ).toString()
                view.loadImage(uri)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    /**
     * Registered on the circle indicator, which forwards page changes. On each selection it loads
     * the selected file's title into the caption box and records the index under the pager's
     * position tag.
     */
    private inner class PagePositionListener(caseFiles: List<CaseFile>) : ViewPager.OnPageChangeListener {
        private val files: List<CaseFile> = caseFiles

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            val file = files[position]
            val pager = requireView().findViewById<ViewPager>(R.id.createPostToolbarPictures)
            val caseCaption = requireView().findViewById<TextInputEditText>(R.id.etCreateCaseImageCaption)
            caseCaption?.setText(file.getTitle())
            pager?.setTag(R.id.position, position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * The poll group shows only when the fragment is attached to a context and the strategy asks
     * for it; otherwise GONE removes it from layout.
     */
    private fun updatePollVisibility(state: PostEditStrategy) {
        val clGroupPollsCreate = requireView().findViewById<Group>(R.id.clGroupPollsCreate)
        clGroupPollsCreate.visibility =
                if (context != null && state.editState.showPollGroup()) View.VISIBLE else View.GONE
    }

    /**
     * Sets up the duration spinner from the preset pair. Nothing happens when the view model has
     * no poll duration. Otherwise each pick goes through helper.setPollDuration with the view
     * model and the poll view.
     */
    private fun showPollEditor() {
        val pollview = requireView().findViewById<EditablePollView>(R.id.editablePoll)
        val (presets, labels) = appResources.getPollDurationPresets(pollview.context)
        val poll = viewModel.getPollDuration()
        poll?.also {
            pollview.setupDurationSpinner(poll, labels.toMutableList(), presets.toMutableList()) { pollDuration: String ->
                helper.setPollDuration(viewModel, pollview, pollDuration)
            }
        }
    }

    /**
     * Shows or hides the Compose title field as the strategy's showTitle flag says.
     */
    private fun updateTitleLayout(state: PostEditStrategy) {
        val titleField = requireView().findViewById<ComposeView>(R.id.createCaseTitleLayout)
        viewModel.getTitle()
        if (state.editState.showTitle()) {
            titleField.show()
        } else {
            titleField.hide()
        }
    }

    /**
     * Applies each poll-related editState flag to the poll view in a fixed order. The checks are
     * independent, so a strategy can combine them: for example, reset the answer rows, fill
     * question and answers from the view model, then lock editing.
     */
    private fun updatePollViews(state: PostEditStrategy) {
        val pollview = requireView().findViewById<EditablePollView>(R.id.editablePoll)
        pollview.visibility =
                if (state.editState.showPoll()) View.VISIBLE else View.GONE
        if (state.editState.resetPoll()) {
            pollview.resetAnswerViews()
        }

        if (state.editState.editPollDuration()) {
            pollview.showCurrentDuration()
        }

        if (state.editState.showPollQuestion()) {
            val question = viewModel.getPollQuestion()
            pollview.setQuestion(question)
        }

        if (state.editState.showPollAnswers()) {
            val answers = viewModel.getPollAnswers()
            pollview.setAnswers(answers)
        }

        // An editable question is filled from the view model before enableQuestion is called, so
        // the user starts from the saved text.
        if (state.editState.editPollQuestion()) {
            val question = viewModel.getPollQuestion()
            pollview.setQuestion(question)
            pollview.enableQuestion()
        }

        // The min/max answer controls follow showAddAnswer both ways, shown or hidden. One-way
        // flags such as resetPoll above act only when true.
        if (state.editState.showAddAnswer()) {
            pollview.showMinMax()
        } else {
            pollview.hideMinMax()
        }

        if (state.editState.showPollResults()) {
            pollview.showResults(viewModel.getPollResults())
        } else {
            pollview.hideResults()
        }

        if (state.editState.lockPoll()) {
            pollview.lockEditing()
        }

        if (state.editState.editPollDuration()) {
            pollview.showCurrentDuration()
        }

        // The duration picker needs an existing duration; without one this throws
        // IllegalArgumentException. From buildDurationChoices' pair, the second item supplies the
        // spinner labels and the first the matching choices.
        if (state.editState.showPollDurationPicker()) {
            val presets = pollview.appResources.getPollDurationPresets(pollview.context).first
            val selected = viewModel.getPollDuration()
                    ?: throw IllegalArgumentException("Poll doesn't have a poll duration")
            val result = PollDurationHelper()
                .buildDurationChoices(selected, presets)
            pollview.setupDurationSpinner(
                selected,
                result.second.toMutableList(),
                result.first
            ) { pollDuration: String ->
                helper.setPollDuration(viewModel, pollview, pollDuration)
            }
        }

        // When changes are tracked, every edit in the poll view reaches the view model as
        // PollData, so the view model's copy of the poll stays current.
        if (state.editState.trackPollChanges()) {
            pollview.setPollChangeCallback { pollData: EditablePollView.PollData ->
                viewModel.applyPollChanges(pollData)
            }
        }
    }

    /**
     * Both the icon and the text toggle the poll using the strategy passed in here. The toggle
     * therefore decides from that strategy, not from what the header label currently says.
     */
    private fun updatePollHeader(state: PostEditStrategy) {
        val pollHeader = requireView().findViewById<AppCompatImageButton>(R.id.createCasePollHeader)
        val pollHeaderText = requireView().findViewById<TextView>(R.id.cpnCreateCasePollHeader)

        pollHeaderText.onClick { togglePoll(state) }

        pollHeader.onClick { togglePoll(state) }
    }

    /**
     * If the strategy allows adding a poll, this adds one through the view model and relabels the
     * header for removal. Otherwise it clears the poll in the view model, resets the label, then
     * clears the poll view.
     */
    private fun togglePoll(state: PostEditStrategy) {
        val pollview = requireView().findViewById<EditablePollView>(R.id.editablePoll)
        val pollHeaderText = requireView().findViewById<TextView>(R.id.cpnCreateCasePollHeader)
        if (state.editState.canAddPoll()) {
            pollHeaderText.text = getString(R.string.remove_poll)
            viewModel.addPoll(context)
            return
        }
        viewModel.clearPoll()
        pollHeaderText.text = "Add a poll"
        pollview.clearPoll()
    }

    private fun updateDescriptionHint(state: PostEditStrategy) {
        if (state.editState.isQuickPost()) {
            // The description is a Compose field, so its label state takes the hint.
            descriptionHint = getString(R.string.case_quick_description)
        }
    }

    /**
     * Builds the text "prefix notice" with only the prefix styled. Both the colour span and the
     * sans-serif span cover characters 0 until prefix.length, so a 5-character prefix styles
     * characters 0 to 4 and leaves the space and the notice plain. The colour is skipped when the
     * fragment has no context.
     */
    private fun updateAccreditation() {
        val textView = requireView().findViewById<TextView>(R.id.createPostAccreditation)
        val text = viewModel.getAccreditationNotice()
        val prefix = getString(R.string.case_accreditation_label)

        val coloredText = SpannableString("$prefix $text")
        val span = TypefaceSpan("sans-serif")

        val context = context
        context?.apply {
            coloredText.setSpan(
                    ForegroundColorSpan(
                            ContextCompat.getColor(this, R.color.fenratix_color_primary_light)
                    ),
                    0,
                    prefix.length,
                    0
            )
        }
        coloredText.setSpan(span, 0, prefix.length, 0)
        textView?.text = coloredText
    }
    /**
     * Switches the header between the empty state and the media pager. A non-empty list whose
     * files are all deleted, or an empty list, shows the take/choose buttons, drops the adapter
     * and hides the caption row. Any other non-empty list shows the pager. In the empty state, the
     * back arrow asks to discard only while the draft button is visible (it tracks hasChanges);
     * otherwise it finishes the activity.
     */
    private fun updatePictures(files: List<CaseFile>) {
        var caseFilePager: ViewPager? = requireView().findViewById(R.id.createPostToolbarPictures)
        caseFilePager?.setBackgroundResource(R.color.fenratix_color_primary)
        // 'Take picture'/'Choose from gallery' buttons on the toolbar
        var takePicture: LinearLayout = requireView().findViewById(R.id.llCreateCaseNoPhoto)
        var choosePicture: LinearLayout = requireView().findViewById(R.id.createPostAddPhoto)
        var draftButton: Button = requireView().findViewById(R.id.draftBtn)
        var toolbar: Toolbar = requireView().findViewById(R.id.tbCreateCase)
        var caption: TextInputEditText? =
                requireView().findViewById(R.id.etCreateCaseImageCaption)
        var headerBottom: LinearLayout? = requireView().findViewById(R.id.llCreateCaseHeaderBottom)
        var scrollView: NestedScrollView? = requireView().findViewById(R.id.svCreateCase)
        // For example, three files that each report isDeleted take this branch. Two files with one
        // not deleted go to the pager branch, and the adapter gets the whole list of two.
        if (files.isNotEmpty() && files.all { it.isDeleted() }) {
            takePicture.show()
            choosePicture.show()
            caseFilePager?.adapter = null
            toolbar.setNavigationIcon(R.drawable.ic_arrow_white_24dp)
            toolbar.setNavigationOnClickListener {
                if (draftButton.visibility == View.VISIBLE) {
                    showDiscardDialog()
                } else {
                    activity?.finish()
                }
            }
            caption?.visibility = View.GONE
            headerBottom?.visibility = View.GONE
        } else if (files.isNotEmpty()) {
            // Show pager and hide buttons
                caseFilePager?.setTag(R.id.position, 0)
            val imagePagerAdapter = ImagePagerAdapter(files)
            caseFilePager?.adapter = imagePagerAdapter
            // Keeps two pages on either side alive, so swiping across nearby pages does not
            // rebuild and reload their images.
            caseFilePager?.offscreenPageLimit = 2
            caseFilePager?.setBackgroundColor(android.graphics.Color.BLACK)
            // The caption hint follows the selected page: video files ask for a movie caption,
            // others for an image caption. The bounds check ignores positions beyond this list.
            caseFilePager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    val editText: TextInputEditText? =
                            requireView().findViewById(R.id.etCreateCaseImageCaption)
                    if (position < files.size) {
                        if (files[position].isVideo()) {
                            editText?.hint = resources.getString(R.string.case_add_caption_movie)
                        } else {
                            editText?.hint = resources.getString(R.string.case_add_caption_image)
                        }
                    }
                }

                override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
            caption = requireView().findViewById(R.id.etCreateCaseImageCaption)
            var headerTransparent: RelativeLayout? =
                    requireView().findViewById(R.id.rlCreateCaseHeader)
            headerBottom = requireView().findViewById(R.id.llCreateCaseHeaderBottom)
            var circlePageIndicator: CirclePageIndicator? =
                    requireView().findViewById(R.id.cpiCreateCase)
            // Initial hint for page 0, matching what the page listener sets on later selections.
            val hint: String = if (files[0].isVideo()) {
                resources.getString(R.string.case_add_caption_movie)
            } else {
                resources.getString(R.string.case_add_caption_image)
            }
            caption?.hint = hint
            headerTransparent?.show()
            caption?.setText(files[0].getTitle())
            caption?.addTextChangedListener(CaptionTextWatcher())
            takePicture.hide()
            choosePicture.hide()
            caption!!.show()
            headerBottom!!.show()
            // With one file the dot indicator is hidden. With two or more it is bound to the pager
            // at page 0 and forwards selections to PagePositionListener.
            if (files.size < 2) {
                circlePageIndicator?.visibility = View.GONE
            } else {
                // Initialize ViewPager indicator
                circlePageIndicator?.visibility = View.VISIBLE
                circlePageIndicator?.setOnPageChangeListener(PagePositionListener(files))
                circlePageIndicator?.setViewPager(caseFilePager, 0)
            }
        } else {
            takePicture.show()
            choosePicture.show()
            caseFilePager?.adapter = null
            toolbar.setNavigationIcon(R.drawable.ic_arrow_white_24dp)
            toolbar.setNavigationOnClickListener {
                if (draftButton.visibility == View.VISIBLE) {
                    showDiscardDialog()
                } else {
                    activity?.finish()
                }
            }
            // Hide image counter text view and text view for editing the caption
            caption?.visibility = View.GONE
            headerBottom?.visibility = View.GONE
        }
        // Re-layout the scroll view once it has been measured
        scrollView?.viewTreeObserver?.addOnGlobalLayoutListener(ScrollLayoutListener())
    }

    /**
     * The title depends on whether the unedited case is local: a non-local case gets the
     * discard-changes wording, a local one the discard-case wording. Nothing appears when the
     * fragment has no context, since the builder is then null.
     */
    internal fun showDiscardDialog() {
        val editingExisting = !viewModel.uneditedCase.isLocalCase()
        val builder = context?.run {
            MaterialAlertDialogBuilder(this).setTitle(
                    if (editingExisting)
                        R.string.create_case_discard_changes
                    else
                        R.string.create_case_discard_case
            )
        }

        builder?.setNegativeButton(
                getText(android.R.string.cancel)
                        .toString()
                        .uppercase(Locale.ROOT)
        ) { _: DialogInterface?, _: Int -> }
        // Discarding asks the view model to delete the draft if it is empty, then closes the
        // activity without saving.
        builder?.setPositiveButton(
                getText(R.string.discard)
                        .toString()
                        .uppercase(Locale.ROOT)
        ) { _: DialogInterface?, _: Int ->
            viewModel.deleteIfEmptyDraft()
            activity?.finish()
        }
        builder?.create()?.show()
    }

    /**
     * Confirms deletion; on confirm, the full-screen spinner shows and the view model deletes the
     * case. The outcome returns through publishStatus as DELETE_SUCCESS or DELETE_ERROR, and
     * handleState hides the spinner on error.
     */
    private fun showDeleteDialog() {
        val builder = context?.run { MaterialAlertDialogBuilder(this) }
        val progressBar = requireView().findViewById<ProgressBar>(R.id.spinner)
        builder?.setTitle(getString(R.string.case_Please_confirm))
        builder?.setMessage(getString(R.string.case_Are_you_sure_you_want_to_delete_this_case))
        builder?.setPositiveButton(
                getString(R.string.delete).uppercase(Locale.ROOT)
        ) { _: DialogInterface?, _: Int ->
            progressBar.show()
            viewModel.deleteCase()
        }
        builder?.setNegativeButton(
                getString(android.R.string.cancel).uppercase(Locale.ROOT),
                null
        )
        builder?.create()?.show()
    }

    /**
     * Subscribes to each LiveData the form uses, tied to the view's lifecycle so updates stop when
     * the view is destroyed. The views are looked up once here and captured by the observers.
     */
    private fun observeViewModel() {
        val draft = requireView().findViewById<Button>(R.id.draftBtn)
        val upload = requireView().findViewById<Button>(R.id.saveChangesBtn)
        val consentCurrent = requireView().findViewById<TextView>(R.id.createPostCaseConsentCurrent)
        val error = requireView().findViewById<TextView>(R.id.createPostConsentHeaderError)
        val specialtiesView = requireView().findViewById<SpecialtiesView>(R.id.createPostSpecialties)
        val progressBar = requireView().findViewById<ProgressBar>(R.id.createPostHorizontalProgressBar)
        val label = requireView().findViewById<TextView>(R.id.lblCreateCaseConsentDraft)
        // Registers an observer with an empty body; onPublishClick reads isPublishable.value
        // directly.
        viewModel.isPublishable.observe(viewLifecycleOwner) { }
        // The draft button's visibility and the save-changes button's enabled state both follow
        // hasChanges. With no changes, neither saving nor a draft is offered.
        viewModel
                .hasChanges
                .observe(
                        viewLifecycleOwner
                ) { enabled: Boolean ->
                    draft.visibility = if (enabled) View.VISIBLE else View.GONE
                    upload.isEnabled = enabled
                }
        viewModel.publishStatus.observe(viewLifecycleOwner) { currentState: PostEditMode -> this.handleState(currentState) }
        // With no consent, the draft label and the consent error show and the current-status text
        // hides; any other status reverses all three.
        viewModel
                .consentStatus
                .observe(viewLifecycleOwner) { status: ConsentStatus ->
                    consentCurrent.setText(status.getLabel())
                    label.visibility = if (status == ConsentStatus.NONE) View.VISIBLE else View.GONE
                    error.visibility = if (status == ConsentStatus.NONE) View.VISIBLE else View.GONE
                    consentCurrent.visibility = if (status == ConsentStatus.NONE) View.GONE else View.VISIBLE
                }
        viewModel
                .caseFiles
                .observe(
                        viewLifecycleOwner
                ) { caseFiles: List<CaseFile> -> updatePictures(caseFiles) }
        // The emitted value is ignored: tags are rebuilt from the view model using the current
        // context, and skipped while detached.
        viewModel
                .specialties
                .observe(
                        viewLifecycleOwner
                ) { _ ->
                    val currentContext = context
                    if (currentContext != null) {
                        val (labelTags, tagList) = viewModel.getSpecialtyTags(currentContext)
                        specialtiesView.setSpecialties(labelTags, tagList)
                    }
                }
        viewModel.visibilityLabel.observe(viewLifecycleOwner) { visibility: String -> updateVisibility(visibility) }
        viewModel
                .tags
                .observe(
                        viewLifecycleOwner
                ) { recommendedFor: List<String> ->
                    updateRecommendedFor(recommendedFor)
                }
        // Any dirty emission, true or false, rebuilds the accreditation line.
        viewModel.dirty.observe(viewLifecycleOwner) { _: Boolean -> updateAccreditation() }
        viewModel
                .loading
                .observe(
                        viewLifecycleOwner
                ) { showProgress: Boolean ->
                    progressBar.visibility = if (showProgress) View.VISIBLE else View.GONE
                }
    }

    private fun showSpecialtiesPlaceholder() {

    }

    /**
     * Routes each PostEditMode. Every edit mode, including the draft and previously published
     * variants, redraws the form from that mode's strategy. The upload and delete modes drive the
     * spinner, dialogs and finishing.
     */
    private fun handleState(currentState: PostEditMode) {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.spinner)
        when (currentState) {
            PostEditMode.UNPUBLISHED_CASE_EDIT,
            PostEditMode.UNPUBLISHED_CASE_WITH_POLL_EDIT,
            PostEditMode.PUBLISHED_CASE_EDIT,
            PostEditMode.PUBLISHED_CASE_WITH_POLL_EDIT,
            PostEditMode.UNPUBLISHED_POLL_EDIT,
            PostEditMode.PUBLISHED_POLL_EDIT,
            PostEditMode.UNPUBLISHED_QUICK_POST_EDIT,
            PostEditMode.PUBLISHED_QUICK_POST_EDIT -> updateEditState(currentState.strategy)

            PostEditMode.CURRENTLY_UPLOADING -> showSpinner()
            PostEditMode.PUBLISHED_SUCCESSFULLY -> onPublishedSuccessfully()
            PostEditMode.PUBLISHING_ERROR -> showUploadError()

            PostEditMode.PUBLISHED_CASE_WITH_NEW_POLL_EDIT,
            PostEditMode.DRAFT_CASE_EDIT,
            PostEditMode.DRAFT_QUICK_POST_EDIT,
            PostEditMode.DRAFT_CASE_WITH_POLL_EDIT,
            PostEditMode.DRAFT_POLL_EDIT,
            PostEditMode.PUBLISHED_QUICK_POST_WITH_POLL_EDIT,
            PostEditMode.DRAFT_QUICK_POST_WITH_POLL_EDIT,
            PostEditMode.DRAFT_CASE_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED,
            PostEditMode.DRAFT_POLL_EDIT_PREVIOUSLY_PUBLISHED,
            PostEditMode.DRAFT_QUICK_POST_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED -> updateEditState(
                    currentState.strategy
            )
            // After a deletion, the activity returns result code 3 with the edited case under the
            // case key, then finishes.
            PostEditMode.DELETE_SUCCESS -> {
                Toast.makeText(
                        context,
                        R.string.feed_view_target_case_deleted,
                        Toast.LENGTH_SHORT
                )
                        .show()
                val returnIntent = Intent()
                returnIntent.putExtra(
                        "net.fenratix.android.cases.CASE",
                        viewModel.editedCase
                )
                activity?.setResult(
                        3,
                        returnIntent
                )
                activity?.finish()
            }
            // On failure the spinner hides and the user stays on the screen to try again.
            PostEditMode.DELETE_ERROR -> {
                progressBar.hide()
                MessageDialogs.showMessage(
                    context,
                    "Error",
                    "Error deleting post. Please check your connection and try again."
                ) { }
            }
        }
    }

    /**
     * Redraws the form from one strategy. Focus, the delete button and the more-options group are
     * only ever turned on or hidden here, never reversed. The poll is drawn by exactly one path:
     * helper.bindPollEditor for an existing poll, otherwise updatePollViews.
     */
    private fun updateEditState(state: PostEditStrategy) {
        val description = requireView().findViewById<ComposeView>(R.id.createCaseDescription)
        val clGroupMoreLessOptions = requireView().findViewById<Group>(R.id.groupMoreLessOptions)
        val llPoll = requireView().findViewById<EditablePollView>(R.id.editablePoll)
        val deleteButton = requireView().findViewById<View>(R.id.createPostDelete)
        val saveChangesButton = requireView().findViewById<Button>(R.id.saveChangesBtn)
        val publishButton = requireView().findViewById<Button>(R.id.fenraTixItBtn)
        if (state.editState.focusDescription()) {
            description.requestFocus()
        }

        if (state.editState.hideDelete()) {
            deleteButton.hide()
        }

        // The more-options group opens if the strategy asks for it or the user expanded it
        // earlier, since that choice is kept in the view model.
        if (state.editState.showMoreOptions() || viewModel.isMoreOptionsExpanded()) {
            clGroupMoreLessOptions.show()
        }

        updateTitleLayout(state)
        updateDescriptionHint(state)
        updateDescriptionVisibility(state)
        updateMoreOptions(state)
        updatePollVisibility(state)
        updatePollHeaderText(state)
        updatePollHeader(state)
        if (state.editState.editPollDuration()) {
            showPollEditor()
        }

        if (state.editState.bindExistingPoll()) {
            helper.bindPollEditor(viewModel, llPoll, state)
        } else {
            updatePollViews(state)
        }

        // Save-changes replaces the publish button only when the strategy says so; otherwise both
        // keep their current visibility.
        if (state.editState.showSaveChanges()) {
            saveChangesButton.visibility = View.VISIBLE
            publishButton.visibility = View.GONE
        }
    }

    private fun updateDescriptionVisibility(state: PostEditStrategy) {
        val descriptionField = requireView().findViewById<ComposeView>(R.id.createCaseDescription)
        if (state.editState.showDescription()) {
            viewModel.getDescription()
            descriptionField.show()
        } else {
            descriptionField.hide()
        }
    }

    /**
     * The toggle is wired only when the strategy allows it. Its label reads fewer-options only
     * when the view model says the group is expanded; otherwise it keeps the layout's text.
     */
    private fun updateMoreOptions(state: PostEditStrategy) {
        val tvMore = requireView().findViewById<TextView>(R.id.createPostMoreOptions)
        if (state.editState.showMoreOptionsToggle()) {
            tvMore.show()
            if (viewModel.isMoreOptionsExpanded()) {
                tvMore.text = getString(R.string.fewer_options)
            }
            tvMore.onClick { toggleMoreOptions() }
        }
    }

    /**
     * Uses the group's on-screen visibility as the current state. Visible collapses the group and
     * stores false in the view model; anything else expands it and stores true, so a later
     * updateEditState reopens it.
     */
    private fun toggleMoreOptions() {
        val moreOptionsGroup = requireView().findViewById<Group>(R.id.groupMoreLessOptions)
        val tvMore = requireView().findViewById<TextView>(R.id.createPostMoreOptions)
        var visibility = View.VISIBLE
        if (moreOptionsGroup.visibility == View.VISIBLE) {
            tvMore.text = "More Options"
            viewModel.setMoreOptionsExpanded(false)
            visibility = View.GONE
        } else {
            tvMore.text = getString(R.string.fewer_options)
            viewModel.setMoreOptionsExpanded(true)
        }
        moreOptionsGroup.visibility = visibility
    }

    /**
     * The header switches to the remove wording when a poll exists. This method never sets it back
     * to the add wording; only togglePoll does.
     */
    private fun updatePollHeaderText(state: PostEditStrategy) {
        val pollHeaderText: TextView =
                requireView().findViewById(R.id.cpnCreateCasePollHeader)
        if (state.editState.showPollHeader()) {
            if (state.editState.hasPoll()) {
                pollHeaderText.text = getString(R.string.remove_poll)
            }
            pollHeaderText.show()
        } else {
            pollHeaderText.hide()
        }
    }

    /**
     * Parses the label into DefaultPost.Visibility by upper-casing with Locale.US, so "public"
     * maps to PUBLIC; a label with no matching constant makes valueOf throw
     * IllegalArgumentException. For invite-only posts the normal visibility rows hide, and one
     * line formatted with viewModel.getFirstMemberName() uses institution or group wording.
     */
    private fun updateVisibility(visibility: String) {
        val postVisibility = DefaultPost.Visibility.valueOf(visibility.uppercase(Locale.US))
        val current = requireView().findViewById<TextView>(R.id.createPostVisibilityCurrent)
        val recommended = requireView().findViewById<TextView>(R.id.createPostRecommended)
        val visibilityLabel = requireView().findViewById<TextView>(R.id.createPostVisibility)
        val groupCase = requireView().findViewById<TextView>(R.id.cpnCreateCaseGroupCase)
        current.setText(postVisibility.value)
        if (viewModel.isGroupInviteOnly()) {
            current.hide()
            recommended.hide()
            visibilityLabel.hide()
            groupCase.visibility = View.VISIBLE
            val groupName = viewModel.getFirstMemberName()
            if (viewModel.isInstitutionPost()) {
                groupCase.text = String.format(
                        getString(R.string.case_settings_this_case_will_only_appear_to_members_of_the_institution),
                        groupName
                )
                return
            }
            groupCase.text = String.format(
                    getString(R.string.case_settings_this_case_will_only_appear_to_members_of_the_group),
                    groupName
            )
        }
    }

    /**
     * Lists the chosen seniority groups by label, falling back to the raw key when no group
     * matches it. An empty list, or one with at least as many entries as there are groups, reads
     * "Everyone". With four groups, two keys give their two labels joined by ", ", while four keys
     * or none give "Everyone".
     */
    private fun updateRecommendedFor(recommendedFor: List<String>) {
        val groupCount = SeniorityGroups.getCount(context)
        val size = recommendedFor.size
        var text: String
        if (size in 1 until groupCount) {
            text = ""
            for (key in recommendedFor) {
                val group: SeniorityGroup? = SeniorityGroups.find(context, key)
                text += if (group == null) key else group.getLabel()
                if (recommendedFor.indexOf(key) < recommendedFor.size - 1) {
                    text = "$text, "
                }
            }
        } else {
            text = "Everyone"
        }
        // As with accreditation, only the prefix characters get the colour and font spans.
        val prefix = getString(R.string.case_recommended_for)
        val coloredText = SpannableString("$prefix $text")
        val span = TypefaceSpan("sans-serif")
        coloredText.setSpan(
                ForegroundColorSpan(
                        ContextCompat.getColor(requireContext(), R.color.fenratix_color_primary_light)
                ),
                0,
                prefix.length,
                0
        )
        coloredText.setSpan(span, 0, prefix.length, 0)
        val textView = requireView().findViewById<TextView>(R.id.createPostRecommended)
        textView?.text = coloredText
    }

    /**
     * Has two modes. Normally it appends the message plus a space and a newline to the builder.
     * With showDialog true it ignores message and shows everything collected so far in one error
     * dialog.
     */
    private fun appendError(
            context: Context,
            builder: StringBuilder,
            message: String,
            showDialog: Boolean = false
    ) {
        if (showDialog) {
            helper.showConfirmDialog(context, "Error", builder.toString()) { }
            return
        }
        builder.append("$message \n")
    }

    /**
     * Marks each failing field and collects one message per error, then shows them all in one
     * dialog at the end; messages are added only while a context exists. POLL_IS_MISSING_POLL only
     * marks the poll view and SHOULD_NOT_HAVE_POLL only logs, so neither adds a line. If no line
     * is added, the dialog still appears with empty text. NO_ERROR throws NotImplementedError, so
     * the list must not contain it.
     */
    private fun showValidationErrors() {
        val errors = viewModel.getValidationErrors()
        val builder = StringBuilder()
        val description = requireView().findViewById<ComposeView>(R.id.createCaseDescription)
        val titleField = requireView().findViewById<ComposeView>(R.id.createCaseTitleLayout)
        val pollview = requireView().findViewById<EditablePollView>(R.id.editablePoll)
        val tags = requireView().findViewById<TextView>(R.id.createPostTags)
        for (error in errors) {
            when (error) {
                ValidationError.NO_ERROR -> throw NotImplementedError()
                ValidationError.MISSING_TITLE -> {
                    // Quick posts get different wording for the same missing-title error.
                    val postType = viewModel.editedCase.getPostType()
                    titleError = "Missing title"
                    context?.let {
                        appendError(
                                it,
                                builder,
                                if (postType == PostType.QUICK_POST) "Please tell us about your post" else "Please add a title"
                        )
                    }
                }
                ValidationError.MISSING_CONSENT -> {
                    context?.let {
                        appendError(
                                it,
                                builder,
                                "Please confirm if consent is required for images or videos in your post"
                        )
                    }
                }
                ValidationError.MISSING_DESCRIPTION -> {
                    descriptionError = "Missing description"
                    context?.let { appendError(it, builder, "Please add a description") }
                }
                ValidationError.MISSING_POLL_ANSWERS -> {
                    pollview.showQuestionError("Missing answers")
                    context?.let { appendError(it, builder, "Polls need at least 2 answers") }
                }
                ValidationError.MISSING_POLL_QUESTION -> {
                    pollview.showQuestionError("Missing poll question")
                    context?.let { appendError(it, builder, "Please add a poll question") }
                }
                ValidationError.POLL_IS_MISSING_POLL -> pollview.showQuestionError("Please add a poll")
                ValidationError.MISSING_TAGS -> {
                    tags.error = "Missing specialty"
                    context?.let { appendError(it, builder, "Please add a specialty") }
                }
                ValidationError.SHOULD_NOT_HAVE_POLL -> DebugLog.warn("Should not have poll")
                ValidationError.MISSING_DESCRIPTION_OR_IMAGE -> {
                    descriptionError = "Add a description or image"
                    context?.let { appendError(it, builder, "Please add a description or image") }
                }
                ValidationError.POLL_HAS_IDENTICAL_ANSWERS -> {
                    pollview.showQuestionError("Identical answers")
                    context?.let { appendError(it, builder, "Poll answers should not be identical") }
                }
            }
        }
        context?.let { appendError(it, builder, "", true) }
    }

    /**
     * A public post first passes a confirmation when the view model wants one: one choice
     * publishes, the other opens settings. An invite post with no members chosen gets a
     * confirmation worded by whether it is a poll post, and declining does nothing. Every other
     * case publishes directly; each path that publishes ends in publishIfValid.
     */
    private fun confirmAndPublish() {
        if (viewModel.getVisibility() == CaseVisibility.PUBLIC &&
                viewModel.shouldConfirmPublish(requireContext())
        ) {
            MessageDialogs.showConfirmDialog(
                    context,
                    "Who should see this post?",
                    "You are about to share this post with everyone on Clinova. Do you want to choose specific groups or individuals instead?",
                    { viewModel.publishIfValid() },
                    { navigateTo(CreatePostDirections.actionToSettings()) },
                    "Everyone on Clinova",
                    "Specific groups or people"
            )
            return
        }
        if (viewModel.getVisibility() == CaseVisibility.INVITE) {
            val members: Collection<NetworkMember>? = viewModel.getNetworkMembers()
            if (members.isNullOrEmpty()) {
                MessageDialogs.showConfirmDialog(
                        context,
                        getString(R.string.create_case_invite_confirm_title),
                        getString(
                                if (viewModel.isPollPost())
                                    R.string.create_case_invite_confirm_message_poll
                                else
                                    R.string.create_case_invite_confirm_message
                        ),
                        { viewModel.publishIfValid() },
                        { },
                        getString(R.string.create_case_invite_confirm_yes),
                        getString(R.string.create_case_invite_confirm_no)
                )
                return
            }
        }
        viewModel.publishIfValid()
    }

    /**
     * Navigates through the activity's nav host fragment, found by id, rather than through this
     * fragment's own controller.
     */
    private fun navigateTo(directions: NavDirections) {
        val navHost = requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        navHost!!.findNavController().navigate(directions)
    }

    /**
     * Only an explicit true publishes; false or a value not yet set shows the validation errors
     * instead.
     */
    private fun onPublishClick() {
        if (viewModel.isPublishable.value == true) {
            confirmAndPublish()
        } else {
            showValidationErrors()
        }
    }

    private fun showSpinner() {
        val spinner = requireView().findViewById<View>(R.id.spinner)
        spinner.show()
    }

    /**
     * Hides the spinner and continues with the edited case, passing true so handlePublished goes
     * on to onPostPublished.
     */
    private fun onPublishedSuccessfully() {
        val spinner = requireView().findViewById<View>(R.id.spinner)
        spinner.hide()
        handlePublished(viewModel.editedCase, true)
    }

    /**
     * Shows the view model's error message; acknowledging the dialog finishes the activity.
     * Without a context, only the spinner is hidden.
     */
    private fun showUploadError() {
        val spinner = requireView().findViewById<View>(R.id.spinner)
        spinner.hide()
        val currentContext = context
        if (currentContext != null) {
            helper.showConfirmDialog(
                    currentContext,
                    getString(R.string.upload_error_title),
                    viewModel.errorMessage
            ) {
                activity?.finish()
            }
        }
    }

    /**
     * Verified users go straight to onPostPublished. Unverified users first see the pending
     * dialog, whose callback continues the same way. Both calls pass false, so onPostPublished's
     * root-navigation branch is not reached from here.
     */
    private fun handlePublished(publishedCase: Case, openDetails: Boolean) {
        val currentContext = context
        if (currentContext != null) {
            if (ApiClient.getInstance(currentContext).isUserVerified()) {
                if (openDetails) {
                    onPostPublished(publishedCase, false)
                }
            } else {
                activity?.let {
                    UnverifiedPostPendingDialog { _: Boolean ->
                        if (openDetails) {
                            onPostPublished(publishedCase, false)
                        }
                    }.show(it.supportFragmentManager, "UnverifiedPostPendingDialog")
                }
            }
        }
    }

    /**
     * NO_HISTORY keeps the details screen out of the back stack once the user leaves it, and
     * FORWARD_RESULT passes this activity's result target on to the new one.
     */
    private fun openCaseDetails(case: Case) {
        val intent = Intent(context, CaseDetailsActivity::class.java)
        intent.putExtra("net.fenratix.android.cases.CASE", case)
        intent.putExtra("net.fenratix.android.key_is_our_case", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        startActivity(intent)
    }

    /**
     * Opens consent with request code 3; REORDER_TO_FRONT brings an existing consent activity in
     * the task forward instead of stacking another.
     */
    private fun openConsentScreen() {
        val intent = Intent(context, ConsentActivity::class.java)
        intent.putExtra("net.fenratix.android.cases.CASE", viewModel.editedCase)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivityForResult(intent, 3)
    }

    /**
     * Uses request code 8 when the previous screen was consent and 4 otherwise. An OK result for 8
     * leads onActivityResult to open media.
     */
    private fun openConsentActivity(prevScreenIsConsent: Boolean) {
        val intent = Intent(context, ConsentActivity::class.java)
        intent.putExtra("net.fenratix.android.cases.CASE", viewModel.editedCase)
        startActivityForResult(intent, if (prevScreenIsConsent) 8 else 4)
    }

    /**
     * Public entry point for other classes to open the consent screen.
     */
    fun launchConsent(prevScreenIsConsent: Boolean) {
        openConsentActivity(prevScreenIsConsent)
    }

    /**
     * Chooses where to go after a publish, checking in this order. A feed source with a published
     * case opens details with source and group extras, then finishes. Request codes 5, 42, 0 or 4
     * return result code 2 with the case. Any other published case opens details.
     * shouldOpenDetails restarts root navigation at the profile cases origin. Anything else just
     * finishes. The uploading flag is set to false first in every case.
     */
    fun onPostPublished(newCase: Case?, shouldOpenDetails: Boolean) {
        UploadState.setUploading(false)
        val createCaseSource = viewModel.feedSource
        val groupId = viewModel.groupId
        val groupType = viewModel.groupKind
        val requestCode = viewModel.requestCode
        if (createCaseSource != null && newCase != null && newCase.isPublished()) {
            val intent = Intent(context, CaseDetailsActivity::class.java)
            intent.putExtra("net.fenratix.android.cases.CASE", newCase)
            intent.putExtra("net.fenratix.android.key_is_our_case", true)
            intent.putExtra("net.fenratix.android.cases.CREATE_CASE_SOURCE", createCaseSource)
            intent.putExtra("group_id", groupId)
            intent.putExtra("org_type", groupType)
            startActivityForResult(intent, 3315)
            activity?.finish()
        } else if (requestCode == 5 ||
                requestCode == 42 ||
                requestCode == 0 ||
                requestCode == 4
        ) {
            val returnIntent = Intent()
            if (newCase != null) {
                if (newCase.hasFiles() && newCase.consentStatus == ConsentStatus.NONE) {
                    // 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, two days from now, which still
                    // fits in Int. The cutoff is set only for cases with files and no consent.
                    val futureDateMillis = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1000)
                    newCase.setConsentCutoff(Date(futureDateMillis))
                }
            }
            returnIntent.putExtra("net.fenratix.android.cases.CASE", newCase)
            activity?.setResult(2, returnIntent)
            resultSent = true
            activity?.finish()
        } else if (newCase != null && newCase.isPublished()) {
            openCaseDetails(newCase)
            activity?.finish()
        } else if (shouldOpenDetails) {
            val intent = Intent(context, RootNavigationActivity::class.java)
            intent.putExtra(NavigationExtras.ORIGIN, "profile - cases")
            // CLEAR_TOP brings an existing root activity forward and drops the activities above
            // it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            activity?.finish()
        } else {
            resultSent = true
            activity?.finish()
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // LIFE CYCLE
    // ////////////////////////////////////////////////////////////////////////////////////////////
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val draftBtn = view?.findViewById<Button>(R.id.draftBtn)

        val backPressCallback = BackPressCallback(draftBtn, this)

        // Registered with this fragment as lifecycle owner, so the dispatcher uses it only while
        // the fragment is started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.create_post_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must come first, because the observers and edit-state handling use the
        // injected helper and appResources.
        injectDependencies()
        observeViewModel()
        // Loading after subscribing means the states it emits reach handleState and the other
        // observers.
        viewModel.loadInitialState()

        val draftButton = requireView().findViewById<TextView>(R.id.draftBtn)
        val uploadButton = requireView().findViewById<TextView>(R.id.fenraTixItBtn)
        val updateButton = requireView().findViewById<TextView>(R.id.saveChangesBtn)
        val icTapToModifyMedia =
                requireView().findViewById<TextView>(R.id.tapToReplaceImage)
        val discardButton = requireView().findViewById<AppCompatImageView>(R.id.createPostDelete)
        draftButton.onClick { viewModel.saveDraft() }

        // Publish starts visible, and updateEditState may later swap it for save-changes. Both
        // buttons go through onPublishClick.
        uploadButton.visibility = View.VISIBLE
        uploadButton.onClick { onPublishClick() }
        updateButton.onClick { onPublishClick() }

        val consent = requireView().findViewById<ViewGroup>(R.id.createPostConsentViewGroup)
        val settings = requireView().findViewById<ViewGroup>(R.id.createPostSettingsGroup)
        val accreditation = requireView().findViewById<TextView>(R.id.createPostAccreditation)
        val addPhoto = requireView().findViewById<LinearLayout>(R.id.createPostAddPhoto)
        val tags = requireView().findViewById<TextView>(R.id.createPostTags)
        val tagsEdit = requireView().findViewById<AppCompatImageButton>(R.id.createPostEditTags)
        val specialties = requireView().findViewById<SpecialtiesView>(R.id.createPostSpecialties)
        val titleField = requireView().findViewById<ComposeView>(R.id.createCaseTitleLayout)
        val description = requireView().findViewById<ComposeView>(R.id.createCaseDescription)
        val addPhotoG = requireView().findViewById<MaterialTextView>(R.id.create_case_add_photo)
        val addPhotoGSub =
                requireView().findViewById<TextView>(R.id.create_case_add_photo_subtitle)
        // Local Compose state holding what each field shows, seeded once from the view model. The
        // fields write edits both here and to the view model; this code does not push later
        // view-model changes back into the fields.
        var title by mutableStateOf(viewModel.getTitle())
        var descriptionText by mutableStateOf(viewModel.getDescription())

        consent.onClick { openConsentActivity(false) }
        settings.onClick { navigateTo(CreatePostDirections.actionToSettings()) }
        accreditation.onClick { navigateTo(CreatePostDirections.actionToSettings()) }
        addPhoto.onClick { viewModel.onMediaClick(this) }
        // The add-photo row and the tap-to-replace hint are opposites: one shows only without case
        // files, the other only with them.
        addPhoto.visibility = if (viewModel.hasCaseFiles()) View.GONE else View.VISIBLE
        // The tags label uses the add-tags wording when the tag list is empty, the tags wording
        // otherwise.
        tags.setText(
                if (viewModel.getTagList().isEmpty())
                    R.string.case_add_tags
                else R.string.case_tags
        )
        tagsEdit.onClick { viewModel.openSpecialtiesPicker(this) }
        specialties.onClick { viewModel.openSpecialtiesPicker(this) }

        // Hosts a transparent Material TextField. Done on the keyboard hides the soft keyboard
        // using the fragment view's window token. Because the content reads titleError, setting
        // that field redraws the error line.
        titleField.setContent {
            MdcTheme {
                Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    TextField(
                            value = title,
                            onValueChange = {
                                title = it
                                viewModel.setTitle(title)
                            },
                            textStyle =
                                    TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
                            colors =
                                    TextFieldDefaults.textFieldColors(
                                            unfocusedIndicatorColor = Color.Transparent,
                                            focusedIndicatorColor = Color.Transparent,
                                            backgroundColor = Color.Transparent
                                    ),
                            label = { Text("Title", style = TextStyle(fontSize = 12.sp)) },
                            keyboardOptions =
                                    KeyboardOptions.Default.copy(
                                            imeAction = ImeAction.Done,
                                            keyboardType = KeyboardType.Text
                                    ),
                            keyboardActions =
                                    KeyboardActions(
                                            onDone = {
                                                val imm = view.context.getSystemService(
                                                        InputMethodManager::class.java
                                                )
                                                imm?.hideSoftInputFromWindow(view.windowToken, 0)
                                            }
                                    ),
                            modifier =
                                    Modifier.fillMaxWidth().onFocusChanged { }
                    )
                    if (titleError.isNotEmpty()) {
                        val message = titleError
                        Text(
                                text = message,
                                color = Color.Red,
                                style = TextStyle(fontSize = 12.sp),
                                modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }

        // Built like the title field, except its label reads descriptionHint and its error line
        // reads descriptionError.
        description.setContent {
            MdcTheme {
                Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    TextField(
                            value = descriptionText,
                            onValueChange = {
                                descriptionText = it
                                viewModel.setDescription(descriptionText)
                            },
                            textStyle =
                                    TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
                            colors =
                                    TextFieldDefaults.textFieldColors(
                                            unfocusedIndicatorColor = Color.Transparent,
                                            focusedIndicatorColor = Color.Transparent,
                                            backgroundColor = Color.Transparent
                                    ),
                            label = {
                                Text(
                                        descriptionHint,
                                        style = TextStyle(fontSize = 12.sp)
                                )
                            },
                            keyboardOptions =
                                    KeyboardOptions.Default.copy(
                                            imeAction = ImeAction.Done,
                                            keyboardType = KeyboardType.Text
                                    ),
                            keyboardActions =
                                    KeyboardActions(
                                            onDone = {
                                                val imm = view.context.getSystemService(
                                                        InputMethodManager::class.java
                                                )
                                                imm?.hideSoftInputFromWindow(view.windowToken, 0)
                                            }
                                    ),
                            modifier =
                                    Modifier.fillMaxWidth().onFocusChanged { }
                    )
                                    if (descriptionError.isNotEmpty()) {
                                val message = descriptionError
                                Text(
                                        text = message,
                                        color = Color.Red,
                                        style = TextStyle(fontSize = 12.sp),
                                        modifier = Modifier.fillMaxWidth()
                                )
                            }
                }
            }
        }

        icTapToModifyMedia.visibility = if (viewModel.hasCaseFiles()) View.VISIBLE else View.GONE
        val currentContext = context
        // Specialties are drawn now from current data; the specialties observer redraws them on
        // each change.
        if (currentContext != null) {
            val (labelTags, tagList) = viewModel.getSpecialtyTags(currentContext)
            specialties.setSpecialties(labelTags, tagList)
        }
        // An empty list always produces "Everyone", so the line starts that way until the tags
        // observer delivers the real list.
        updateRecommendedFor(ArrayList())
        updateAccreditation()
        // Draws the media header at once from the current list; the caseFiles observer redraws it
        // on changes.
        updatePictures(viewModel.getCaseFilesList())
        discardButton.onClick { showDeleteDialog() }
        AnalyticsTracker.setScreen(activity, "Edit case - details")
        AnalyticsTracker.logScreen(activity, "Edit case - details")
        val titleView = requireView().findViewById<MaterialTextView>(R.id.cpnCreateCasePollHeader)
    }

    /**
     * Casts the application to App; this must run before helper or appResources is read.
     */
    fun injectDependencies() {
        (activity?.application as App).getAppComponent().inject(this)
    }

    /**
     * Handles every child result. Before branching, it always pushes the returned case and file
     * list into the view model, passing null when an extra is absent. When a consent status came
     * back, it also applies that status and the text-only flag, which defaults to false.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val resultCase: Case? = data?.getParcelableExtra("net.fenratix.android.cases.CASE")
        viewModel.restoreEditedCase(resultCase)
        val resultCaseFiles: ArrayList<CaseFile>? =
                data?.getParcelableArrayListExtra("net.fenratix.android.cases.CASE_FILES")
        viewModel.setCaseFiles(resultCaseFiles)

        if (data?.getSerializableExtra("consentStatus") != null) {
            val status = data.getSerializableExtra("consentStatus") as ConsentStatus
            viewModel.updateConsent(status)
            viewModel.setTextOnly(data.getBooleanExtra("isTextOnly", false))
        }
        // An OK from request 7 carries the picked specialties as JSON, parsed as List<Specialty>
        // through the TypeToken type.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                val json = data?.getStringExtra("net.fenratix.android.KEY_JSON")
                val type = object : TypeToken<List<Specialty>>() {}.type

                viewModel.setSpecialtiesFromJson(json, type)
            }
        } else if (requestCode == 3 &&
                resultCode == Activity.RESULT_OK
        ) {
            // After consent returns OK, media capture starts with request 1 only when the case has
            // no files (null counts as none) and is not text-only.
            if ((viewModel.editedCase
                            .files ?: emptyList())
                            .isEmpty() &&
                            !(viewModel.editedCase.isTextOnly)
            ) {
                startActivityForResult(
                    CaseMediaActivity.newIntent(
                        requireContext(),
                        viewModel.editedCase
                    ),
                    1
                )
            }
        } else if (requestCode == 9) {
            // Do nothing
        } else if (requestCode == 8) {
            // For request 8, an OK opens media with request 2 unless the case is text-only; files
            // are not checked on this path.
            if (resultCode == Activity.RESULT_OK) {
                if (!(viewModel.editedCase.isTextOnly
                                )
                ) {
                    startActivityForResult(
                        CaseMediaActivity.newIntent(
                            requireContext(),
                            viewModel.editedCase
                        ),
                        2
                    )
                }
            }
        } else if (requestCode == 6) {
            // Request 6 passes the child's result code and data straight up, then closes this
            // screen.
            activity?.setResult(resultCode, data)
            activity?.finish()
        } else if (requestCode == 3 ||
                (requestCode == 1 && resultCode == Activity.RESULT_CANCELED)
        ) {
            // Reached for request 3 with any result but OK, or for request 1 cancelled. For
            // example, requestCode 1 with RESULT_CANCELED reopens consent, while requestCode 3
            // with RESULT_CANCELED finishes the activity.
            if (resultCode == Activity.RESULT_CANCELED && requestCode != 3) {
                openConsentScreen()
            } else {
                activity?.finish()
            }
        }
        showSpecialtiesPlaceholder()
    }

    companion object
}
