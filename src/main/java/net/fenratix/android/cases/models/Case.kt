/*
 * Models an editable case that adds consent data, viewers, groups, attached files, a poll,
 * recommendation ids and counters to BaseCase, and carries them through an Android Parcel. A new
 * case gets a local id, the CASE type, the current time and private visibility, and isLocalCase
 * recognises such ids. The file helpers edit the files list in place through !!, so they need the
 * non-null list that every constructor sets. writeToParcel and the Parcel constructor share one
 * field order that must stay in step, and CREATOR builds cases from that constructor.
 */
package net.fenratix.android.cases.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.casevalidation.CaseValidator
import updaters.CaseGroupUpdater
import combining.Combiner
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.toTargetType
import net.fenratix.android.cases.CaseUploadReceiver
import net.fenratix.android.consent.ConsentStatus
import net.fenratix.android.consent.fromString
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.DateUtils
import net.fenratix.android.utils.ProguardKeep
import java.util.Date
import java.util.UUID

class Case : BaseCase, Parcelable {

    var disclaimer: String? = null
    var uploadingUserId: String? = null

    var about: String? = null
    /**
     * Only the copy and Parcel constructors set this, and callers read it through getUpdatedAt.
     */
    private var updatedAtDate: Date? = null

    fun getUpdatedAt(): Date? = updatedAtDate

    var consentCutoffDate: Date? = null

    /**
     * Starts at NONE, which hasConsent treats as not dealt with.
     */
    var consentStatus: ConsentStatus? = ConsentStatus.NONE
    var consentId: String? = null

    var viewers: MutableList<NetworkMember>? = null
    var groups: ArrayList<Group>? = null
    var files: MutableList<CaseFile>? = null

    var isTextOnly: Boolean = false

    var slug: String? = null
    var updatedBy: String? = null
    var allowComments: Boolean = true
    var createdAs: String? = "case"

    var poll: Poll? = null

    /**
     * Can be null after setRecommendedFor(null), and getRecommendedFor then hands back a new empty
     * list.
     */
    private var recommendedFor: MutableList<String>? = null

    private var likes: Int = 0

    /**
     * The "local" prefix plus a random UUID gives each new case a distinct id that isLocalCase
     * recognises. The lists start empty so the file helpers' !! holds.
     */
    constructor(): super() {
        type = Typeable.TargetType.CASE
        createdAt = Date()
        id = "local" + UUID.randomUUID().toString()
        accreditations = ArrayList()
        files = ArrayList()
        recommendedFor = ArrayList()
        visibility = CaseVisibility.PRIVATE.shortName

    }

    /**
     * Accreditations are copied one by one through Accreditation's copy constructor. Files,
     * viewers and groups get new lists holding the same element objects, so a change to a file
     * object shows in both cases, but adding or removing a file in one does not.
     */
    constructor(case: Case) : super(case) {
        uploadingUserId = case.uploadingUserId
        updatedAtDate = case.updatedAtDate
        consentStatus = case.consentStatus
        consentCutoffDate = case.consentCutoffDate
        allowComments = case.allowComments
        accreditations = ArrayList()
        for (accreditation in case.accreditations ?: emptyList()) {
            accreditations?.add(Accreditation(accreditation))
        }
        isTextOnly = case.isTextOnly
        slug = case.slug
        updatedBy = case.updatedBy
        consentId = case.consentId
        // The field is set to a new list first because getRecommendedFor returns a throwaway empty
        // list when the field is null, and anything added to that list would be lost.
        recommendedFor = ArrayList()
        getRecommendedFor().addAll(case.getRecommendedFor())
        files = ArrayList()
        case.files?.let { files?.addAll(it) }
        // Viewers stay null when the source has none, which keeps the null versus empty difference
        // that writeToParcel's flag carries.
        case.viewers?.let { viewers = ArrayList<NetworkMember>().apply { addAll(it) } }
        groups = ArrayList()
        case.groups?.let { groups?.addAll(it) }
        visibility = case.visibility
        createdAs = case.createdAs
        case.poll?.let { poll = it.deferredCopy() }
        publishedAt = case.publishedAt
        publishedCount = case.publishedCount
        disclaimer = case.disclaimer
        likes = case.likes
    }

    fun setRecommendedFor(recommendedFor: MutableList<String>?) {
        this.recommendedFor = recommendedFor
    }

    /**
     * The status follows the validator alone: PUBLISHED when CaseValidator accepts the case, DRAFT
     * otherwise.
     */
    fun updatePublishingStatus(isAuthorizedAdmin: Boolean) {
        status = if (CaseValidator().isValid(this)) FeedTarget.PublishingStatus.PUBLISHED else FeedTarget.PublishingStatus.DRAFT
    }

    fun loadUploadingUserId(context: Context) {
        uploadingUserId = UserRepository.getCachedUser2(context).id
    }

    fun setViewersList(viewers: MutableList<NetworkMember>) {
        this.viewers = viewers
    }

    /**
     * Keeps answers whose text is non-null and not empty, and keeps whitespace-only text such as "
     * ". For answers ["Yes", "", null] the poll ends with ["Yes"]. Does nothing when there is no
     * poll.
     */
    fun removeBlankPollAnswers() {
        poll?.run {
            val filteredAnswers = ArrayList<Answer>()
            for (answer in this.answer) {
                if (answer.text != null && answer.text != "") {
                    filteredAnswers.add(answer)
                }
            }
            this.answer = filteredAnswers
        }
    }

    /**
     * Never returns null. When the field is null the returned list is new and not stored, so
     * adding to it does not change the case.
     */
    fun getRecommendedFor(): MutableList<String> {
        return recommendedFor ?: ArrayList()
    }

    /**
     * Finds the first element equal to file and puts the given instance in its place, so the order
     * is kept. With no equal element nothing changes.
     */
    fun replaceFile(file: CaseFile) {
        files!!.run {
            if (this.contains(file)) {
                val index = indexOf(file)
                set(index, file)
            }
        }
    }

    fun addFile(caseFile: CaseFile) {
        files!!.add(caseFile)
    }

    /**
     * False both when files is null and when it is empty.
     */
    fun hasFiles(): Boolean {
        files?.run {
            if (size > 0) {
                return true
            }
        }
        return false
    }

    fun removeFile(file: CaseFile) {
        files!!.run {
            remove(file)
        }
    }

    /**
     * Adds the specialty's id and then, recursively, its children's ids to category, skipping
     * inactive specialties. The list is rebuilt as a copy and reassigned. An id already present
     * stops the walk, so its children are not visited again: adding A with child B when category
     * is [A] leaves [A] and B unseen. A null id adds nothing, but its children are still walked,
     * and a null child throws at the !!.
     */
    fun addSpecialty(specialty: Specialty) {
        if (!specialty.isActive) {
            return
        }
        val specialtyList = mutableListOf<String>()
        specialtyList.addAll(category ?: listOf())
        if (!specialtyList.contains(specialty.id)) {
            specialty.id?.run { specialtyList.add(this) }
            category = specialtyList
            specialty.children.forEach { addSpecialty(it!!) }
        }

    }

    fun deleteFileById(caseFileId: String) {
        // Every file with a matching id is handled, not only the first.
        files!!.forEach { caseFile ->
            if (caseFile.id == caseFileId) {
                // The change is made on a mutable copy, so whether the file in the list is marked
                // depends on what asMutable returns.
                caseFile.asMutable().markDeleted()
            }
        }
    }

    /**
     * Returns a new list of the files not marked deleted, in list order, and an empty one when
     * files is null.
     */
    fun getActiveFiles(): List<CaseFile> {
        return ArrayList<CaseFile>().also { activeFiles ->
            files?.forEach { caseFile ->
                if (!caseFile.isDeleted)
                    activeFiles.add(caseFile)
            }
        }
    }

    fun setConsentCutoff(consentCutoff: Date) {
        consentCutoffDate = consentCutoff
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True for ids made by the no-argument constructor, and false for a null id.
     */
    fun isLocalCase() = id?.startsWith("local") ?: false

    fun isPublished() = FeedTarget.PublishingStatus.PUBLISHED == status

    fun getLikes(): Int = likes

    /**
     * Consent counts as dealt with once the status is anything but NONE (or missing): obtained,
     * to be signed, not needed, or no images.
     */
    fun hasConsent() = consentStatus != null && consentStatus != ConsentStatus.NONE

    /**
     * True while the background upload of this case is running.
     */
    fun isUploading() = CaseUploadReceiver.isUploading(id)

    /**
     * Takes over the publishing status a screen kept for this case, when there is one, and returns
     * this case.
     */
    fun applyState(savedStatus: FeedTarget.PublishingStatus?): Case {
        savedStatus?.let { status = it }
        return this
    }

    /**
     * The field order here must match the Parcel constructor exactly, and a new field must be
     * written and read at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uploadingUserId)
        parcel.writeString(DateUtils.formatIsoDate(updatedAtDate))
        // A null consent status is written as NOT_NEEDED, so it reads back as NOT_NEEDED rather
        // than null.
        parcel.writeString(consentStatus?.value ?: ConsentStatus.NOT_NEEDED.value)
        parcel.writeString(DateUtils.formatIsoDate(consentCutoffDate))
        parcel.writeByte((if (allowComments) 1 else 0).toByte())
        parcel.writeList(files)
        // Flag tells the reader whether a viewers list follows
        if (viewers != null) {
            parcel.writeInt(1)
            parcel.writeList(viewers)
        } else {
            parcel.writeInt(0)
        }
        // getRecommendedFor turns a null field into an empty list, so a null field comes back as
        // an empty list.
        parcel.writeStringList(getRecommendedFor())
        parcel.writeByte((if (isTextOnly) 1 else 0).toByte())
        parcel.writeList(groups)
        parcel.writeString(slug)
        parcel.writeString(updatedBy)
        parcel.writeString(consentId)
        parcel.writeInt(commentCount)
        parcel.writeStringList(category)
        parcel.writeString(createdBy)
        parcel.writeString(visibility)
        parcel.writeString(description)
        parcel.writeString(DateUtils.formatIsoDate(createdAt))
        parcel.writeString(status.name)
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(type.toString())
        parcel.writeString(id)
        parcel.writeString(createdAs)
        // writeParcelable accepts a null poll, and readParcelable returns it as null.
        parcel.writeParcelable(poll, 0)
        parcel.writeList(accreditations)
        parcel.writeString(DateUtils.formatIsoDate(publishedAt))
        parcel.writeInt(publishedCount)
        parcel.writeString(disclaimer)
        parcel.writeInt(likes)
    }


    @Suppress("unused")
    fun mergeSpecialtyIds(updatedSpecialtyIds: List<String>?) {
        this.category = mutableListOf()
        val oldSpecialtyIds = this.category
        Combiner.combine(CaseGroupUpdater.merge(oldSpecialtyIds, updatedSpecialtyIds)) { cat, spec -> cat.addAll(spec) }
    }

    /**
     * Runs the no-argument constructor first, so the random local id, the date and the empty lists
     * are set and then overwritten by parcel values. viewers stays null unless the flag read below
     * is 1.
     */
    constructor(parcel: Parcel) : this() {
        uploadingUserId = parcel.readString()
        updatedAtDate = DateUtils.parseIsoDate(parcel.readString())
        // A null string becomes NOT_NEEDED, and any other string is mapped by fromString.
        consentStatus = parcel.readString()?.run { fromString(this) } ?: ConsentStatus.NOT_NEEDED
        consentCutoffDate = DateUtils.parseIsoDate(parcel.readString())
        allowComments = parcel.readByte() != 0.toByte()
        files = ArrayList()
        parcel.readList(files!!, CaseFile::class.java.classLoader)
        if (parcel.readInt() == 1) {
            viewers = ArrayList()
            parcel.readList(viewers!!, NetworkMember::class.java.classLoader)
        }
        recommendedFor = parcel.createStringArrayList()
        isTextOnly = parcel.readByte() != 0.toByte()
        groups = ArrayList()
        parcel.readList(groups!!, Group::class.java.classLoader)
        slug = parcel.readString()
        updatedBy = parcel.readString()
        consentId = parcel.readString()

        commentCount = parcel.readInt()
        category = parcel.createStringArrayList()
        createdBy = parcel.readString()
        visibility = parcel.readString()
        description = parcel.readString()
        createdAt = DateUtils.parseIsoDate(parcel.readString())
        // The !! and valueOf throw on a missing or unknown status name. This holds because
        // writeToParcel always writes status.name at this position.
        status = FeedTarget.PublishingStatus.valueOf(parcel.readString()!!)
        imageUrl = parcel.readString()
        title = parcel.readString()
        type = parcel.readString()!!.toTargetType()
        id = parcel.readString()

        createdAs = parcel.readString()
        poll = parcel.readParcelable(Poll::class.java.classLoader)
        accreditations = ArrayList()
        parcel.readList(accreditations!!, Accreditation::class.java.classLoader)
        publishedAt = DateUtils.parseIsoDate(parcel.readString())
        publishedCount = parcel.readInt()
        disclaimer = parcel.readString()
        likes = parcel.readInt()
    }

    @ProguardKeep
    companion object CREATOR : Parcelable.Creator<Case> {
        override fun createFromParcel(source: Parcel): Case {
            return Case(source)
        }

        override fun newArray(size: Int): Array<Case?> {
            return arrayOfNulls(size)
        }
    }
}
