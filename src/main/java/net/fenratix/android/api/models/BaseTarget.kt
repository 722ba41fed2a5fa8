/*
 * Models a feed target that Gson fills from JSON and that can be copied or passed through a
 * Parcel. writeToParcel and the Parcel constructor must agree field by field on order and
 * encoding, and CREATOR wires that constructor into Android. Both the copy constructor and the
 * Parcel path fold avatarUrl into imageUrl through imageOrAvatarUrl and leave out learning, so a
 * copy has avatarUrl and learning null.
 */
package net.fenratix.android.api.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.fenratix.android.api.BaseTypeable
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.toTargetType
import net.fenratix.android.learning.LearningLink
import net.fenratix.android.utils.DateUtils
import net.fenratix.android.utils.ProguardKeep
import java.util.Date

open class BaseTarget() : BaseTypeable(), Parcelable {
    var avatarUrl: String? = null
    var learning: LearningLink? = null
    var imageUrl: String? = null
    var title: String? = null

    @SerializedName("can_unverified_view")
    var canUnverifiedView: Boolean? = null

    @SerializedName("can_unverified_comment")
    var canUnverifiedComment: Boolean? = null

    @SerializedName("published_at")
    @Expose
    var publishedAt: Date? = null

    @SerializedName("publish_count")
    @Expose
    var publishedCount = 0
    var screenId: String? = null
    var url: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side needs the
     * same change to the other.
     */
    constructor(parcel: Parcel) : this() {
        imageUrl = parcel.readString()
        title = parcel.readString()
        // A null string leaves the type as it was (UNKNOWN) rather than failing.
        parcel.readString()?.toTargetType()?.let { setType(it) }
        id = parcel.readString()
        // A null flag was written as 0, so it reads back as false rather than null.
        canUnverifiedView = parcel.readByte().toInt() != 0
        canUnverifiedComment = parcel.readByte().toInt() != 0
        publishedAt = DateUtils.parseIsoDate(parcel.readString())
        publishedCount = parcel.readInt()
        screenId = parcel.readString()
        url = parcel.readString()
    }

    constructor(baseTarget: BaseTarget) : this() {
        imageUrl = baseTarget.imageOrAvatarUrl
        title = baseTarget.title
        type = baseTarget.type
        id = baseTarget.id
        canUnverifiedView = baseTarget.canUnverifiedView
        canUnverifiedComment = baseTarget.canUnverifiedComment
        publishedAt = baseTarget.publishedAt
        publishedCount = baseTarget.publishedCount
        screenId = baseTarget.screenId
        url = baseTarget.url
    }

    /**
     * Only null falls through to avatarUrl: imageUrl "" with avatarUrl "a.png" yields "", and
     * getSizedImageUrl then returns null.
     */
    val imageOrAvatarUrl: String?
        get() = if (imageUrl != null) imageUrl else avatarUrl

    open fun getSizedImageUrl(sizer: ImageUrlSizer): String? {
        val url = imageOrAvatarUrl
        // A null or empty URL gives null without calling the sizer.
        return if (TextUtils.isEmpty(url)) null else ImageUrlSizer.applySizeToUrl(
            url,
            sizer
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageOrAvatarUrl)
        parcel.writeString(title)
        // Read back through toTargetType; when that yields null the reader keeps the default type.
        parcel.writeString(type.toString())
        parcel.writeString(id)
        parcel.writeByte(if (canUnverifiedView == true) 1.toByte() else 0.toByte())
        parcel.writeByte(if (canUnverifiedComment == true) 1.toByte() else 0.toByte())
        parcel.writeString(DateUtils.formatIsoDate(publishedAt))
        parcel.writeInt(publishedCount)
        parcel.writeString(screenId)
        parcel.writeString(url)
    }

    @ProguardKeep
    @SuppressLint("ParcelCreator")
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseTarget> = object : Parcelable.Creator<BaseTarget> {
            override fun createFromParcel(parcel: Parcel): BaseTarget {
                return BaseTarget(parcel)
            }

            override fun newArray(size: Int): Array<BaseTarget?> {
                return arrayOfNulls(size)
            }
        }
    }
}
