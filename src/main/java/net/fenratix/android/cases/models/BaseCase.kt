/*
 * Holds case data shared on top of FeedTarget: a share permission, a comment count and an
 * accreditation list, and parcels them with the FeedTarget fields. writeToParcel and the protected
 * Parcel constructor must write and read in exactly the same order, and CREATOR builds a BaseCase
 * from that constructor. Dates travel as ISO strings through DateUtils, the status as its enum
 * name and the type as its string form.
 */
package net.fenratix.android.cases.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import net.fenratix.android.api.toTargetType
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.utils.DateUtils
import net.fenratix.android.utils.ProguardKeep

open class BaseCase : FeedTarget, Parcelable {

    @SerializedName("can_share")
    var canShare: Boolean? = null

    var commentCount: Int = 0

    @SerializedName("accreditation")
    var accreditations: ArrayList<Accreditation>? = null

    constructor() : super()

    /**
     * Besides what FeedTarget's copy constructor takes, only commentCount is copied, so canShare
     * and accreditations stay at their defaults.
     */
    constructor(baseCase: BaseCase) : super(baseCase) {
        commentCount = baseCase.commentCount
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(commentCount)
        parcel.writeTypedList(accreditations)
        parcel.writeStringList(category)
        parcel.writeString(createdBy)
        parcel.writeString(visibility)
        parcel.writeString(description)
        parcel.writeString(DateUtils.formatIsoDate(createdAt))
        // The status is sent by enum name so the reader can turn it back with valueOf.
        parcel.writeString(status.name)
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(type.toString())
        parcel.writeString(id)
        parcel.writeString(screenId)
        parcel.writeString(url)
    }

    /**
     * Calls the no-argument constructor first, then sets fields in write order. A null status or
     * type string fails at the !!, and an unknown status name makes valueOf throw.
     */
    protected constructor(parcel: Parcel) : this() {
        commentCount = parcel.readInt()
        accreditations = parcel.createTypedArrayList(Accreditation.CREATOR)
        category = parcel.createStringArrayList()
        createdBy = parcel.readString()
        visibility = parcel.readString()
        description = parcel.readString()
        createdAt = DateUtils.parseIsoDate(parcel.readString())
        status = FeedTarget.PublishingStatus.valueOf(parcel.readString()!!)
        imageUrl = parcel.readString()
        title = parcel.readString()
        type = parcel.readString()!!.toTargetType()
        id = parcel.readString()
        screenId = parcel.readString()
        url = parcel.readString()
    }

    @ProguardKeep
    companion object CREATOR : Parcelable.Creator<BaseCase> {
        override fun createFromParcel(source: Parcel): BaseCase {
            return BaseCase(source)
        }

        override fun newArray(size: Int): Array<BaseCase?> {
            return arrayOfNulls(size)
        }
    }
}
