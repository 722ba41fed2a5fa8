/*
 * Holds who sent an invite and when, both optional, as a Parcelable. Both strings are written and
 * read in the same order, and null values survive the round trip.
 */
package net.fenratix.android.orgs.models

import android.os.Parcel
import android.os.Parcelable

data class Invite(
    val invitedBy: String?,
    val invitedAt: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(invitedBy)
        parcel.writeString(invitedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Invite> {
        override fun createFromParcel(parcel: Parcel): Invite {
            return Invite(parcel)
        }

        override fun newArray(size: Int): Array<Invite?> {
            return arrayOfNulls(size)
        }
    }
}
