/*
 * Model of a group or institution, filled by Gson through the serialized field names and passed
 * between components as a Parcelable. Access and connection status are kept as raw strings and
 * turned into enums only when read, so unknown access values become CLOSED. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. Any field added to one side has
 * to be added at the same position on the other.
 */
package net.fenratix.android.orgs.models

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import app.camera.OptionData

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.toTargetType
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.orgs.Address
import net.fenratix.android.orgs.Theme
import net.fenratix.android.utils.ProguardKeep

class Group : NetworkMember {
    var description: String? = null
        private set
    @SerializedName("join_label")
    var joinLabel: String? = null
        private set
    // Second id some institutions carry; used where the id is missing.
    @SerializedName("alternate_id")
    var alternateId: String? = null
        private set
    /**
     * Raw access string; only accessType interprets it.
     */
    private var access: String? = null

    /**
     * Stored as the enum's toString text, and turned back through ConnectionStatus.fromName.
     */
    private var connectionStatus: String? = null
    @SerializedName("has_background_image")
    private var hasBackgroundImage = false

    @SerializedName("background_image_url")
    private var backgroundImageUrl: String? = null
    var theme: Theme? = null
        private set
    var address: Address? = null
        private set

    fun isConfirmed(): Boolean {
        return getConnectionStatus() == ConnectionStatus.CONFIRMED
    }

    val isReceived: Boolean
        get() = getConnectionStatus() == ConnectionStatus.RECEIVED
    val isSent: Boolean
        get() = getConnectionStatus() == ConnectionStatus.SENT

    fun getConnectionStatus(): ConnectionStatus {
        return ConnectionStatus.fromName(connectionStatus)
    }

    fun setConnectionStatus(connection: ConnectionStatus) {
        connectionStatus = connection.toString()
    }

    // Sized background image URL, or null when the group has none
    fun getBackgroundImageUrl(sizer: ImageUrlSizer): String? {
        // TextUtils.isEmpty treats both null and an empty string as no image.
        val backgroundImageUrl = backgroundImageUrl
        if (TextUtils.isEmpty(backgroundImageUrl)) {
            return null
        }
        return ImageUrlSizer.applySizeToUrl(backgroundImageUrl, sizer)
    }

    val accessType: GroupAccessType
        get() {
            // The getter writes an empty string back into the field, so after it is read once a
            // null access is parcelled as "" rather than null.
            if (access == null) access = ""
            // The match is exact and case-sensitive, so "Open" or any unknown value, like null,
            // yields CLOSED.
            when (access) {
                "open" -> return GroupAccessType.OPEN
                "approved" -> return GroupAccessType.APPROVED
            }
            return GroupAccessType.CLOSED
        }
    val isApprovalRequired: Boolean
        get() {
            return accessType == GroupAccessType.APPROVED
        }
    val isOpen: Boolean
        get() = accessType == GroupAccessType.OPEN

    /**
     * A null title becomes an empty string; the remaining fixed arguments are passed as 0 and
     * null.
     */
    fun toGroupModel(): OptionData {
        return OptionData(
            imageOrAvatarUrl,
            if (title == null) "" else title!!,
            description,
            id,
            0,
            null
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(title: String, type: Typeable.TargetType) : super(title, type) {
        // Only GROUP and INSTITUTION types are accepted; any other type throws
        // IllegalStateException.
        if (type != Typeable.TargetType.GROUP && type != Typeable.TargetType.INSTITUTION) {
            throw IllegalStateException("Invalid target type")
        }
    }

    /**
     * Reads in the same order writeToParcel writes. The name slot receives getDisplayName() and
     * the image slot receives imageOrAvatarUrl, so after a round trip imageUrl may hold the avatar
     * fallback.
     */
    constructor(source: Parcel) : super() {
        description = source.readString()
        access = source.readString()
        url = source.readString()
        connectionStatus = source.readString()
        name = source.readString()
        hasImage = source.readByte().toInt() != 0
        hasAvatar = source.readByte().toInt() != 0
        linkedInId = source.readString()
        avatarUrl = source.readString()
        // Enum.valueOf throws on a name it does not know; a missing name falls back to UNVERIFIED.
        verificationStatus = NetworkMember.VerificationStatus.valueOf(source.readString() ?: "UNVERIFIED")
        imageUrl = source.readString()
        title = source.readString()
        joinLabel = source.readString()
        // A null type string leaves the type as set by the no-argument super constructor.
        source.readString()?.let { super.setType(it.toTargetType()) }
        id = source.readString()
        alternateId = source.readString()
        hasBackgroundImage = source.readByte().toInt() != 0
        backgroundImageUrl = source.readString()
        // Theme and Address travel as Java serialization, so both must stay Serializable for the
        // write and the cast to work.
        theme = source.readSerializable() as Theme?
        address = source.readSerializable() as Address?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeString(access)
        dest.writeString(url)
        dest.writeString(connectionStatus)
        dest.writeString(getDisplayName())
        dest.writeByte((if (hasImage) 1 else 0).toByte())
        dest.writeByte((if (hasAvatar) 1 else 0).toByte())
        dest.writeString(linkedInId)
        dest.writeString(avatarUrl)
        // Gson leaves the status null for a group sent without one; null reads back as UNVERIFIED.
        dest.writeString(verificationStatus?.name)
        dest.writeString(imageOrAvatarUrl)
        dest.writeString(title)
        dest.writeString(joinLabel)
        // Written as the enum's text and read back through toTargetType.
        dest.writeString(type.toString())
        dest.writeString(id)
        dest.writeString(alternateId)
        dest.writeByte((if (hasBackgroundImage) 1 else 0).toByte())
        dest.writeString(backgroundImageUrl)
        dest.writeSerializable(theme)
        dest.writeSerializable(address)
    }

    @ProguardKeep
    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(source: Parcel): Group {
            return Group(source)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the framework to populate.
         */
        override fun newArray(size: Int): Array<Group?> {
            return arrayOfNulls(size)
        }
    }
}
