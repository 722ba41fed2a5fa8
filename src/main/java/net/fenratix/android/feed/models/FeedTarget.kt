/*
 * Holds a feed entry's publishing state, categories, authorship, visibility and creation time on
 * top of BaseTarget, and moves it between components as a Parcelable. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must change together. The copy
 * constructor takes its values from another FeedTarget, and toCase maps the same fields onto a new
 * Case. PublishingStatus gives Gson a JSON string for each status, while the parcel stores the
 * enum constant's name instead.
 */
package net.fenratix.android.feed.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.api.toTargetType
import net.fenratix.android.utils.ProguardKeep
import subscribers.subscribe
import updaters.CaseGroupUpdater

open class FeedTarget : BaseTarget {
    var category: List<String>? = null
    var descriptionHtml: String? = null
        private set
    var visibility: String? = ""
    /**
     * New targets start as UNSAVED, whose serialized form is "local".
     */
    var status: PublishingStatus = PublishingStatus.UNSAVED
    var createdBy: String? = null
    var description: String? = null

    var createdAt: Date? = null

    constructor() : super()

    /**
     * Copies the other target's state field by field; title, id, type and imageUrl are not
     * assigned here, so any copying of them rests on super(feedTarget).
     */
    constructor(feedTarget: FeedTarget) : super(feedTarget) {
        status = feedTarget.status
        category = ArrayList<String>()
        CaseGroupUpdater.update(category, feedTarget.category)
                .subscribe({ cat, feedCat -> addAllCategories(cat, feedCat) })
        category = feedTarget.category
        createdAt = feedTarget.createdAt
        createdBy = feedTarget.createdBy
        visibility = feedTarget.visibility
        description = feedTarget.description
        screenId = feedTarget.screenId
        url = feedTarget.url
    }

    /**
     * Reads category, createdBy, visibility, description, date, status, image, title, type, id,
     * screenId and url, which is the order writeToParcel writes them.
     */
    protected constructor(parcel: Parcel) : this() {
        category = parcel.createStringArrayList()
        createdBy = parcel.readString()
        visibility = parcel.readString()
        description = parcel.readString()
        // -1 marks a missing creation date
        val timeFromDb = parcel.readLong()
        createdAt = if (timeFromDb == -1L) null else Date(timeFromDb)
        // The status travels as its constant name, such as "UNSAVED", not its serialized "local";
        // a null or unknown name makes this line throw.
        status = PublishingStatus.valueOf(parcel.readString()!!)
        imageUrl = parcel.readString()
        title = parcel.readString()
        type = parcel.readString()!!.toTargetType()
        id = parcel.readString()
        screenId = parcel.readString()
        url = parcel.readString()
    }


    val creationDate: Date?
        get() = createdAt

    /**
     * Builds a new Case from this target's fields; categories go through mergeSpecialtyIds rather
     * than a plain assignment.
     */
    fun toCase(): net.fenratix.android.cases.models.Case {
        val case = net.fenratix.android.cases.models.Case()

        case.id = id
        case.title = title
        case.description = description
        case.status = status
        case.createdAt = createdAt
        case.mergeSpecialtyIds(category)
        case.imageUrl = imageOrAvatarUrl
        case.createdBy = createdBy
        case.visibility = visibility
        case.screenId = screenId
        case.url = url

        return case
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeStringList(category)
        parcel.writeString(createdBy)
        parcel.writeString(visibility)
        parcel.writeString(description)
        // For example, a date at 1000 ms is written as 1000 and rebuilt as Date(1000) by the
        // parcel constructor.
        parcel.writeLong(if (createdAt != null) createdAt!!.time else -1)
        parcel.writeString(status.name)
        // The image slot holds imageOrAvatarUrl, and the parcel constructor restores it into
        // imageUrl.
        parcel.writeString(imageOrAvatarUrl)
        parcel.writeString(title)
        parcel.writeString(type.toString())
        parcel.writeString(id)
        parcel.writeString(screenId)
        parcel.writeString(url)
    }

    @ProguardKeep
    enum class PublishingStatus(val publishingStatusDescription: String) {
        @SerializedName("draft")
        DRAFT("draft"),
        @SerializedName("published")
        PUBLISHED("published"),
        @SerializedName("local")
        UNSAVED("local"),
        @SerializedName("pending")
        PENDING("pending"),
        @SerializedName("pending_upload")
        PENDING_UPLOAD("pending_upload")
    }

    @ProguardKeep
    @SuppressLint("ParcelCreator")
    companion object {
        private fun addAllCategories(cat: MutableList<String>, feedCat: List<String>): Boolean {
            return cat.addAll(feedCat)
        }

        @JvmField val CREATOR: Parcelable.Creator<FeedTarget> = object : Parcelable.Creator<FeedTarget> {
            override fun createFromParcel(parcel: Parcel): FeedTarget {
                return FeedTarget(parcel)
            }

            override fun newArray(size: Int): Array<FeedTarget?> {
                return arrayOfNulls(size)
            }
        }
    }
}
