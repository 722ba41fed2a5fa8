/*
 * Shows and edits a post's settings: who can see it, which seniority groups it is recommended for,
 * and whether it is submitted for CPD accreditation, with the accreditation status and any
 * rejection feedback. Every edit goes straight to a CreatePostViewModel shared with the host
 * activity, so the values outlive this screen. onViewCreated attaches the listeners first and then
 * sets the initial state, so that setting the starting visibility passes through the same listener
 * back into the view model. onResume marks the view model dirty, which refreshes the accreditation
 * notice. Done either pops the back stack or, when opened from another activity, uploads the
 * changes and finishes that activity.
 */
package net.fenratix.android.createcase.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView

import app.createcase.CreatePostSettingsFragmentArgs

import net.fenratix.android.R
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.core.util.hide
import net.fenratix.android.core.util.onClick
import net.fenratix.android.core.util.show
import net.fenratix.android.core.util.toPixels
import net.fenratix.android.createcase.model.Accreditation.AccreditationStatus
import net.fenratix.android.createcase.posts.ui.createpost.CreatePostViewModel
import net.fenratix.android.invitetotarget.InviteToTargetActivity
import net.fenratix.android.network.NetworkMember

/**
 * Passed to AccreditationCriteriaAdapter as its listener for criteria rows.
 */
class CreatePostSettingsFragment : Fragment(), AccreditationHeaderViewHolder.AccreditationClickListener {

    /**
     * Scoped to the activity, so other screens in the same activity read the same edited case.
     */
    private val viewModel: CreatePostViewModel by activityViewModels()
    /**
     * Supplies fromExternalActivity, which chooses the Done behaviour, and scrollToBottom, which
     * is read once on setup.
     */
    private val settingsState: CreatePostSettingsFragmentArgs by navArgs()

    /**
     * Pre-checks the CPD box when the first accreditation has any status other than NONE; a
     * missing accreditation counts as NONE.
     */
    private fun setupCpdCheckBox() {
        val cpdCheckBox = view?.findViewById<CheckBox>(R.id.postSettingsCPD)
        // A missing first accreditation is treated as NONE, as elsewhere in this fragment.
        if((viewModel.getFirstAccreditationOrNull()?.status ?: AccreditationStatus.NONE) != AccreditationStatus.NONE) {
            cpdCheckBox?.let {
                it.isChecked = true
            }
        }
        // The listener is attached after the initial check, so pre-checking does not call
        // onAccreditationChanged.
        cpdCheckBox?.setOnCheckedChangeListener { _, checked ->
             viewModel.onAccreditationChanged(checked)
        }
    }

    /**
     * Adds one checkbox per seniority group under the recommended-for container, ticked when the
     * group's id is already in the tag list. If the fragment has no context, nothing is added.
     */
    private fun setupRecommendedGroups() {
        val tags = viewModel.getTagList()
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        context?.let {
            // The one LayoutParams instance is given to every checkbox, so each gets the same 16
            // (converted by toPixels) bottom margin.
            layoutParams.bottomMargin = (16).toPixels(it).toInt()

            viewModel.seniorityGroups.forEach { seniorityGroup ->
                view?.findViewById<LinearLayout>(R.id.createPostSettingsRecommendedForGroup)?.let { parent ->
                    val checkbox = CheckBox(context)
                    checkbox.text = seniorityGroup.label
                    // The group id kept here is read back in updateRecommendedGroup as the tag to
                    // add or remove.
                    checkbox.tag = seniorityGroup.id
                    checkbox.isChecked = tags.contains(seniorityGroup.id)
                    checkbox.layoutParams = layoutParams

                    // Attached after isChecked is set, so the initial state does not add a tag
                    // again.
                    checkbox.setOnCheckedChangeListener { _, isChecked ->
                        updateRecommendedGroup(checkbox, isChecked)
                    }
                    parent.addView(checkbox)
                }
            }
        }
    }

    /**
     * Runs after setupVisibilityGroup, so a performClick checks the button and fires the group
     * listener, which writes the same visibility back to the view model.
     */
    private fun selectInitialVisibility() {
        val allMembers = view?.findViewById<RadioButton>(R.id.postSettingsAllMembers)
        val myConnections = view?.findViewById<RadioButton>(R.id.postSettingsMyConnections)
        val onlyMe = view?.findViewById<RadioButton>(R.id.postSettingsOnlyMe)
        val invite = view?.findViewById<RadioButton>(R.id.postSettingsInvite)

        when (viewModel.getVisibility()) {
            CaseVisibility.PUBLIC -> allMembers?.performClick()
            CaseVisibility.COLLEAGUES -> myConnections?.performClick()
            CaseVisibility.PRIVATE -> onlyMe?.performClick()
            // Setting isChecked still fires the group listener, but it skips the button's click
            // listener, which would open the invite screen.
            CaseVisibility.INVITE -> invite?.isChecked = true
        }
    }

    /**
     * Looks up the nav host in the activity and pops back one destination.
     */
    private fun navigateBack() {
        val navController =
            (activity?.supportFragmentManager?.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).findNavController()
        navController.popBackStack()
    }

    private fun setupToolbar() {
        view?.findViewById<Toolbar>(R.id.tbCaseSettings)?.let { toolbar ->
            with(toolbar) {
                setNavigationIcon(R.drawable.ic_arrow_white_24dp)
                setNavigationOnClickListener {
                    navigateBack()
                }
            }
        }

        val doneButton = view?.findViewById<Button>(R.id.postSettingsDone)
        val spinner = view?.findViewById<ProgressBar>(R.id.create_post_settings_spinner)

        // When fromExternalActivity is true, the spinner is shown and setResultForExternalActivity
        // is passed as the callback for the upload. If the activity is already gone, Done does
        // nothing.
        doneButton?.let { button ->
            onClick(button) {
                if(!settingsState.fromExternalActivity) {
                    navigateBack()
                } else {
                    activity?.let {
                        spinner?.let(::show)
                        viewModel.uploadVisibilityChanges(::setResultForExternalActivity)
                    }
                }
            }
        }
    }

    /**
     * Wires the info button, the dirty observer, the optional scroll, the criteria list and the
     * views that depend on the rejection state.
     */
    private fun setupAccreditationViews() {
        val infoButton =
            view?.findViewById<ImageButton>(R.id.btnPostSettingsAccreditationInfo)
        infoButton?.let { button ->
            onClick(button) {
                // ACCREDITED opens the general guidance screen, and any other status opens the
                // self-guidance screen for that status. Without an accreditation the tap does
                // nothing.
                viewModel.getFirstAccreditationOrNull()?.let { accreditation ->
                    if (accreditation.status == AccreditationStatus.ACCREDITED) {
                        startActivity(
                            Intent(context, AccreditationGuidanceActivity::class.java)
                        )
                    } else {
                        startActivity(
                            AccreditationSelfGuidanceActivity.createIntent(
                                requireContext(),
                                accreditation.status
                            )
                        )
                    }
                }
            }
        }

        // Fires whenever dirty changes, including from markDirty in onResume, and refreshes the
        // notice text. Once the status is ACCREDITED the CPD box is disabled, and nothing here
        // enables it again.
        viewModel.dirty.observe(viewLifecycleOwner, Observer {
            val accreditation = viewModel.getFirstAccreditationOrNull()
            val statusLabel = view?.findViewById<MaterialTextView>(R.id.postSettingsCPDStatusLabel)
            val accreditationBox = view?.findViewById<MaterialCheckBox>(R.id.postSettingsCPD)

            statusLabel?.text = viewModel.getUpdatedAccreditationNotice()

            if (accreditation?.status == AccreditationStatus.ACCREDITED) {
                accreditationBox?.isEnabled = false
            }
        })

        if (settingsState.scrollToBottom) {
            val scrollView =
                view?.findViewById<ScrollView>(R.id.createPostSettingsScrollView)
            // Posting waits until layout has run, so fullScroll can reach the real bottom of the
            // content.
            scrollView?.post {
                scrollView.fullScroll(View.FOCUS_DOWN)
            }
        }

        // Gets both the unedited and the edited case, alongside this fragment as listener.
        val adapter = AccreditationCriteriaAdapter(
            requireContext(),
            viewModel.uneditedCase,
            viewModel.editedCase,
            this
        )

        val criteriaList = view?.findViewById<RecyclerView>(R.id.createPostSettingsCpdCriteria)
        val rejectedMessage =
            view?.findViewById<TextView>(R.id.lblCaseSettingsAccreditationRejectedMessage)
        val feedbackLayout =
            view?.findViewById<ConstraintLayout>(R.id.createPostSettingsFeedback)
        val statusUpdatedLabel = view?.findViewById<MaterialTextView>(R.id.postSettingsCPDStatusLabel)

        criteriaList?.let { list ->
            list.layoutManager = LinearLayoutManager(requireContext())
            list.adapter = adapter

        }

        // Only REJECTED shows the rejection message, the stressed label colour, the feedback
        // block, the response text and the criteria. For other statuses the list is never
        // submitted, so the criteria list stays empty.
        when (viewModel.getFirstAccreditationOrNull()?.status ?: AccreditationStatus.NONE) {
            AccreditationStatus.REJECTED -> {
                rejectedMessage?.let(::show)
                statusUpdatedLabel?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.fenratix_color_secondary_stressed
                    )
                )
                feedbackLayout?.let(::show)

                val footerMessage =
                    view?.findViewById<TextView>(R.id.lblCaseSettingsAccreditationFooterMessage)
                // A missing accreditation or response text leaves the footer blank.
                footerMessage?.text = viewModel.getFirstAccreditationOrNull()?.responseText  ?: ""
                adapter.submitList(viewModel.getFirstAccreditationOrNull()?.criteria)
            }
            else -> {
                rejectedMessage?.let(::hide)
                feedbackLayout?.let(::hide)
            }
        }
    }

    /**
     * Turns the checked radio id into the visibility's shortName; any other id changes nothing.
     */
    private fun setupVisibilityGroup() {
        val group = view?.findViewById<RadioGroup>(R.id.postSettingsVisibilityGroup)
        val inviteButton = view?.findViewById<RadioButton>(R.id.postSettingsInvite)
        group?.let { radioGroup ->
            radioGroup.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.postSettingsAllMembers ->
                        viewModel.setVisibility(CaseVisibility.PUBLIC.shortName)
                    R.id.postSettingsMyConnections ->
                        viewModel.setVisibility(CaseVisibility.COLLEAGUES.shortName)
                    R.id.postSettingsOnlyMe ->
                        viewModel.setVisibility(CaseVisibility.PRIVATE.shortName)
                    R.id.postSettingsInvite ->
                        viewModel.setVisibility(CaseVisibility.INVITE.shortName)
                }
            }
        }
        // Opens the invite picker for the edited case; the picked viewers come back through
        // onActivityResult.
        inviteButton?.let { button ->
            button.setOnClickListener {
                startActivityForResult(
                    InviteToTargetActivity.createIntentForCase(
                        context,
                        viewModel.editedCase,
                        false
                    ), CaseSettingsActivity.getRequestCode()
                )
            }
        }
    }

    /**
     * The tag set in setupRecommendedGroups is cast to CharSequence.
     */
    private fun updateRecommendedGroup(checkbox: CheckBox, isChecked: Boolean) {
        if (isChecked) {
            viewModel.addTag(checkbox.tag as CharSequence)
        } else {
            viewModel.removeTag(checkbox.tag as CharSequence)
        }
    }

    override fun onAccreditationChecked(adapterPosition: Int, isChecked: Boolean) {

    }

    /**
     * Called back by the view model when the upload ends. It sets result code 200 on the host
     * activity, hides the spinner and finishes the activity.
     */
    fun setResultForExternalActivity() {
        activity?.setResult(200)
        view?.findViewById<ProgressBar>(R.id.create_post_settings_spinner)?.let(::hide)
        activity?.finish()
    }

    // Viewers picked on the invite screen
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from the invite request is handled here; other results go to the
        // superclass.
        if (requestCode == CaseSettingsActivity.getRequestCode() && resultCode == Activity.RESULT_OK) {
            val case: Case? = data?.getParcelableExtra("net.fenratix.android.cases.CASE")
            val members: List<NetworkMember> =
                case?.viewers ?: emptyList()

            // The viewers of the returned case replace the current list; a missing case or missing
            // viewers give an empty list.
            viewModel.setViewers(members.toMutableList())
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_create_post_settings, container, false)
    }

    /**
     * Runs on every return to this screen, such as after a guidance activity, so the dirty
     * observer refreshes the status label.
     */
    override fun onResume() {
        super.onResume()

        viewModel.markDirty()
    }

    /**
     * The listeners must be set up before selectInitialVisibility and after the view exists, since
     * every setup step finds its widgets through view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecommendedGroups()
        setupVisibilityGroup()
        setupCpdCheckBox()
        selectInitialVisibility()
        setupAccreditationViews()
    }
}
