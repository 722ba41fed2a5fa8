/*
 * Models a case as shown in a feed. Gson fills the @Expose fields from JSON, a second constructor
 * builds one from any BaseTarget by copying whatever that target type offers, and the Parcel
 * constructor and writeToParcel move the whole object between Android components. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. canSubmit checks
 * the fields a user fills in before a case can be submitted.
 */
package net.fenratix.android.cases.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.api.toTargetType
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.feed.models.Card
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.utils.DateUtils
import net.fenratix.android.utils.isNotEmpty
import net.fenratix.android.utils.isNotNull

class FeedCase : BaseCase {

    @Expose @SerializedName("follows_target") var followsTarget: Boolean? = null
    @Expose @SerializedName("follower_count") var followerCount: Int? = null
    /**
     * Derived rather than stored: it always equals commentCount, so it changes whenever
     * commentCount does and is never written to the parcel separately.
     */
    val rank: Int
        get() = commentCount
    @Expose @SerializedName("view_count") var viewCount: Int? = null
    @Expose @SerializedName("reason") var reason: String? = null
    @Expose @SerializedName("last_activity_at") var lastActivityAt: String? = null
    @Expose @SerializedName("score") var score: Float? = null
    @Expose @SerializedName("others_commenting_count") var othersCommentingCount: Int? = null
    @Expose @SerializedName("others_following_count") var othersFollowingCount: Int? = null
    @Expose @SerializedName("users") var userIds: List<String>? = null
    var newCommentCount: Int = 0
    var colleaguesFollowingCount: Int = 0
    /**
     * mutedTarget and colleaguesFollowingCount are filled only from a parcel; the BaseTarget
     * constructor leaves them at false and 0.
     */
    var mutedTarget: Boolean = false
    /**
     * Read together with fileCount by canSubmit: while consent is needed, a case that has any
     * files cannot be submitted.
     */
    private var needsConsent: Boolean = false
    var consentCutoff: Date? = null
    private var fileCount: Int = 0
    var createdAs: String? = null
    var poll: Poll? = null
    @Expose @SerializedName("reason_html") var reasonHtml: String? = null
    @Expose @SerializedName("recommended_for_html") var recommendedForHtml: String? = null
    @Expose @SerializedName("recommended_for_text") var recommendedForText: String? = null

    constructor()

    var card: Card? = null

    /**
     * Copies in layers: first the fields every BaseTarget has, then the FeedTarget fields, then
     * either all FeedCase extras or the Case subset. A target that is neither keeps the defaults
     * for everything else.
     */
    constructor(target: BaseTarget) {
        id = target.id
        screenId = target.screenId
        url = target.url
        type = target.type
        imageUrl = target.imageUrl
        title = target.title

        if (target is FeedTarget) {
            createdAt = target.createdAt
            status = target.status
            category = target.category
            createdBy = target.createdBy
            visibility = target.visibility
            description = target.description
        }

        if (target is FeedCase) {
            this.reason = target.reason
            this.reasonHtml = target.reasonHtml
            this.recommendedForHtml = target.recommendedForHtml
            this.recommendedForText = target.recommendedForText
            this.userIds = target.userIds
            this.lastActivityAt = target.lastActivityAt
            this.score = target.score
            this.othersCommentingCount = target.othersCommentingCount
            this.othersFollowingCount = target.othersFollowingCount
            this.newCommentCount = target.newCommentCount
            this.followsTarget = target.followsTarget
            this.commentCount = target.commentCount
            this.viewCount = target.viewCount
            this.followerCount = target.followerCount
            this.needsConsent = target.needsConsent
            this.consentCutoff = target.consentCutoff
            this.createdAs = target.createdAs
            this.poll = target.poll
            this.fileCount = target.fileCount
            this.card = target.card
            // Builds a fresh list of new Accreditation objects from the source, so the two cases
            // do not share one list; a null source list leaves an empty list.
            this.accreditations = arrayListOf()
            target.accreditations?.forEach { accreditations!!.add(Accreditation(it)) }
            canUnverifiedComment = target.canUnverifiedComment
            canUnverifiedView = target.canUnverifiedView
            canShare = target.canShare
        } else if (target is Case) {
            this.commentCount = target.commentCount
            // Case stores the cutoff as consentCutoffDate. needsConsent and fileCount are not
            // copied on this path, so they stay false and 0.
            this.consentCutoff = target.consentCutoffDate
            this.createdAs = target.createdAs
            this.poll = target.poll
            this.accreditations = arrayListOf()
            target.accreditations?.forEach { accreditations!!.add(Accreditation(it)) }
            canUnverifiedComment = target.canUnverifiedComment
            canUnverifiedView = target.canUnverifiedView
            canShare = target.canShare
        }

    }

    /**
     * Reads every field in the same order writeToParcel writes it; adding, removing or moving a
     * field on only one side shifts all later reads. The !! reads and valueOf throw if a required
     * string is missing or the status name is unknown.
     */
    constructor(parcel: Parcel) : this() {
        commentCount = parcel.readInt()
        accreditations = parcel.createTypedArrayList(Accreditation.CREATOR)
        category = parcel.createStringArrayList()
        createdBy = parcel.readString()
        visibility = parcel.readString()
        description = parcel.readString()
        // createdAt travels as an ISO string through DateUtils rather than as a Date.
        createdAt = DateUtils.parseIsoDate(parcel.readString())
        status = FeedTarget.PublishingStatus.valueOf(parcel.readString()!!)
        imageUrl = parcel.readString()
        title = parcel.readString()
        type = parcel.readString()!!.toTargetType()
        id = parcel.readString()
        // canShare was written in its string form, so toBoolean turns "true" back into true and
        // any other string into false.
        canShare = parcel.readString()!!.toBoolean()

        // readValue restores boxed values, null included, to match writeValue on the writing side.
        followsTarget = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        followerCount = parcel.readValue(Int::class.java.classLoader) as Int?
        viewCount = parcel.readValue(Int::class.java.classLoader) as Int?
        reason = parcel.readString()
        lastActivityAt = parcel.readString()
        // The writer replaces a null score with 0F, so this non-null cast holds, but a null score
        // comes back as 0.0.
        score = parcel.readValue(Float::class.java.classLoader) as Float
        othersCommentingCount = parcel.readValue(Int::class.java.classLoader) as Int?
        othersFollowingCount = parcel.readValue(Int::class.java.classLoader) as Int?

        userIds = parcel.createStringArrayList()
        newCommentCount = parcel.readInt()
        colleaguesFollowingCount = parcel.readInt()
        mutedTarget = parcel.readByte() != 0.toByte()
        url = parcel.readString()
        needsConsent = parcel.readByte() != 0.toByte()
        val time = parcel.readLong()
        // -1 marks a null cutoff and any other value is epoch milliseconds, so 0 becomes Date(0).
        consentCutoff = if (time == -1L) null else Date(time)
        fileCount = parcel.readInt()
        createdAs = parcel.readString()
        screenId = parcel.readString()
        // url is written twice, so it is read twice. This second read overwrites the first with
        // the same value and keeps the final read of poll aligned.
        url = parcel.readString()
        poll = parcel.readParcelable(Poll::class.java.classLoader)
    }

    // Needs a title, some content (description, files or a poll with a question and
    // at least two answers) and a category; files are not allowed while consent is needed.
    fun canSubmit() =
            (!needsConsent || fileCount == 0)
                    && !title.isNullOrEmpty()
                    && (!description.isNullOrEmpty() || fileCount > 0 || poll.hasQuestion())
                    && category.isNullOrEmpty().not()

    /**
     * Counts only answers whose text is non-empty, so "Yes", "No", "", "" gives 2 and passes,
     * while "Yes" with three empty answers gives 1 and fails. The question must also be non-blank.
     * A null poll yields an empty answer list and returns false.
     */
    private fun Poll?.hasQuestion(): Boolean {
        val answers = this?.answer.orEmpty().filter { !it.text.isNullOrEmpty() }
        return isNotNull(this) && !this?.question.isNullOrBlank() && answers.size > 1
    }

    override fun describeContents() = 0

    /**
     * The field order here is the parcel format and must stay identical to the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(commentCount)
        parcel.writeTypedList(accreditations)
        parcel.writeStringList(category)
        parcel.writeString(createdBy)
        parcel.writeString(visibility)
        parcel.writeString(description)
        parcel.writeString(DateUtils.formatIsoDate(createdAt))
        // status must be non-null here, and the reader restores it by its enum name.
        parcel.writeString(status.name)
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(type.toString())
        parcel.writeString(id)
        parcel.writeString(canShare.toString())

        parcel.writeValue(followsTarget)
        parcel.writeValue(followerCount)
        parcel.writeValue(viewCount)
        parcel.writeString(reason)
        parcel.writeString(lastActivityAt)
        parcel.writeValue(score ?: 0F)
        parcel.writeValue(othersCommentingCount)
        parcel.writeValue(othersFollowingCount)

        parcel.writeStringList(userIds)
        parcel.writeInt(newCommentCount)
        parcel.writeInt(colleaguesFollowingCount)
        parcel.writeByte((if (mutedTarget) 1 else 0).toByte())
        parcel.writeString(url)
        parcel.writeByte((if (needsConsent) 1 else 0).toByte())
        // A null cutoff becomes -1 so the reader can tell it apart from a real time.
        parcel.writeLong(consentCutoff?.time ?: -1)
        parcel.writeInt(fileCount)
        parcel.writeString(createdAs)
        parcel.writeString(screenId)
        parcel.writeString(url)
        parcel.writeParcelable(poll, 0)
    }

    companion object {

        @JvmField
        val CREATOR = FeedCaseCreator()

        class FeedCaseCreator : Parcelable.Creator<FeedCase> {
            override fun createFromParcel(source: Parcel): FeedCase = FeedCase(source)
            override fun newArray(size: Int): Array<out FeedCase?> = arrayOfNulls(size)
        }
    }
}
