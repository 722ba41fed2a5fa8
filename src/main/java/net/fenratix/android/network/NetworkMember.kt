/*
 * Models a network member as a BaseTarget with a name, status, verification state, image flags and
 * a LinkedIn id. Members can be copied field by field, built from a title and type with a
 * placeholder id, or rebuilt from a Parcel. writeToParcel and the parcel constructor must use the
 * same field order, and members sort by id. In the first parcel slot, writeToParcel writes the
 * display name rather than the raw name. As a result, a member whose name is null comes back with
 * its title as its name.
 */
package net.fenratix.android.network

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Random

import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.api.toTargetType
import net.fenratix.android.utils.ProguardKeep

open class NetworkMember : BaseTarget, Comparable<NetworkMember> {
    var status: String? = null
    /**
     * New members start unverified until deserialization or the parcel sets a state.
     */
    var verificationStatus = VerificationStatus.UNVERIFIED

    var name: String? = null
    protected var hasImage = false
    var hasAvatar = false
    var linkedInId: String? = null

    constructor() : super()

    // Falls back to a random negative id while the member has none
    fun getIdOrPlaceholder(): String = id ?: (-100 - Random().nextInt(Int.MAX_VALUE - 100)).toString()

    /**
     * The stored name wins; the title is used only when the name is null.
     */
    fun getDisplayName(): String? = name ?: title

    fun hasImageOrAvatar(): Boolean = hasImage || hasAvatar

    /**
     * Clears the URLs and both flags, so hasImageOrAvatar returns false afterwards.
     */
    fun resetImages() {
        imageUrl = null
        avatarUrl = null
        hasImage = false
        hasAvatar = false
    }

    override fun describeContents(): Int = 0

    @ProguardKeep
    enum class VerificationStatus {
        /**
         * Gson maps the lowercase JSON strings to these constants.
         */
        @SerializedName("verified")
        VERIFIED,

        @SerializedName("unverified")
        UNVERIFIED,

        @SerializedName("unconfirmed")
        UNCONFIRMED
    }

    /**
     * A copy of another member: its target fields (as BaseTarget copies them) and its member
     * fields.
     */
    constructor(base: NetworkMember) : super(base) {
        status = base.status
        verificationStatus = base.verificationStatus
        name = base.name
        hasImage = base.hasImage
        hasAvatar = base.hasAvatar
        linkedInId = base.linkedInId
    }

    /**
     * Keeps any id already set by super(); otherwise it uses a random negative placeholder. For
     * example, nextInt returning 5 gives "-105", and all placeholders fall between "-100" and
     * "-2147483646".
     */
    constructor(title: String, type: Typeable.TargetType) : super() {
        this.type = type
        this.title = title
        id = getIdOrPlaceholder()
    }

    override fun getSizedImageUrl(sizer: ImageUrlSizer): String? =
        ImageUrlSizer.applySizeToUrl(imageUrl, sizer)

    override fun toString(): String {
        return "$title ($id)"
    }

    /**
     * The write order must match the read order in the parcel constructor slot for slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(getDisplayName())
        parcel.writeByte((if (hasImage) 1 else 0).toByte())
        parcel.writeByte((if (hasAvatar) 1 else 0).toByte())
        parcel.writeString(linkedInId)
        parcel.writeString(avatarUrl)
        parcel.writeString(verificationStatus.name)
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(type.toString())
        parcel.writeString(id)
        parcel.writeString(status)
    }

    override fun compareTo(other: NetworkMember): Int {
        // compareValues puts a null id before any non-null id, and two null ids compare as equal.
        return compareValues(id, other.id)
    }

    protected constructor(parcel: Parcel) : super() {
        name = parcel.readString()
        hasImage = parcel.readByte().toInt() != 0
        hasAvatar = parcel.readByte().toInt() != 0
        linkedInId = parcel.readString()
        avatarUrl = parcel.readString()
        // A missing string falls back to UNVERIFIED, and the value written by writeToParcel is
        // always an exact constant name.
        verificationStatus = VerificationStatus.valueOf(parcel.readString() ?: "UNVERIFIED")
        imageUrl = parcel.readString()
        title = parcel.readString()
        // USER is used when the stored type string is null or toTargetType yields null.
        type = parcel.readString()?.toTargetType() ?: Typeable.TargetType.USER
        id = parcel.readString()
        status = parcel.readString()
    }

    @ProguardKeep
    companion object CREATOR : Parcelable.Creator<NetworkMember> {
        override fun createFromParcel(parcel: Parcel): NetworkMember {
            return NetworkMember(parcel)
        }

        override fun newArray(size: Int): Array<NetworkMember?> {
            return arrayOfNulls(size)
        }
    }
}
