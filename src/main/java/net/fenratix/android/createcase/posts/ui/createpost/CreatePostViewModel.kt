/*
 * Holds the post editor's state: an untouched copy of the post and a working copy that the setters
 * change, plus LiveData fields the screen observes. initialize must run first because it sets the
 * lateinit repository and both copies; loadInitialState then publishes the lists and runs
 * validation once. Most setters end in refreshValidation, which compares the working copy with the
 * original through isChanged, turns a rejected accreditation back into requested once something
 * has changed, and publishes hasChanges and isPublishable. Publishing, drafts, file saves,
 * visibility saves and deletion run as Rx streams whose disposables go into subscriptions. Their
 * replies either replace the working copy or move publishStatus to a success or error mode.
 */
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import org.threeten.bp.Instant
import org.threeten.bp.Period
import org.threeten.bp.ZoneOffset
import net.fenratix.android.R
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

    /**
     * Set by initialize. Only uploadCase uses it; file, visibility and delete requests call
     * CaseRepository directly instead.
     */
    lateinit var repo: CaseRepository2
    lateinit var seniorityGroups: List<SeniorityGroup>
        private set
    /**
     * The baseline for isChanged, the accreditation notices, the like count and the poll expiry
     * maths. Only initialize assigns it.
     */
    lateinit var uneditedCase: Case
        private set
    /**
     * Starts as a copy of uneditedCase. It is replaced by restoreEditedCase, by setEditedCase
     * after a file or visibility save, and by a successful upload reply.
     */
    lateinit var editedCase: Case
        private set
    /**
     * handleError and handleUploadFailure write this before they set PUBLISHING_ERROR, so an
     * observer that reacts to that mode reads the current text.
     */
    var errorMessage = ""
        private set
    /**
     * Only updateConsent sets this, and nothing resets it. After consent is touched once,
     * isChanged reports a change even if the same status is chosen again.
     */
    private var consentChanged = false

    var editMode: Boolean = false
    var feedSource: String? = null
        private set
    var requestCode: Int = -1
        private set
    var groupKind: GroupsRepository.GroupKind? = null
        private set
    var groupId: String? = null
        private set
    private var savedData: ActivityPostState? = null

    val isPublishable: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * Carries the edit mode chosen by resolveEditState, addPoll and clearPoll, and also the
     * outcomes CURRENTLY_UPLOADING, PUBLISHED_SUCCESSFULLY, PUBLISHING_ERROR, DELETE_SUCCESS and
     * DELETE_ERROR.
     */
    val publishStatus: MutableLiveData<PostEditMode> by lazy { MutableLiveData<PostEditMode>() }
    val hasChanges: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val caseFiles: MutableLiveData<List<CaseFile>> by lazy { MutableLiveData<List<CaseFile>>() }
    val specialties: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }
    val visibilityLabel: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val tags: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }
    /**
     * Only ever set to true in this class.
     */
    val dirty: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val loading: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val consentStatus: MutableLiveData<ConsentStatus> by lazy { MutableLiveData<ConsentStatus>() }

    fun initialize(
        caseRepository: CaseRepository2, seniorityGroups: List<SeniorityGroup>, case: Case, feedSource: String?, requestCode: Int,
        groupKind: GroupsRepository.GroupKind?, groupId: String?, savedData: ActivityPostState
    ) {
        repo = caseRepository
        uneditedCase = case
        // Edits go to this copy made through Case's copy constructor, so isChanged can compare it
        // with the untouched original.
        editedCase = Case(uneditedCase)
        hasChanges.setValue(false)
        // The mode is chosen once from post type and status; addPoll and clearPoll override it
        // later.
        publishStatus.setValue(resolveEditState(case))
        // A null or NONE consent is shown as NOT_NEEDED, but editedCase.consentStatus keeps its
        // value, so onMediaClick can still see NONE.
        consentStatus.setValue(
            if (!isNull(editedCase.consentStatus))
                if (editedCase.consentStatus != ConsentStatus.NONE)
                    editedCase.consentStatus
                else ConsentStatus.NOT_NEEDED
            else ConsentStatus.NOT_NEEDED
        )
        visibilityLabel.setValue(editedCase.visibility)
        this.seniorityGroups = seniorityGroups
        this.feedSource = feedSource
        this.requestCode = requestCode
        this.groupKind = groupKind
        this.groupId = groupId
        this.savedData = savedData
    }

    /**
     * Dispatches on the post type to one of the five status tables at the bottom of the class.
     */
    private fun resolveEditState(case: Case): PostEditMode = when (case.getPostType()) {
        PostType.CASE -> getCasePostEditMode(case)
        PostType.QUICK_POST -> getQuickPostEditMode(case)
        PostType.QUICK_POST_WITH_POLL -> getQuickPostWithPollEditMode(case)
        PostType.CASE_WITH_POLL -> getCaseWithPollEditMode(case)
        PostType.POLL -> getPollEditMode(case)
    }

    fun getCaseFilesList(): List<CaseFile> = editedCase.files ?: emptyList()

    /**
     * A null file list counts as no files.
     */
    fun hasCaseFiles(): Boolean = editedCase.files?.isNotEmpty() ?: false

    /**
     * Reads the original, so the count comes from the loaded post rather than from edits.
     */
    fun hasLikes(): Boolean = uneditedCase.getLikes() > 0

    /**
     * True only when there is exactly one viewer, that viewer is a group or an institution, and
     * visibility equals the invite short name. Null viewers give false.
     */
    fun isGroupInviteOnly() = editedCase.viewers?.let {
        it.size == 1 &&
                (it[0].getType() == Typeable.TargetType.GROUP || it[0].getType() == Typeable.TargetType.INSTITUTION) &&
                editedCase.visibility == CaseVisibility.INVITE.shortName
    } ?: false

    fun isInstitutionPost(): Boolean {
        // Looks only at the first viewer. Null viewers make the comparison
        // null-versus-INSTITUTION, which is false.
        return editedCase.viewers?.get(0)?.getType() == Typeable.TargetType.INSTITUTION
    }

    fun isPollPost(): Boolean {
        // Compares createdAs with the literal "poll".
        return editedCase.createdAs == "poll"
    }

    fun getPollQuestion(): String {
        return editedCase.poll?.question ?: ""  // Return the poll question or default text
    }

    /**
     * Without a poll it returns four blank answers, built fresh on each call, so changes to that
     * list do not reach editedCase.
     */
    fun getPollAnswers(): ArrayList<Answer> {
        return editedCase.poll?.answer ?: arrayListOf(
            Answer(""),
            Answer(""),
            Answer(""),
            Answer("")
        )
    }

    fun getPollDuration(): String? {
        return editedCase.poll?.duration
    }

    fun updatePollDuration(pollDuration: String) {
        // With an existing expiry, PollDurationHelper moves it back by pollDuration to get the
        // start. If there is no expiry, or the helper returns null, the elvis falls back to now.
        val startTime = uneditedCase.poll?.expiresAt?.let {
            PollDurationHelper().subtractPeriod(it.toTime(), pollDuration)
        } ?: Instant.now()
        // pollDuration must be an ISO-8601 period that Period.parse accepts. For a new poll given
        // "P3D", expiry becomes now plus three days in UTC. A malformed string throws
        // DateTimeParseException.
        val newExpiry = startTime?.atZone(ZoneOffset.UTC)?.plus(Period.parse(pollDuration))?.toInstant()
        // If there is no new expiry, nothing changes and validation is skipped. If there is an
        // expiry but no poll, only validation runs.
        newExpiry?.let {
            editedCase.poll?.expiresAt = it.toDate()
            editedCase.poll?.duration = pollDuration
            refreshValidation()
        }
    }

    fun formatPollDuration(pollDuration: String = ""): String? {
        // A blank argument describes the original expiry and returns early, without revalidating.
        // If there is no original expiry, it falls through.
        if (pollDuration.isBlank()) {
            uneditedCase.poll?.expiresAt?.let {
                return PollDurationHelper().describeExpiry(it.toTime(), ::ignoreDateError)
            }
        }
        // Extends from the original expiry and duration; either one missing yields null.
        val newExpiry = uneditedCase.poll?.expiresAt?.let { expiresAt ->
            uneditedCase.poll?.duration?.let {
                PollDurationHelper().extendExpiryDate(expiresAt.toTime(), it, pollDuration)
            }
        }
        // Runs even when no new expiry could be computed.
        refreshValidation()
        return newExpiry?.let {
            PollDurationHelper().describeExpiry(it, ::ignorePollDateError)
        }
    }

    fun setSpecialtiesFromJson(json: String?, type: Type?) {
        // Decodes the picker's JSON with the shared Gson instance into the given list type. The
        // same id list goes to the case category and to the specialties LiveData.
        val specialtyList: List<Specialty>? = BaseRepository.gson.fromJson(json, type)
        editedCase.category = Specialty.collectIds(specialtyList)
        specialties.setValue(Specialty.collectIds(specialtyList))
        refreshValidation()
    }

    fun getSelectedSpecialties(context: Context): Pair<List<Specialty>, Boolean> {
        val list = SignupPreferences.getSpecialties(context, editedCase.category)
        // The flag is true only when createdAs equals "quick post" with a space; a null createdAs
        // gives false.
        return Pair(list, editedCase.createdAs?.contentEquals("quick post") ?: false)
    }

    /**
     * The label of the specialties row, and the labels of the post's specialties as its chips.
     */
    fun getSpecialtyTags(context: Context): Pair<String, List<String>> {
        val names = getSelectedSpecialties(context).first.map { it.label }
        // No selected specialties shows the case_add_tags label; otherwise case_tags.
        return Pair(context.getString(if (names.isEmpty()) R.string.case_add_tags else R.string.case_tags), names)
    }

    fun getFirstMemberName(): String? {
        // Null viewers give null.
        return getNetworkMembers()?.get(0)?.getDisplayName()
    }

    fun getNetworkMembers() = editedCase.viewers

    fun setViewers(viewers: List<NetworkMember>) {
        // toMutableList stores a new list, so later changes to the caller's list do not reach the
        // case. Nothing is revalidated here, so hasChanges waits for the next setter.
        editedCase.viewers = viewers.toMutableList()
    }

    /**
     * A null argument keeps the current working copy but still revalidates.
     */
    fun restoreEditedCase(editedCopy: Case?) {
        if (editedCopy != null) {
            editedCase = editedCopy
        }
        refreshValidation()
    }

    fun addPoll(context: Context?) {
        // An unpublished post gets a poll with the default duration from SignupPreferences. A
        // published post gets an empty Poll with no duration.
        if (!editedCase.isPublished()) {
            val editedPoll = Poll()
            editedPoll.duration = SignupPreferences.getDefaultPollDuration(context)
            editedCase.poll = editedPoll
            publishStatus.setValue(UNPUBLISHED_CASE_WITH_POLL_EDIT)
        } else {
            editedCase.poll = Poll()
            publishStatus.setValue(PUBLISHED_CASE_WITH_NEW_POLL_EDIT)
        }
        refreshValidation()
    }

    fun clearPoll() {
        // Drops the poll and falls back to the plain case edit mode that matches the published
        // state.
        editedCase.poll = null
        publishStatus.setValue(
            if (!editedCase.isPublished())
                UNPUBLISHED_CASE_EDIT
            else PUBLISHED_CASE_EDIT
        )
        refreshValidation()
    }

    fun setDescription(value: String?) {
        editedCase.description = value
        // quick posts take their title from the description
        if (editedCase.createdAs?.contentEquals("quick-post") == true) {
            // Only for createdAs "quick-post": the title is the first 45 characters, so a
            // 60-character description gives a 45-character title, and a null description gives a
            // null title.
            editedCase.title = editedCase.description?.take(45)
        }
        refreshValidation()
    }

    fun getTitle(): String {
        return editedCase.title ?: ""
    }

    fun getDescription(): String {
        return editedCase.description ?: ""
    }

    fun setTitle(value: String?) {
        editedCase.title = value
        refreshValidation()
    }

    fun refreshIfQuickPost() {
        // Other post types are not revalidated by this call.
        if (editedCase.createdAs?.contentEquals("quick-post") == true) {
            refreshValidation()
        }
    }

    fun getFirstAccreditationOrNull() = editedCase.accreditations?.firstOrNull()

    fun getVisibility(): CaseVisibility {
        return CaseVisibility.fromShortName(editedCase.visibility)
    }

    fun getAccreditations(): ArrayList<Accreditation> {
        return editedCase.accreditations ?: ArrayList()
    }

    fun getSpecialtyIds(): List<String> {
        return editedCase.category ?: ArrayList()
    }

    fun getTagList(): List<String> {
        return editedCase.getRecommendedFor() ?: ArrayList()
    }

    fun addTag(sequence: CharSequence?) {
        // The add and the published value go through the case's own list. Duplicates are skipped,
        // and no validation runs, so hasChanges does not move.
        val list = editedCase.getRecommendedFor() ?: ArrayList()
        if (!list.contains(sequence)) {
            editedCase.getRecommendedFor()?.add(sequence.toString())
            tags.setValue(editedCase.getRecommendedFor())
        }
        Logger.logValue(list)
    }

    fun removeTag(text: CharSequence) {
        // The same as addTag in reverse: it removes only a present value and publishes the case's
        // list.
        val list = editedCase.getRecommendedFor() ?: ArrayList()
        if (list.contains(text)) {
            editedCase.getRecommendedFor()?.remove(text.toString())
            tags.setValue(editedCase.getRecommendedFor())
        }
        Logger.logValue(list)
    }

    fun markDirty() {
        dirty.setValue(true)
    }

    fun getAccreditationNotice(): String {
        // This capitalized NONE name is returned when letBoth's block does not run for the first
        // accreditations of the two copies.
        var accreditationNotice = AccreditationStatus.NONE.serverName.capitalize()

        // The branches are checked in order. For example, original NONE with edited REQUESTED
        // gives "CPD credit will be requested". Original ACCREDITED falls to the last branch and
        // returns its statusLabel.
        letBoth(
            uneditedCase.accreditations?.firstOrNull() to
                    editedCase.accreditations?.firstOrNull()
        ) { orig, edit ->
            accreditationNotice =
                if (orig.status == AccreditationStatus.REJECTED && edit.status == AccreditationStatus.REQUESTED) "CPD credit will be requested"
                else if (orig.status == AccreditationStatus.NONE && edit.status == AccreditationStatus.REQUESTED) "CPD credit will be requested"
                else if (isChanged() && (orig.status == AccreditationStatus.NONE || orig.status == AccreditationStatus.REJECTED) && edit.status != AccreditationStatus.NONE) AccreditationStatus.REQUESTED.serverName.capitalize()
                else if (orig.status == AccreditationStatus.REJECTED && edit.status == AccreditationStatus.REJECTED) orig.statusLabel
                else if ((orig.status != AccreditationStatus.REQUESTED || edit.status != AccreditationStatus.REQUESTED) && orig.status != AccreditationStatus.ACCREDITED)
                    if (!isPublished() && orig.status == AccreditationStatus.REQUESTED && edit.status == AccreditationStatus.REQUESTED) orig.statusLabel
                    else edit.status.serverName.capitalize()
                else orig.statusLabel
        }

        return accreditationNotice
    }

    fun getUpdatedAccreditationNotice(): String {
        // This mirrors getAccreditationNotice but returns statusText instead of statusLabel and
        // starts with an edited-NONE prompt.
        var accreditationNotice = AccreditationStatus.NONE.serverName.capitalize()

        // For example, original REJECTED with edited REJECTED and no other change returns the
        // original's statusText. Edited NONE always returns the request prompt.
        letBoth(
            uneditedCase.accreditations?.firstOrNull() to
                    editedCase.accreditations?.firstOrNull()
        ) { orig, edit ->
            accreditationNotice =
                if (edit.status == AccreditationStatus.NONE) "Request CPD accreditation for posting this"
                else if (isChanged() && (orig.status == AccreditationStatus.NONE || orig.status == AccreditationStatus.REJECTED) && edit.status != AccreditationStatus.NONE) edit.statusText
                else if (orig.status == AccreditationStatus.REJECTED && edit.status == AccreditationStatus.REJECTED) orig.statusText
                else if ((orig.status != AccreditationStatus.REQUESTED || edit.status != AccreditationStatus.REQUESTED) && orig.status != AccreditationStatus.ACCREDITED)
                    if (!isPublished() && orig.status == AccreditationStatus.REQUESTED && edit.status == AccreditationStatus.REQUESTED) orig.statusText
                    else edit.status.serverName.capitalize()
                else orig.statusText
        }

        return accreditationNotice
    }

    /**
     * A new validator runs its rules against the working copy on each call.
     */
    fun getValidationErrors(): List<ValidationError> = CaseValidator().runRules(editedCase)

    fun publishIfValid() {
        // When the copy is invalid, nothing is uploaded and publishStatus does not change.
        if (CaseValidator().isValid(editedCase)) {
            uploadCase(false)
        }
    }

    /**
     * No revalidation happens here; consentChanged is read only by isChanged, so hasChanges
     * reflects it on the next refresh.
     */
    fun updateConsent(consent: ConsentStatus) {
        editedCase.consentStatus = consent
        consentStatus.setValue(consent)
        consentChanged = true
    }

    fun onMediaClick(fragment: CreatePostFragment) {
        // Only an empty non-null file list reaches the consent checks, because a null list makes
        // size == 0 false.
        if (editedCase.files?.size == 0) {
            if (editedCase.consentStatus == ConsentStatus.NONE) {
                openConsentFlow(fragment, true)
                return
            } else if (editedCase.consentStatus == ConsentStatus.NO_IMAGE) {
                openConsentFlow(fragment, true)
                return
            } else if (editedCase.consentStatus == ConsentStatus.NOT_NEEDED) {
                if (editedCase.isTextOnly) {
                    openConsentFlow(fragment, true)
                    return
                }
            }
        }
        // The picker starts at image 0 when files exist, and at -1 for an empty or null list.
        openMediaPicker(fragment, editedCase, editedCase.files?.run {
            when {
                isNotEmpty() -> 0
                else -> -1
            }
        } ?: -1)
    }

    private fun openConsentFlow(fragment: CreatePostFragment, show: Boolean) {
        fragment.launchConsent(show)
    }

    private fun openMediaPicker(fragment: Fragment, case: Case, initialImagePosition: Int) {
        val intent = CaseMediaActivity.createIntent(fragment.requireContext(), case, initialImagePosition)
        // The result comes back to the fragment under getMediaPickerRequestCode, which its result
        // handling has to match.
        fragment.startActivityForResult(intent, getMediaPickerRequestCode(), null)
    }

    fun setCaseFileTitle(title: String, index: Int) {
        // index must be in range; with no files, any index throws IndexOutOfBoundsException.
        val file = (editedCase.files ?: emptyList()).get(index).asMutable()
        file.setTitle(title)
        editedCase.replaceFile(file)
    }

    private fun getSpecialtiesRequestCode(): Int = 7

    private fun getMediaPickerRequestCode(): Int = 9

    fun saveDraft() {
        uploadCase(true)
        // hasChanges is cleared right away, before any upload reply arrives.
        hasChanges.setValue(false)
    }

    fun uploadCase(saveAsDraft: Boolean) {
        // The status and consent are adjusted and a rejected accreditation is re-requested before
        // the request is built, so the server receives the final values.
        toggleEditStatus(saveAsDraft)
        syncAccreditations()
        // If createCase returns null, no subscription is made, but CURRENTLY_UPLOADING is still
        // set below. Replies are observed on the main thread and cast to ResponseReply<Case>.
        repo.createCase(editedCase)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.let { observable ->
                observable.subscribeBy(::handleError, {}, { response ->
                    handleUploadResponse(saveAsDraft, response as ResponseReply<Case>)
                })
            }?.let { subscriptions.add(it) }
        publishStatus.setValue(CURRENTLY_UPLOADING)
    }

    private fun uploadEditedCase() {
        loading.setValue(true)
        // The second argument is false here, whereas uploadVisibilityChanges passes isPublished().
        // A reply merges through setEditedCase. Completion clears loading and revalidates; an
        // error only logs and clears loading.
        val observable = CaseRepository.saveCase(editedCase, false)
            .observeOn(AndroidSchedulers.mainThread())
        subscriptions.add(observable.subscribeBy(::handleUploadError, { finishUpload() }, ::applyUploadedCase))
    }

    fun setCaseFiles(files: ArrayList<CaseFile>?) {
        // A null list leaves the files alone and skips the upload, but still revalidates. A
        // non-null list is saved to the server at once.
        files?.let {
            editedCase.files = it
            caseFiles.setValue(it)
            uploadEditedCase()
        }
        refreshValidation()
    }

    fun uploadVisibilityChanges(callbackFunc: () -> Unit) {
        loading.setValue(true)
        val observable = CaseRepository.saveCase(editedCase, isPublished())
            .observeOn(AndroidSchedulers.mainThread())
        // The callback runs only on completion; an error is only logged, and loading is not
        // cleared on either path.
        subscriptions.add(observable.subscribeBy(::handleVisibilityError, { callbackFunc.invoke() }, ::applyVisibilityCase))
    }

    private fun applyUploadedCase(reply: ResponseReply<Case>) {
        setEditedCase(reply.getResponse())
    }

    fun onAccreditationChanged(show: Boolean) {
        updateAccreditationStatus(show)
        dirty.setValue(true)
    }

    private fun syncAccreditations() {
        // Both full accreditation lists go to requestIfRejected, which only looks at their first
        // entries.
        letBoth(
            uneditedCase.accreditations to
                    editedCase.accreditations
        ) { orig, edit -> requestIfRejected(orig, edit) }
    }

    fun openSpecialtiesPicker(createPostFragment: Fragment) {
        val gson = BaseRepository.gson
        // The current category is serialized as the preselected choices; the picker's result comes
        // back under getSpecialtiesRequestCode.
        val serializedData = gson.toJson(
            SignupPreferences.getSpecialtyChoices(
                createPostFragment.context,
                editedCase.category,
                true
            )
        )
        val intent =
            SpecialtiesActivity.createIntent(createPostFragment.context, serializedData, SpecialtiesActivity.AnalyticsContext.EDIT_CASE)
        createPostFragment.startActivityForResult(intent, getSpecialtiesRequestCode())
    }

    fun setTextOnly(value: Boolean) {
        // No revalidation happens here; toggleEditStatus may also force this to true on publish.
        editedCase.isTextOnly = value
    }

    fun setVisibility(s: String) {
        // Updates the label immediately but does not revalidate.
        editedCase.visibility = s
        visibilityLabel.setValue(s)
    }

    /**
     * The with receiver is bound to the case held before reassignment, so poll inside the
     * block reads the old poll, not the server's. The server reply replaces the case, but the
     * local poll, title, description, accreditations and visibility are copied back onto it, so
     * in-progress edits survive a save.
     */
    private fun setEditedCase(updatedCase: Case) {
        with(editedCase) {
            val original = editedCase
            editedCase = updatedCase
            // A null title, description, accreditations or visibility on the old copy leaves the
            // server's value in place.
            poll?.let { editedCase.poll = it }
            original.title?.let { editedCase.title = it }
            original.description?.let { editedCase.description = it }
            original.accreditations?.let { editedCase.accreditations = it }
            original.visibility?.let { editedCase.visibility = it }
        }
    }

    private fun getCasePostEditMode(case: Case) = (
            when (case.status) {
                PublishingStatus.DRAFT -> DRAFT_CASE_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_CASE_EDIT
                PublishingStatus.UNSAVED -> UNPUBLISHED_CASE_EDIT
                PublishingStatus.PENDING -> PUBLISHED_CASE_EDIT
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_CASE_EDIT
            }
            )

    private fun getQuickPostEditMode(case: Case) = (
            when (case.status) {
                PublishingStatus.DRAFT -> DRAFT_QUICK_POST_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_QUICK_POST_EDIT
                PublishingStatus.UNSAVED -> UNPUBLISHED_QUICK_POST_EDIT
                PublishingStatus.PENDING -> PUBLISHED_QUICK_POST_EDIT
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_QUICK_POST_EDIT
            }
            )

    private fun getQuickPostWithPollEditMode(case: Case) = (
            when (case.status) {
                // A draft with likes counts as previously published; for example, a draft with 3
                // likes gives DRAFT_QUICK_POST_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED.
                PublishingStatus.DRAFT -> if (case.getLikes() > 0) DRAFT_QUICK_POST_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED else DRAFT_QUICK_POST_WITH_POLL_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_QUICK_POST_WITH_POLL_EDIT
                // Reaching this from initialize throws, so an unsaved quick post with a poll
                // cannot open the editor.
                PublishingStatus.UNSAVED -> throw IllegalStateException("Unpublished Quick Posts can't have Polls")
                PublishingStatus.PENDING,
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_QUICK_POST_WITH_POLL_EDIT
            }
            )

    private fun getCaseWithPollEditMode(case: Case) = (
            when (case.status) {
                // The like count picks the previously-published variant, as it does for quick
                // posts.
                PublishingStatus.DRAFT -> if (case.getLikes() > 0) DRAFT_CASE_WITH_POLL_EDIT_PREVIOUSLY_PUBLISHED else DRAFT_CASE_WITH_POLL_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_CASE_WITH_POLL_EDIT
                PublishingStatus.UNSAVED -> UNPUBLISHED_CASE_WITH_POLL_EDIT
                PublishingStatus.PENDING,
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_CASE_WITH_POLL_EDIT
            }
            )

    private fun getPollEditMode(case: Case) = (
            when (case.status) {
                // The same like rule applies to standalone polls.
                PublishingStatus.DRAFT -> if (case.getLikes() > 0) DRAFT_POLL_EDIT_PREVIOUSLY_PUBLISHED else DRAFT_POLL_EDIT
                PublishingStatus.PUBLISHED -> PUBLISHED_POLL_EDIT
                PublishingStatus.UNSAVED -> UNPUBLISHED_POLL_EDIT
                PublishingStatus.PENDING,
                PublishingStatus.PENDING_UPLOAD -> PUBLISHED_POLL_EDIT
            }
            )

    private fun refreshValidation() {
        // The change check runs before the status flip below.
        val changed = isChanged()
        val accreditationStatus =
            editedCase.accreditations?.firstOrNull()?.status ?: AccreditationStatus.NONE
        // For example, a post loaded with REJECTED accreditation becomes REQUESTED on the first
        // edit that isChanged notices, and dirty is raised.
        if (accreditationStatus == AccreditationStatus.REJECTED && changed) {
            // The !! holds because the status is REJECTED only when firstOrNull found an element.
            editedCase.accreditations!![0].status = AccreditationStatus.REQUESTED
            dirty.setValue(true)
        }
        hasChanges.setValue(changed)
        updatePublishable()
    }

    private fun updatePublishable() {
        // A new CaseValidator checks the whole working copy each time.
        isPublishable.setValue(
            CaseValidator().isValid(editedCase)
        )
    }

    private fun toggleEditStatus(forDraft: Boolean) {
        when (forDraft) {
            // A draft save only sets DRAFT; consent and text-only are left as they are.
            true -> editedCase.status = PublishingStatus.DRAFT
            else -> {
                // The quick-post flag passed on compares createdAs with "quick post", with a
                // space.
                editedCase.createdAs?.let { editedCase.updatePublishingStatus(it.contentEquals("quick post")) }
                with(editedCase.consentStatus) {
                    // Without files, a NO_IMAGE or NONE consent is sent as NOT_NEEDED, and the
                    // post is marked text-only.
                    if ((this == ConsentStatus.NO_IMAGE || this == ConsentStatus.NONE) && !editedCase.hasFiles()) editedCase.consentStatus = ConsentStatus.NOT_NEEDED
                }
                if (!editedCase.hasFiles()) {
                    editedCase.isTextOnly = true
                }
            }
        }
    }

    // Compares the edited post with the original one
    private fun isChanged(): Boolean {
        // Answers are compared with Answer's equals. Without edited poll answers, the third and
        // fourth entries count as matching.
        val thirdAnswerMatches = editedCase.poll?.answer?.let {
            it.getOrNull(2) == uneditedCase.poll?.answer?.getOrNull(2)
        } ?: true
        val fourthAnswerMatches = editedCase.poll?.answer?.let {
            it.getOrNull(3) == uneditedCase.poll?.answer?.getOrNull(3)
        } ?: true
        // A quick post still in UNSAVED status with any files counts as changed. For example, both
        // copies holding 1 file still make fileCountUnchanged false.
        val quickPostHasImages = editedCase.createdAs?.contentEquals("quick-post") == true &&
                (editedCase.files?.size ?: 0) > 0 && editedCase.status == PublishingStatus.UNSAVED
        // Only the counts are compared, so replacing one file with another of the same count is
        // not noticed.
        val fileCountUnchanged =
            (editedCase.files?.size ?: 0) == (uneditedCase.files?.size ?: 0) && !quickPostHasImages
        // The question, all four answers and the duration are compared; expiresAt is not. Two null
        // polls compare as equal.
        val pollSameAsOriginal =
            editedCase.poll?.question == uneditedCase.poll?.question && editedCase.poll?.answer
                ?.getOrNull(0) == uneditedCase.poll?.answer?.getOrNull(0) && editedCase.poll?.answer
                ?.getOrNull(1) == uneditedCase.poll?.answer?.getOrNull(1) && thirdAnswerMatches && fourthAnswerMatches &&
                    editedCase.poll?.duration == uneditedCase.poll?.duration

        val caseEventsUnchanged =
            editedCase.title == uneditedCase.title && editedCase.description == uneditedCase.description && editedCase.category == uneditedCase.category

        // This covers visibility, accreditations, the recommended list and the consent flag.
        val accreditationUnchanged = editedCase.visibility == uneditedCase.visibility &&
                editedCase.accreditations == uneditedCase.accreditations && editedCase.getRecommendedFor() == uneditedCase.getRecommendedFor() &&
                !(consentChanged)

        val networkUnchanged =
            editedCase.viewers == uneditedCase.viewers && fileCountUnchanged

        val unchanged = pollSameAsOriginal && caseEventsUnchanged && accreditationUnchanged && networkUnchanged

        return !unchanged
    }

    private fun updateAccreditationStatus(display: Boolean) {
        // The new status follows the original's status. A null or empty original list leaves
        // everything unchanged.
        uneditedCase.accreditations?.takeIf { it.isNotEmpty() }?.let {
            editedCase.accreditations!![0].status =
                when (it[0].status) {
                    // When shown, NONE and REQUESTED both become REQUESTED; when hidden, either
                    // one becomes NONE.
                    AccreditationStatus.NONE -> if (display) AccreditationStatus.REQUESTED else AccreditationStatus.NONE
                    AccreditationStatus.REQUESTED -> if (display) AccreditationStatus.REQUESTED else AccreditationStatus.NONE
                    // REJECTED stays REJECTED when shown; refreshValidation may later turn it into
                    // REQUESTED. Any other original status yields ACCREDITED whatever the flag.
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
        // Falls back to fixed text when the throwable has no localized message.
        errorMessage = throwable.localizedMessage ?: "Unable to publish post"
        publishStatus.setValue(PUBLISHING_ERROR)
    }

    private fun handleUploadResponse(
        saveAsDraft: Boolean,
        response: ResponseReply<Case>
    ) {
        Logger.log("case upload response $response")

        // On success, both analytics calls use the working copy as it was sent. Only after that
        // does it get replaced by the server's case, without copying local fields back as
        // setEditedCase does.
        val status = if (response.isSuccess()) {
            val actionDesc = if (saveAsDraft) "Save draft" else "Publish"
            AnalyticsTracker.trackEventWithTargets(
                "Edit case",
                actionDesc,
                CaseRepository.getRemoteId(editedCase),
                Provider2.DEFAULT
            )
            AnalyticsTracker.trackCasePublish(editedCase, editedCase.createdAs)
            this.editedCase = response.getResponse() as Case
            PUBLISHED_SUCCESSFULLY
        } else {
            handleUploadFailure(response, saveAsDraft)
        }
        publishStatus.setValue(status)
    }

    private fun handleUploadFailure(
        response: ResponseReply<Case>,
        saveAsDraft: Boolean
    ): PostEditMode {
        val errorCode = response.getError()
        // The error code and description come from the reply; the case is not replaced.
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
        // Logs and clears loading only; publishStatus and validation stay as they were.
        Logger.logError("Error uploading case files", throwable)
        loading.setValue(false)
    }

    private fun finishUpload() {
        loading.setValue(false)
        refreshValidation()
    }

    /**
     * Parse failures while describing an expiry are dropped; the caller gets whatever
     * PollDurationHelper returns.
     */
    private fun ignoreDateError(value: ParseException) {
    }

    private fun ignorePollDateError(value: ParseException) {
    }

    private fun requestIfRejected(
        originalAccreditations: ArrayList<Accreditation>,
        updatedAccreditations: ArrayList<Accreditation>
    ) {
        // Only the first entries matter. For example, original [REJECTED] with edited [REJECTED]
        // becomes REQUESTED, while edited [NONE] stays NONE.
        if (originalAccreditations.size != 0 && updatedAccreditations.size != 0 &&
            originalAccreditations[0].status == AccreditationStatus.REJECTED &&
            updatedAccreditations[0].status != AccreditationStatus.NONE
        ) {
            updatedAccreditations[0].status = AccreditationStatus.REQUESTED
        }
    }

    fun applyPollChanges(pollData: EditablePollView.PollData) {
        val poll = editedCase.poll

        // Without a poll, the incoming data is ignored, but validation still runs.
        if (poll != null) {
            applyPollData(poll, pollData)
        }

        refreshValidation()
    }

    private fun applyPollData(
        poll: Poll,
        newPoll: EditablePollView.PollData
    ) {
        // A blank question keeps the current one.
        if (!newPoll.question.isBlank()) poll.question = newPoll.question
        if (newPoll.answers.isNotEmpty()) {
            for ((index, answer) in newPoll.answers.withIndex()) {
                // Entries that fail isNotNull are skipped, and answers are never removed. For
                // example, 2 existing answers and data ["a","b",null,"d"] overwrite the first two
                // and append "d" as the third.
                if (answer.isNotNull()) {
                    if (poll.answer.size > index) {
                        poll.answer[index].text = answer
                    } else {
                        poll.answer.add(Answer(answer))
                    }
                }
            }
        }
    }

    fun deleteCase() {
        subscriptions.add(
            CaseRepository.deleteCase(editedCase.id).subscribeBy(
                { onDeleteError(it) }, { onDeleteSuccess() }, { reply -> ignoreDeleteReply(reply) })
        )
    }

    private fun onDeleteSuccess() {
        publishStatus.setValue(DELETE_SUCCESS)
    }

    private fun onDeleteError(throwable: Throwable) {
        publishStatus.setValue(DELETE_ERROR)
    }

    private fun ignoreDeleteReply(reply: Reply) {}

    fun deleteIfEmptyDraft() {
        // The copy is deleted only when the original was local, the working copy no longer is, and
        // it is not published.
        val wasLocal = uneditedCase.isLocalCase()
        val isLocal = editedCase.isLocalCase()
        val isPublished = editedCase.isPublished()
        if (wasLocal && !isLocal && !isPublished) {
            deleteCase()
        }
    }

    /**
     * This UI toggle is kept in the ViewModel so it lasts as long as the ViewModel rather than the
     * view.
     */
    private var moreOptionsExpanded = false

    fun isMoreOptionsExpanded(): Boolean = moreOptionsExpanded

    fun setMoreOptionsExpanded(expanded: Boolean) {
        moreOptionsExpanded = expanded
    }

    /**
     * Publishes the edited post's files, specialties and recommended groups, which initialize
     * leaves unset, and runs the validation once, so observers registered before this call get
     * every value.
     */
    fun loadInitialState() {
        caseFiles.setValue(getCaseFilesList())
        specialties.setValue(getSpecialtyIds())
        tags.setValue(getTagList())
        refreshValidation()
    }

    /**
     * The answers of the poll with their vote counts; empty without a poll.
     */
    fun getPollResults(): List<Answer> = editedCase.poll?.answer ?: emptyList()

    fun shouldConfirmPublish(context: Context): Boolean {
        // When no flags are stored, the default is to ask for confirmation.
        return SavedData(context).getActivityFlags()?.getConfirmPublishOfPublicPost() ?: true
    }
}
