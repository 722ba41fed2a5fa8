/*
 * A chat member that converts both to and from BasicUser and to and from a Parcel. Building from a
 * BasicUser fills the fields it lacks with fixed values: not admin, not muted, ACTIVE, an empty
 * inbox and an all-null Tokens. toBasicUser copies back only id, jobTitle, name and avatarUrl, so
 * a round trip drops the rest. writeToParcel and ParticipantCreator must list fields in the same
 * order, because Channel nests these records inside its own parcel.
 */
package net.fenratix.android.chat.model

import android.os.Parcel
import android.os.Parcelable

import net.fenratix.android.api.BasicUser
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Participant(
    val admin: Boolean,
    val avatarUrl: String?,
    val hasImage: Boolean,
    val id: String?,
    val inbox: String,
    val jobTitle: String,
    val muted: Boolean,
    val name: String?,
    val status: ParticipantStatus,
    val tokens: Tokens?,
    val type: String,
) : Parcelable {
    /**
     * type is built by string interpolation, so it stores the string form of whatever getType
     * returns.
     */
    constructor(user: BasicUser) : this(
        admin = false,
        avatarUrl = user.avatarUrl,
        hasImage = user.hasImage(),
        id = user.id,
        inbox = "",
        jobTitle = user.getJobTitle(),
        muted = false,
        name = user.name,
        status = ParticipantStatus.ACTIVE,
        tokens = Tokens(null, null, null),
        type = "${user.getType()}"
    )

    fun toBasicUser(): BasicUser {
        return BasicUser().apply {
            this.id = this@Participant.id
            this.jobTitle = this@Participant.jobTitle
            this.name = this@Participant.name
            this.avatarUrl = this@Participant.avatarUrl
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            // Booleans are written as 1 or 0, and the reader treats any non-zero int as true.
            it.writeInt(if (admin) 1 else 0)
            it.writeString(avatarUrl)
            it.writeInt(if (hasImage) 1 else 0)
            it.writeString(id)
            it.writeString(inbox)
            it.writeString(jobTitle)
            it.writeInt(if (muted) 1 else 0)
            it.writeString(name)
            // status is stored by enum name and restored with valueOf, which throws if the name no
            // longer matches a constant.
            it.writeString(status.name)
            // A 1 or 0 flag precedes the optional Tokens record, so the reader knows whether one
            // follows.
            tokens?.let { token ->
                it.writeInt(1)
                token.writeToParcel(dest, flags)
            } ?: also { _ ->
                it.writeInt(0)
            }
            it.writeString(type)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Participant> = ParticipantCreator()
    }

    class ParticipantCreator : Parcelable.Creator<Participant> {
        override fun createFromParcel(parcel: Parcel): Participant {
            // Reads fields in writeToParcel's order. inbox, jobTitle, status and type use non-null
            // assertions, so a null in any of those slots throws.
            return Participant(
                admin = parcel.readInt() != 0,
                avatarUrl = parcel.readString(),
                hasImage = parcel.readInt() != 0,
                id = parcel.readString(),
                inbox = parcel.readString()!!,
                jobTitle = parcel.readString()!!,
                muted = parcel.readInt() != 0,
                name = parcel.readString(),
                status = ParticipantStatus.valueOf(parcel.readString()!!),
                tokens = if (parcel.readInt() != 0) {
                    Tokens.CREATOR.createFromParcel(parcel)
                } else null,
                type = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Participant?> {
            return arrayOfNulls(size)
        }
    }
}
