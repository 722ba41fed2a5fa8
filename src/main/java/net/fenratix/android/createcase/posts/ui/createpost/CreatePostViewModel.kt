package net.fenratix.android.createcase.posts.ui.createpost

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.analytics.Provider2
import app.base.BaseViewModel
import app.casevalidation.CaseValidator
import app.casevalidation.ValidationError
import extensions.letBoth
import extensions.toDate
import extensions.toTime
import java.lang.reflect.Type
import java.text.ParseException
import lf.d_2
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.responses.Reply
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.SeniorityGroup
import net.fenratix.android.cases.CaseRepository
import net.fenratix.android.cases.CaseRepository2
import net.fenratix.android.cases.models.Answer
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.consent.ConsentStatus
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.createcase.model.Accreditation.AccreditationStatus
import net.fenratix.android.createcase.posts.ui.createpost.PostEditMode.*
import net.fenratix.android.createcase.view.EditablePollView
import net.fenratix.android.feed.models.FeedTarget.PublishingStatus
import net.fenratix.android.media.CaseMediaActivity
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.signup.SignupPreferences
import net.fenratix.android.specialties.SpecialtiesActivity
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.PollDurationHelper
import net.fenratix.android.utils.PostType
import net.fenratix.android.utils.SavedData
import net.fenratix.android.utils.getPostType
import net.fenratix.android.utils.isNotNull
import net.fenratix.android.utils.isNull

class CreatePostViewModel : BaseViewModel() {

    lateinit var repo: CaseRepository2
    lateinit var senioritites: List<SeniorityGroup>
        private set
    lateinit var uneditedCase: Case
        private set
    lateinit var editedCase: Case
        private set
    var errorMessage = ""
        private set
    private var consentChanged = false

    var editMode: Boolean = false
    var feedSource: String? = null
        private set
    var groupIndex: Int = -1
        private set
    var selectedGroup: GroupsRepository.GroupKind? = null
        private set
    var groupName: String? = null
        private set
    private var savedData: ActivityPostState? = null

    val isPublishable: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val publishStatus: MutableLiveData<PostEditMode> by lazy { MutableLiveData<PostEditMode>() }
    val hasChanges: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val caseFiles: MutableLiveData<List<CaseFile>> by lazy { MutableLiveData<List<CaseFile>>() }
    val specialties: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }
    val visibilityLabel: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val tags: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }
    val dirty: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val loading: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val consentStatus: MutableLiveData<ConsentStatus> by lazy { MutableLiveData<ConsentStatus>() }

    fun initialize(
        caseRepository: CaseRepository2, seniorityGroup: List<SeniorityGroup>, case: Case, feedSource: String?, groupIndex: Int,
        group: GroupsRepository.GroupKind?, groupName: String?, savedData: ActivityPostState
    ) {
        repo = caseRepository
        uneditedCase = case
        // Keep a separate copy so uneditedCase stays the baseline that isChanged and both
        // accreditation notices compare against.
        editedCase = Case(uneditedCase)
        hasChanges.p(false)
        publishStatus.p(resolveEditState(case))
        // A missing or NONE consent status is shown as NOT_NEEDED. The case itself keeps its own
        // value, which onMediaClick still reads.
        consentStatus.p(
            if (!isNull(editedCase.getConsentStatus()))
                if (editedCase.getConsentStatus() != ConsentStatus.NONE)
                    editedCase.getConsentStatus()
                else ConsentStatus.NOT_NEEDED
            else ConsentStatus.NOT_NEEDED
        )
        visibilityLabel.p(editedCase.getVisibility())
        senioritites = seniorityGroup
        this.feedSource = feedSource
        this.groupIndex = groupIndex
        selectedGroup = group
        this.groupName = groupName
        this.savedData = savedData
    }

    private fun resolveEditState(case: Case): PostEditMode = when (getPostType(case)) {
        PostType.CASE -> getCasePostEditMode(case)
        PostType.QUICK_POST -> getQuickPostEditMode(case)
        PostType.QUICK_POST_WITH_POLL -> getQuickPostWithPollEditMode(case)
        PostType.CASE_WITH_POLL -> getCaseWithPollEditMode(case)
        PostType.POLL -> getPollEditMode(case)
    }

    fun getCaseFilesList(): List<CaseFile> = editedCase.getFiles() ?: emptyList()

    fun hasCaseFiles(): Boolean = editedCase.getFiles()?.isNotEmpty() ?: false

    fun hasLikes(): Boolean = uneditedCase.getLikes() > 0

    /**
     * Invite-only means exactly one viewer, of group or institution type, with invite visibility.
     */
    fun isGroupInviteOnly() = editedCase.getViewers()?.let {
        it.size == 1 &&
                (it[0].getType() == Typeable.TargetType.GROUP || it[0].getType() == Typeable.TargetType.INSTITUTION) &&
                editedCase.getVisibility() == CaseVisibility.INVITE.shortName
    } ?: false

    fun isInstitutionPost(): Boolean {
        return editedCase.getViewers()?.get(0)?.getType() == Typeable.TargetType.INSTITUTION
    }

    fun isPollPost(): Boolean {
        return editedCase.getCreatedAs() == "poll"
    }

    fun getPollQuestion(): String {
        return editedCase.getPoll()?.question ?: ""  // Return the poll question or default text
    }

    /**
     * Without a poll, four empty answer slots are offered.
     */
    fun getPollAnswers(): ArrayList<Answer> {
        return editedCase.getPoll()?.answers ?: arrayListOf(
            Answer(""),
            Answer(""),
            Answer(""),
            Answer("")
        )
    }

    fun getPollDuration(): String? {
        return editedCase.getPoll()?.duration
    }

    /**
     * The start time is recovered from the original expiry and the given duration. The new expiry
     * is that start plus the duration. Nothing changes when no time can be derived.
     */
    fun updatePollDuration(pollDuration: String) {
        val oldDuration = uneditedCase.getPoll()?.expiresAt?.let {
            PollDurationHelper().getStartTime(it.toTime(), pollDuration)
        } ?: sl.f_2.R()
        val newDuration = oldDuration?.W(sl.l_2.g(pollDuration))
        newDuration?.let {
            editedCase.getPoll()?.expiresAt = it.toDate()
            editedCase.getPoll()?.duration = pollDuration
            refreshValidation()
        }
    }

    /**
     * With a blank duration, the original expiry is formatted as it is. Otherwise a new expiry is
     * computed from the original expiry, its stored duration and the requested one. The result is
     * null when the original poll has no expiry or duration.
     */
    fun formatPollDuration(pollDuration: String = ""): String? {
        if (pollDuration.isBlank()) {
            uneditedCase.getPoll()?.expiresAt?.let {
                return PollDurationHelper().formatExpiry(it.toTime(), ::ignoreDateError)
            }
        }
        val oldDuration = uneditedCase.getPoll()?.expiresAt?.let { expiresAt ->
            uneditedCase.getPoll()?.duration?.let {
                PollDurationHelper().getNewExpiry(expiresAt.toTime(), it, pollDuration)
            }
        }
        refreshValidation()
        return oldDuration?.let {
            PollDurationHelper().formatExpiry(it, ::ignorePollDateError)
        }
    }

    /**
     * Stored ids and the specialties LiveData are both derived from the same parsed list.
     */
    fun setSpecialtiesFromJson(json: String?, type: Type?) {
        val specialtyList: List<Specialty>? = BaseRepository.gson.fromJson(json, type)
        editedCase.setSpecialties(Specialty.toIdList(specialtyList))
        specialties.p(Specialty.toIdList(specialtyList))
        refreshValidation()
    }

    fun getSelectedSpecialties(context: Context): Pair<List<Specialty>, Boolean> {
        val list = SignupPreferences.getSpecialties(context, editedCase.getSpecialties())
        return Pair(list, editedCase.getCreatedAs()?.contentEquals("quick post") ?: false)
    }

    fun getFirstMemberName(): String? {
        return getNetworkMembers()?.get(0)?.getDisplayName()
    }

    fun getNetworkMembers() = editedCase.getViewers()

    fun setViewers(viewers: List<NetworkMember>) {
        editedCase.setViewers(viewers)
    }

    fun restoreEditedCase(editedCopy: Case?) {
        if (editedCopy != null) {
            editedCase = editedCopy
        }
        refreshValidation()
    }

    /**
     * A poll added to a published case gets no default duration; only unpublished ones use the
     * saved default.
     */
    fun addPoll(context: Context?) {
        if (!editedCase.isPublished()) {
            val editedPoll = Poll()
            editedPoll.duration = SignupPreferences.getDefaultPollDuration(context)
            editedCase.setPoll(editedPoll)
            publishStatus.p(UNPUBLISHED_CASE_WITH_POLL_EDIT)
        } else {
            editedCase.setPoll(Poll())
            publishStatus.p(PUBLISHED_CASE_WITH_NEW_POLL_EDIT)
        }
        refreshValidation()
    }

    fun clearPoll() {
        editedCase.setPoll(null)
        publishStatus.p(
            if (!editedCase.isPublished())
                UNPUBLISHED_CASE_EDIT
            else PUBLISHED_CASE_EDIT
        )
        refreshValidation()
    }

    fun setDescription(value: String?) {
        // Quick posts take their title from the description.
        editedCase.setDescription(value)
        // quick posts take their title from the description
        if (editedCase.getCreatedAs()?.contentEquals("quick-post") == true) {
            // The title is the first 45 characters of the description. A null description gives a
            // null title.
            editedCase.setTitle(editedCase.getDescription()?.take(45))
        }
        refreshValidation()
    }

    fun getTitle(): String {
        return editedCase.getTitle() ?: ""
    }

    fun getDescription(): String {
        return editedCase.getDescription() ?: ""
    }

    fun setTitle(value: String?) {
        editedCase.setTitle(value)
        refreshValidation()
    }

    fun refreshIfQuickPost() {
        if (editedCase.getCreatedAs()?.contentEquals("quick-post") == true) {
            refreshValidation()
        }
    }

    fun getFirstAccreditationOrNull() = editedCase.getAccreditations()?.get(0)

    fun getVisibility(): CaseVisibility {
        return CaseVisibility.fromString(editedCase.getVisibility())
    }

    fun getAccreditations(): ArrayList<Accreditation> {
        return editedCase.getAccreditations() ?: ArrayList()
    }

    fun getSpecialtyIds(): List<String> {
        return editedCase.getSpecialties() ?: ArrayList()
    }

    fun getTagList(): List<String> {
        return editedCase.getTags() ?: ArrayList()
    }

    fun addTag(sequence: CharSequence?) {
        val list = editedCase.getTags() ?: ArrayList()
        if (!list.contains(sequence)) {
            editedCase.getTags()?.add(sequence.toString())
            tags.p(editedCase.getTags())
        }
        Logger.logValue(list)
    }

    fun removeTag(text: CharSequence) {
        val list = editedCase.getTags() ?: ArrayList()
        if (list.contains(text)) {
            editedCase.getTags()?.remove(text.toString())
            tags.p(editedCase.getTags())
        }
        Logger.logValue(list)
    }

    fun markDirty() {
        dirty.p(true)
    }

    /**
     * Falls back to the capitalised NONE label when either case lacks accreditations. Otherwise
     * the label is chosen from the original and edited statuses, and the first matching branch
     * wins.
     */
    fun getAccreditationNotice(): String {
        var accreditationNotice = AccreditationStatus.NONE.serverName.capitalize()

        letBoth(
            uneditedCase.getAccreditations()?.get(0) to
                    editedCase.getAccreditations()?.get(0)
        ) { orig, edit ->
            accreditationNotice =
                if (orig.status == AccreditationStatus.REJECTED && edit.status == AccreditationStatus.REQUESTED) "CPD credit will be requested"
                else if (orig.status == AccreditationStatus.NONE && edit.status == AccreditationStatus.REQUESTED) "CPD credit will be requested"
                else if (isChanged() && (orig.status == AccreditationStatus.NONE || orig.status == AccreditationStatus.REJECTED) && edit.status != AccreditationStatus.NONE) AccreditationStatus.REQUESTED.serverName.capitalize()
                else if (orig.status == AccreditationStatus.REJECTED && edit.status == AccreditationStatus.REJECTED) orig.postingLabel
                else if ((orig.status != AccreditationStatus.REQUESTED || edit.status != AccreditationStatus.REQUESTED) && orig.status != AccreditationStatus.ACCREDITED)
                    // An unpublished post whose request is still pending shows the original
                    // posting label instead of the status name.
                    if (!isPublished() && orig.status == AccreditationStatus.REQUESTED && edit.status == AccreditationStatus.REQUESTED) orig.postingLabel
                    else edit.status.serverName.capitalize()
                else orig.postingLabel
        }

        return accreditationNotice
    }

    /**
     * Same decision order as getAccreditationNotice, but it returns request labels and prompts for
     * a request when the edit is NONE.
     */
    fun getUpdatedAccreditationNotice(): String {
        var accreditationNotice = AccreditationStatus.NONE.serverName.capitalize()

        letBoth(
            uneditedCase.getAccreditations()?.get(0) to
                    editedCase.getAccreditations()?.get(0)
        ) { orig, edit ->
            accreditationNotice =
                if (edit.status == AccreditationStatus.NONE) "Request CPD accreditation for posting this"
                else if (isChanged() && (orig.status == AccreditationStatus.NONE || orig.status == AccreditationStatus.REJECTED) && edit.status != AccreditationStatus.NONE) edit.requestLabel
                else if (orig.status == AccreditationStatus.REJECTED && edit.status == AccreditationStatus.REJECTED) orig.requestLabel
                else if ((orig.status != AccreditationStatus.REQUESTED || edit.status != AccreditationStatus.REQUESTED) && orig.status != AccreditationStatus.ACCREDITED)
                    if (!isPublished() && orig.status == AccreditationStatus.REQUESTED && edit.status == AccreditationStatus.REQUESTED) orig.requestLabel
                    else edit.status.serverName.capitalize()
                else orig.requestLabel
        }

        return accreditationNotice
    }

    fun getValidationErrors(): List<ValidationError> = CaseValidator().getErrors(editedCase)

    fun publishIfValid() {
        if (CaseValidator().isValid(editedCase)) {
            uploadCase(false)
        }
    }

    fun updateConsent(consent: ConsentStatus) {
        editedCase.updateConsent(consent)
        consentStatus.p(consent)
        consentChanged = true
    }

    /**
     * With an empty file list, NONE and NO_IMAGE consent, and NOT_NEEDED consent on a text-only
     * post, go to the consent flow first. A null file list skips this check and opens the picker
     * directly.
     */
    fun onMediaClick(fragment: CreatePostFragment) {
        if (editedCase.getFiles()?.size == 0) {
            if (editedCase.getConsentStatus() == ConsentStatus.NONE) {
                openConsentFlow(fragment, true)
                return
            } else if (editedCase.getConsentStatus() == ConsentStatus.NO_IMAGE) {
                openConsentFlow(fragment, true)
                return
            } else if (editedCase.getConsentStatus() == ConsentStatus.NOT_NEEDED) {
                if (editedCase.isTextOnly()) {
                    openConsentFlow(fragment, true)
                    return
                }
            }
        }
        // The picker opens on the first image when files exist, and with -1 when there are none.
        openMediaPicker(fragment, editedCase, editedCase.getFiles()?.run {
            when {
                isNotEmpty() -> 0
                else -> -1
            }
        } ?: -1)
    }

    private fun openConsentFlow(fragment: CreatePostFragment, show: Boolean) {
        fragment.showConsentFlow(show)
    }

    private fun openMediaPicker(fragment: Fragment, case: Case, initialImagePosition: Int) {
        val intent = CaseMediaActivity.createIntent(fragment.requireContext(), case, initialImagePosition)
        fragment.startActivityForResult(intent, getMediaPickerResultCode(), null)
    }

    fun setCaseFileTitle(title: String, index: Int) {
        val file = (editedCase.getFiles() ?: emptyList()).get(index).mutableCopy()
        file.setTitle(title)
        editedCase.replaceFile(file)
    }

    /**
     * Request code for the specialties picker; results with this code carry the chosen
     * specialties.
     */
    private fun getSpecialtiesActivityResultCode(): Int = 7

    /**
     * Request code for the media picker started in openMediaPicker.
     */
    private fun getMediaPickerResultCode(): Int = 9

    /**
     * hasChanges is cleared as soon as the upload starts, without waiting for the response.
     */
    fun saveDraft() {
        uploadCase(true)
        hasChanges.p(false)
    }

    fun uploadCase(saveAsDraft: Boolean) {
        // Status and accreditations are fixed on editedCase before createCase is called, so the
        // upload carries them.
        toggleEditStatus(saveAsDraft)
        syncAccreditations()
        repo.createCase(editedCase)
            ?.observeOn(pe.a_2.a())
            ?.let { observable ->
                d_2.d(observable, ::handleError, {}, { response ->
                    handleUploadResponse(saveAsDraft, response as ResponseReply<Case>)
                })
            }?.let { disposables.add(it) }
        publishStatus.p(CURRENTLY_UPLOADING)
    }

    private fun uploadEditedCase() {
        loading.p(true)
        val observable = CaseRepository.saveCase(editedCase, false)
            .observeOn(pe.a_2.a())
        disposables.add(d_2.d(observable, ::handleUploadError, { finishUpload() }, ::applyUploadedCase))
    }

    fun setCaseFiles(files: ArrayList<CaseFile>?) {
        files?.let {
            editedCase.setFiles(it)
            caseFiles.p(it)
            // Setting files saves the case to the server straight away, not only at publish time.
            uploadEditedCase()
        }
        refreshValidation()
    }

    fun uploadVisibilityChanges(callbackFunc: () -> Unit) {
        loading.p(true)
        val observable = CaseRepository.saveCase(editedCase, isPublished())
            .observeOn(pe.a_2.a())
        disposables.add(d_2.d(observable, ::handleVisibilityError, { callbackFunc.invoke() }, ::applyVisibilityCase))
    }

    private fun applyUploadedCase(reply: ResponseReply<Case>) {
        setEditedCase(reply.getResponse())
    }

    fun onAccreditationChanged(show: Boolean) {
        updateAccreditationStatus(show)
        dirty.p(true)
    }

    /**
     * Both lists must be non-null for letBoth to run. requestIfRejected then checks that both are
     * non-empty.
     */
    private fun syncAccreditations() {
        letBoth(
            uneditedCase.getAccreditations() to
                    editedCase.getAccreditations()
        ) { orig, edit -> requestIfRejected(orig, edit) }
    }

    fun openSpecialtiesPicker(createPostFragment: Fragment) {
        val gson = BaseRepository.gson
        val serializedData = gson.toJson(
            SignupPreferences.getSpecialtyChoices(
                createPostFragment.context,
                editedCase.getSpecialties(),
                true
            )
        )
        val intent =
            SpecialtiesActivity.createIntent(createPostFragment.context, serializedData, SpecialtiesActivity.Mode.EDIT_CASE)
        createPostFragment.startActivityForResult(intent, getSpecialtiesActivityResultCode())
    }

    fun setTextOnly(value: Boolean) {
        editedCase.setTextOnly(value)
    }

    fun setVisibility(s: String) {
        editedCase.setVisibility(s)
        visibilityLabel.p(s)
    }

    /**
     * The with receiver is bound to the case held before reassignment, so getPoll() inside the
     * block reads the old poll, not the server's. The server reply replaces the case, but the
     * local poll, title, description, accreditations and visibility are copied back onto it, so
     * in-progress edits survive a save.
     */
    private fun setEditedCase(updatedCase: Case) {
        with(editedCase) {
            val original = editedCase
            editedCase = updatedCase
            getPoll()?.let { editedCase.setPoll(it) }
            original.getTitle()?.let { editedCase.setTitle(it) }
            original.getDescription()?.let { editedCase.setDescription(it) }
            original.getAccreditations()?.let { editedCase.setAccreditations(it) }
            original.getVisibility()?.let { editedCase.setVisibility(it) }
        }
    }

    private fun getCasePostEditMode(case: Case) = (
            when (case.getStatus()) {
                PublishingStatus.DRAFT -> DRAFT_CASE_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_CASE_EDIT
                PublishingStatus.UNSAVED -> UNPUBLISHED_CASE_EDIT
                // Pending states are edited as published posts.
                PublishingStatus.PENDING -> PUBLISHED_CASE_EDIT
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_CASE_EDIT
            }
            )

    private fun getQuickPostEditMode(case: Case) = (
            when (case.getStatus()) {
                PublishingStatus.DRAFT -> DRAFT_QUICK_POST_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_QUICK_POST_EDIT
                PublishingStatus.UNSAVED -> UNPUBLISHED_QUICK_POST_EDIT
                PublishingStatus.PENDING -> PUBLISHED_QUICK_POST_EDIT
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_QUICK_POST_EDIT
            }
            )

    private fun getQuickPostWithPollEditMode(case: Case) = (
            when (case.getStatus()) {
                // A draft with likes is treated as a previously published post.
                PublishingStatus.DRAFT -> if (case.getLikes() > 0) DRAFT_QUICK_POST_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED else DRAFT_QUICK_POST_WITH_POLL_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_QUICK_POST_WITH_POLL_EDIT
                // This combination is rejected outright, so resolveEditState throws for it during
                // initialize.
                PublishingStatus.UNSAVED -> throw IllegalStateException("Unpublished Quick Posts can't have Polls")
                PublishingStatus.PENDING,
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_QUICK_POST_WITH_POLL_EDIT
            }
            )

    private fun getCaseWithPollEditMode(case: Case) = (
            when (case.getStatus()) {
                PublishingStatus.DRAFT -> if (case.getLikes() > 0) DRAFT_CASE_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED else DRAFT_CASE_WITH_POLL_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_CASE_WITH_POLL_EDIT
                PublishingStatus.UNSAVED -> UNPUBLISHED_CASE_WITH_POLL_EDIT
                PublishingStatus.PENDING,
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_CASE_WITH_POLL_EDIT
            }
            )

    private fun getPollEditMode(case: Case) = (
            when (case.getStatus()) {
                PublishingStatus.DRAFT -> if (case.getLikes() > 0) DRAFT_POLL_EDIT_PREVIOUSLY_PUBLISHED else DRAFT_POLL_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_POLL_EDIT
                PublishingStatus.UNSAVED -> UNPUBLISHED_POLL_EDIT
                PublishingStatus.PENDING,
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_POLL_EDIT
            }
            )

    private fun refreshValidation() {
        // Change detection runs before the REJECTED-to-REQUESTED flip below, so the flip itself
        // cannot feed into this call's result.
        val changed = isChanged()
        val accreditationStatus =
            editedCase.getAccreditations()?.get(0)?.status ?: AccreditationStatus.NONE
        // A rejected accreditation is re-requested as soon as the post differs from the original.
        if (accreditationStatus == AccreditationStatus.REJECTED && changed) {
            editedCase.getAccreditations()!![0].status = AccreditationStatus.REQUESTED
            dirty.p(true)
        }
        hasChanges.p(changed)
        updatePublishable()
    }

    private fun updatePublishable() {
        isPublishable.p(
            CaseValidator().isValid(editedCase)
        )
    }

    /**
     * A draft save only sets the status. Publishing also updates the publishing status from the
     * created-as type, and a post with no files is forced to text-only with consent NOT_NEEDED, so
     * a missing image cannot block consent.
     */
    private fun toggleEditStatus(forDraft: Boolean) {
        when (forDraft) {
            true -> editedCase.setStatus(PublishingStatus.DRAFT)
            else -> {
                editedCase.getCreatedAs()?.let { editedCase.updatePublishingStatus(it.contentEquals("quick post")) }
                with(editedCase.getConsentStatus()) {
                    if ((this == ConsentStatus.NO_IMAGE || this == ConsentStatus.NONE) && !editedCase.hasFiles()) editedCase.updateConsent(
                        ConsentStatus.NOT_NEEDED
                    )
                }
                if (!editedCase.hasFiles()) {
                    editedCase.setTextOnly(true)
                }
            }
        }
    }

    // Compares the edited post with the original one
    private fun isChanged(): Boolean {
        // When the edited poll has no answer list, the optional third and fourth answers count as
        // matching. A missing answer on both sides also matches, because getOrNull gives null for
        // each.
        val thirdAnswerMatches = editedCase.getPoll()?.answers?.let {
            it.getOrNull(2) == uneditedCase.getPoll()?.answers?.getOrNull(2)
        } ?: true
        val fourthAnswerMatches = editedCase.getPoll()?.answers?.let {
            it.getOrNull(3) == uneditedCase.getPoll()?.answers?.getOrNull(3)
        } ?: true
        // An unsaved quick post that has any media always counts as changed, even when the file
        // counts match.
        val quickPostHasImages = editedCase.getCreatedAs()?.contentEquals("quick-post") == true &&
                (editedCase.getMediaFiles()?.size ?: 0) > 0 && editedCase.getStatus() == PublishingStatus.UNSAVED
        val fileCountUnchanged =
            (editedCase.getMediaFiles()?.size ?: 0) == (uneditedCase.getMediaFiles()?.size ?: 0) && !quickPostHasImages
        val pollSameAsOriginal =
            editedCase.getPoll()?.question == uneditedCase.getPoll()?.question && editedCase.getPoll()?.answers
                ?.getOrNull(0) == uneditedCase.getPoll()?.answers?.getOrNull(0) && editedCase.getPoll()?.answers
                ?.getOrNull(1) == uneditedCase.getPoll()?.answers?.getOrNull(1) && thirdAnswerMatches && fourthAnswerMatches &&
                    editedCase.getPoll()?.duration == uneditedCase.getPoll()?.duration

        val caseEventsUnchanged =
            editedCase.getTitle() == uneditedCase.getTitle() && editedCase.getDescription() == uneditedCase.getDescription() && editedCase.getSpecialties() == uneditedCase.getSpecialties()

        // consentChanged is never reset here, so after any consent update the post stays changed
        // even if the same status is chosen again.
        val accreditationUnchanged = editedCase.getVisibility() == uneditedCase.getVisibility() &&
                editedCase.getAccreditations() == uneditedCase.getAccreditations() && editedCase.getTags() == uneditedCase.getTags() &&
                !(consentChanged)

        val networkUnchanged =
            editedCase.getViewers() == uneditedCase.getViewers() && fileCountUnchanged

        val unchanged = pollSameAsOriginal && caseEventsUnchanged && accreditationUnchanged && networkUnchanged

        return !unchanged
    }

    /**
     * The new status is derived from the original accreditation, not the current edit. An original
     * ACCREDITED or any other status stays ACCREDITED whatever the toggle says. This assumes
     * editedCase has accreditations whenever uneditedCase does.
     */
    private fun updateAccreditationStatus(display: Boolean) {
        uneditedCase.getAccreditations()?.let {
            editedCase.getAccreditations()!![0].status =
                when (it[0].status) {
                    AccreditationStatus.NONE -> if (display) AccreditationStatus.REQUESTED else AccreditationStatus.NONE
                    AccreditationStatus.REQUESTED -> if (display) AccreditationStatus.REQUESTED else AccreditationStatus.NONE
                    // A rejected accreditation left on stays REJECTED here. refreshValidation and
                    // syncAccreditations later turn it into REQUESTED.
                    AccreditationStatus.REJECTED -> if (display) AccreditationStatus.REJECTED else AccreditationStatus.NONE
                    else -> AccreditationStatus.ACCREDITED
                }
        }
    }

    private fun handleVisibilityError(throwable: Throwable) {
        Logger.logError("Error uploading visibility changes", throwable)
    }

    private fun applyVisibilityCase(reply: ResponseReply<Case>) {
        setEditedCase(reply.getResponse())
    }

    private fun isPublished(): Boolean {
        return editedCase.isPublished()
    }

    private fun handleError(throwable: Throwable) {
        Logger.reportError("Error uploading post", throwable)
        errorMessage = throwable.localizedMessage ?: "Unable to publish post"
        publishStatus.p(PUBLISHING_ERROR)
    }

    private fun handleUploadResponse(
        saveAsDraft: Boolean,
        response: ResponseReply<Case>
    ) {
        Logger.log("case upload response $response")

        val status = if (response.isSuccess()) {
            val actionDesc = if (saveAsDraft) "Save draft" else "Publish"
            AnalyticsTracker.trackEventWithTargets(
                "Edit case",
                actionDesc,
                CaseRepository.getRemoteId(editedCase),
                Provider2.DEFAULT
            )
            AnalyticsTracker.trackCasePublish(editedCase, editedCase.getCreatedAs())
            // On success the server's case replaces the edited one; this happens after the
            // analytics calls, which use the local copy.
            this.editedCase = response.getResponse() as Case
            PUBLISHED_SUCCESSFULLY
        } else {
            handleUploadFailure(response, saveAsDraft)
        }
        publishStatus.p(status)
    }

    private fun handleUploadFailure(
        response: ResponseReply<Case>,
        saveAsDraft: Boolean
    ): PostEditMode {
        val errorCode = response.getErrorCode()
        AnalyticsTracker.trackCasePublishFailed(errorCode, editedCase)
        errorMessage = response.getErrorDescription() ?: "Unable to save post"
        val actionDesc = if (saveAsDraft) "Save draft failed" else "Publish failed"
        AnalyticsTracker.trackEventWithTargets(
            "Edit case",
            actionDesc,
            CaseRepository.getRemoteId(editedCase),
            Provider2.DEFAULT
        )
        return PUBLISHING_ERROR
    }

    private fun handleUploadError(throwable: Throwable) {
        Logger.logError("Error uploading case files", throwable)
        loading.p(false)
    }

    private fun finishUpload() {
        loading.p(false)
        refreshValidation()
    }

    private fun ignoreDateError(value: ParseException) {
    }

    private fun ignorePollDateError(value: ParseException) {
    }

    private fun requestIfRejected(
        originalAccreditations: ArrayList<Accreditation>,
        updatedAccreditations: ArrayList<Accreditation>
    ) {
        // A previously rejected accreditation that is still switched on is sent as REQUESTED. One
        // switched off (NONE) is left as it is.
        if (originalAccreditations.size != 0 && updatedAccreditations.size != 0 &&
            originalAccreditations[0].status == AccreditationStatus.REJECTED &&
            updatedAccreditations[0].status != AccreditationStatus.NONE
        ) {
            updatedAccreditations[0].status = AccreditationStatus.REQUESTED
        }
    }

    fun applyPollChanges(pollData: EditablePollView.PollData) {
        val poll = editedCase.getPoll()

        if (poll != null) {
            applyPollData(poll, pollData)
        }

        refreshValidation()
    }

    /**
     * A blank question keeps the old one. Answers overwrite by index and extra ones are appended.
     * Existing answers beyond the new list are kept.
     */
    private fun applyPollData(
        poll: Poll,
        newPoll: EditablePollView.PollData
    ) {
        if (!newPoll.question.isBlank()) poll.question = newPoll.question
        if (newPoll.answers.isNotEmpty()) {
            for ((index, answer) in newPoll.answers.withIndex()) {
                if (answer.isNotNull()) {
                    if (poll.answers.size > index) {
                        poll.answers[index].text = answer
                    } else {
                        poll.answers.add(Answer(answer))
                    }
                }
            }
        }
    }

    fun deleteCase() {
        disposables.add(
            d_2.d(
                CaseRepository.deleteCase(editedCase.getId()),
                { onDeleteError(it) }, { onDeleteSuccess() }, { reply -> ignoreDeleteReply(reply) })
        )
    }

    private fun onDeleteSuccess() {
        publishStatus.p(DELETE_SUCCESS)
    }

    private fun onDeleteError(throwable: Throwable) {
        publishStatus.p(DELETE_ERROR)
    }

    private fun ignoreDeleteReply(reply: Reply) {}

    /**
     * The server copy is removed when the post started as local, is no longer local, and is not
     * published.
     */
    fun deleteIfEmptyDraft() {
        val wasDraft = uneditedCase.isLocalCase()
        val isDraft = editedCase.isLocalCase()
        val isPublished = editedCase.isPublished()
        if (wasDraft && !isDraft && !isPublished) {
            deleteCase()
        }
    }

    fun shouldConfirmPublish(context: Context): Boolean {
        // Confirmation is asked for when no activity flags are stored.
        return SavedData(context).getActivityFlags()?.getConfirmPublishOfPublicPost() ?: true
    }
}
