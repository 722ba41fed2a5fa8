/*
 * Makes a chat channel Parcelable by hand. writeToParcel writes the UUID id as a Serializable,
 * then the inbox, a participant count and each Participant's own record. ChannelCreator reads them
 * back in exactly that order.
 */
package net.fenratix.android.chat.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList
import java.util.UUID

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Channel(
    val id: UUID,
    val inbox: String,
    val participants: List<Participant>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            it.writeSerializable(id)
            it.writeString(inbox)
            // The count tells the reader how many Participant records follow, so it must be
            // written before them.
            it.writeInt(participants.size)
            for (item in participants) {
                item.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Channel> = ChannelCreator()
    }

    class ChannelCreator : Parcelable.Creator<Channel> {
        override fun createFromParcel(parcel: Parcel): Channel {
            val id = parcel.readSerializable() as UUID
            // The non-null assertion throws if the parcel holds null in this slot.
            val inbox = parcel.readString()!!
            val size = parcel.readInt()
            val participants = ArrayList<Participant>(
                size
            )
            var i = 0
            // When size is 0 the loop body never runs and the list stays empty.
            while (i != size) {
                participants.add(Participant.CREATOR.createFromParcel(parcel))
                ++i
            }
            return Channel(id, inbox, participants)
        }

        override fun newArray(size: Int): Array<Channel?> {
            return arrayOfNulls(size)
        }
    }
}
