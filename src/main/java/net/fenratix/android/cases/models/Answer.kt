/*
 * Holds an answer's text, the nullable user_answered flag and a vote count, and parcels them by
 * hand. The nullable flag goes out as a presence int followed by its value, and CREATOR reads the
 * three parts back in the same order.
 */
package net.fenratix.android.cases.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
data class Answer(
        var text: String? = null,
        @SerializedName("user_answered")
        val userAnswered: Boolean? = null,
        val votes: Int = 0
) : Parcelable {
    constructor(answer: Answer) : this(answer.text, answer.userAnswered, answer.votes)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // A null flag writes just 0. True writes 1 then 1, and false writes 1 then 0, because the
        // inner writeInt(1) runs before the let returns the value.
        parcel.writeInt(userAnswered.let {
            if (it == null) {
                return@let 0
            }
            parcel.writeInt(1)
            return@let if (it) 1 else 0
        })
        parcel.writeInt(votes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Answer> {
        override fun createFromParcel(parcel: Parcel): Answer {
            return Answer(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Answer?> {
            return arrayOfNulls(size)
        }
    }
}
