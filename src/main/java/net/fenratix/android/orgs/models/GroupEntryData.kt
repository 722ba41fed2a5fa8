/*
 * Carries one group entry's group, member ids, counts, permission flags, invite and promo link in
 * a form Android can pass between components as a Parcelable. writeToParcel writes every field in
 * a fixed order, and the Parcel constructor reads them back in that same order. Any field added,
 * removed or reordered must change both places together. Booleans travel as 1 or 0, the status
 * enum travels as its name, and the optional promo link is preceded by a presence flag.
 */
package net.fenratix.android.orgs.models

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.feed.models.PromoLink

data class GroupEntryData(
    val id: String,
    val group: Group,
    val userIds: List<String>,
    val canCreateCase: Boolean,
    val canPostToFeed: Boolean,
    val connectionStatus: ConnectionStatus,
    val newActivityCount: Int,
    val casesCount: Int,
    val allMemberCount: Int,
    val isAdmin: Boolean,
    val isFounder: Boolean,
    val promoLink: PromoLink?,
    val invite: Invite,
    val canShare: Boolean,
    val canJoin: Boolean,
    val restrictedReason: String?,
    val canInvite: Boolean,
    val isFullyLoaded: Boolean,
    val mutedTarget: Boolean,
    val canLeave: Boolean,
    val followsGroup: Boolean
) : Parcelable {
    /**
     * True only when the entry's own status is CONFIRMED; the copy held inside group is not
     * consulted.
     */
    val isConfirmed get() = connectionStatus == ConnectionStatus.CONFIRMED

    /**
     * Reads must match writeToParcel one for one, since a single skipped or extra read shifts
     * every later field. The !! calls throw if a required value comes back null, and valueOf
     * throws if the stored name matches no ConnectionStatus constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(GroupEntryData::class.java.classLoader)!!,
        parcel.createStringArrayList()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        ConnectionStatus.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else PromoLink.CREATOR.createFromParcel(parcel),
        Invite.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // The group is read back with this class's class loader, which must be able to find the
        // Group class.
        parcel.writeParcelable(group, flags)
        parcel.writeStringList(userIds)
        parcel.writeInt(if (canCreateCase) 1 else 0)
        parcel.writeInt(if (canPostToFeed) 1 else 0)
        // Stored by name, so the constant names must stay the same for valueOf to read the value
        // back.
        parcel.writeString(connectionStatus.name)
        parcel.writeInt(newActivityCount)
        parcel.writeInt(casesCount)
        parcel.writeInt(allMemberCount)
        parcel.writeInt(if (isAdmin) 1 else 0)
        parcel.writeInt(if (isFounder) 1 else 0)

        // The flag lets the reader tell whether a PromoLink follows; for example, a 0 makes the
        // constructor yield null and read nothing more for this field.
        if (promoLink == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            promoLink.writeToParcel(parcel, flags)
        }

        // Written without a flag because invite is never null, so the constructor always reads one
        // Invite here.
        invite.writeToParcel(parcel, flags)
        parcel.writeInt(if (canShare) 1 else 0)
        parcel.writeInt(if (canJoin) 1 else 0)
        parcel.writeString(restrictedReason)
        parcel.writeInt(if (canInvite) 1 else 0)
        parcel.writeInt(if (isFullyLoaded) 1 else 0)
        parcel.writeInt(if (mutedTarget) 1 else 0)
        parcel.writeInt(if (canLeave) 1 else 0)
        parcel.writeInt(if (followsGroup) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object through the CREATOR name to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<GroupEntryData> {
        override fun createFromParcel(parcel: Parcel): GroupEntryData {
            return GroupEntryData(parcel)
        }

        override fun newArray(size: Int): Array<GroupEntryData?> {
            return arrayOfNulls(size)
        }
    }

}
