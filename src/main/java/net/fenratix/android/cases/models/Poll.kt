/*
 * Describes a poll with its answers, voting state and expiry, created by default with four blank
 * answers and a seven-day duration. Parcelling writes the answers as a count followed by each
 * Answer, and each nullable field as a presence flag followed by its value; PollCreator reads them
 * back in the same order. deferredCopy hands out a function that deep-copies the poll when it is
 * called.
 */
package net.fenratix.android.cases.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Poll(
        var answer: ArrayList<Answer> = arrayListOf(
                Answer(""),
                Answer(""),
                Answer(""),
                Answer("")
        ),
        val canVote: Boolean = false,
        val expired: Boolean? = null,
        var duration: String = "P7D",
        @SerializedName("expires_at") var expiresAt: Date? = null,
        val id: String? = null,
        var question: String = "",
        @SerializedName("total_votes") val totalVotes: Int? = null
) : Parcelable {

    /**
     * Copies field by field, so the answer list itself is shared; deepCopy replaces it afterwards.
     */
    private constructor(poll: Poll) : this(
            poll.answer,
            poll.canVote,
            poll.expired,
            poll.duration,
            poll.expiresAt,
            poll.id,
            poll.question,
            poll.totalVotes
    )

    /**
     * The copy is taken when the returned function runs, not when the property is read, so it
     * reflects any edits made in between.
     */
    val deferredCopy: () -> Poll
        get() = { deepCopy(this) }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(answer.size)
        answer.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(if (canVote) 1 else 0)
        // A null expired writes only 0; false writes 1 then 0, and true writes 1 then 1.
        if (expired == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (expired) 1 else 0)
        }
        dest.writeString(duration)
        dest.writeSerializable(expiresAt)
        dest.writeString(id)
        dest.writeString(question)
        if (totalVotes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(totalVotes)
        }
    }

    companion object {

        private fun deepCopy(poll: Poll): Poll {
            // Each Answer is rebuilt, so editing the copy's answers leaves the original's
            // untouched.
            val answers = poll.answer.map { answer -> Answer(answer) }
            return Poll(poll).apply {
                this.answer = ArrayList(answers)
            }
        }

        @JvmField val CREATOR: Parcelable.Creator<Poll> = PollCreator()

        class PollCreator : Parcelable.Creator<Poll> {
            override fun createFromParcel(parcel: Parcel): Poll {
                val size = parcel.readInt()
                val answers = ArrayList<Answer>(size)
                repeat(size) { answers.add(Answer.CREATOR.createFromParcel(parcel)) }
                // Named arguments are evaluated in the order written here, which is the parcel
                // read order, so reordering them would misread the stream. duration and question
                // are never written as null, so !! holds.
                return Poll(
                        answer = answers,
                        canVote = parcel.readInt() != 0,
                        expired = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        duration = parcel.readString()!!,
                        expiresAt = parcel.readSerializable() as Date?,
                        id = parcel.readString(),
                        question = parcel.readString()!!,
                        totalVotes = if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<Poll?> {
                return arrayOfNulls(size)
            }

        }
    }

}
