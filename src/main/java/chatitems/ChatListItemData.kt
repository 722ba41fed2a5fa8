/*
 * Carries one chat between screens as a Parcelable. Writing and reading must keep the same field
 * order, because a Parcel holds values in sequence without names. The channel is written first
 * through its own writeToParcel and read back through Channel.CREATOR.
 */
package chatitems

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.chat.model.Channel
import net.fenratix.android.utils.ProguardKeep

/**
 * One chat as the chat lists know it: its channel (id, inbox and the other participants), the name
 * shown for it and its last message with that message's time (in milliseconds; 0 when the chat has
 * no message yet).
 */
@ProguardKeep
data class ChatListItemData(
    val channel: Channel,
    val name: String,
    val lastMessage: String?,
    val timeToken: Long,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written in the order createFromParcel reads: channel, name, last message, time.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The channel must read back exactly what it wrote here; otherwise every later field is
        // read from the wrong place.
        channel.writeToParcel(dest, flags)
        dest.writeString(name)
        dest.writeString(lastMessage)
        dest.writeLong(timeToken)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ChatListItemData> = object : Parcelable.Creator<ChatListItemData> {
            // name is always written non-null, so the !! holds for parcels this class wrote;
            // lastMessage may come back null.
            override fun createFromParcel(parcel: Parcel): ChatListItemData {
                return ChatListItemData(
                    channel = Channel.CREATOR.createFromParcel(parcel),
                    name = parcel.readString()!!,
                    lastMessage = parcel.readString(),
                    timeToken = parcel.readLong(),
                )
            }

            override fun newArray(size: Int): Array<ChatListItemData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
