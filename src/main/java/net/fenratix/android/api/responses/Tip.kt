/*
 * A titled tip that Android can pass in a Parcel: writeToParcel writes title then text, and
 * TipCreator reads them back in that same order into the constructor. Equality and hashing use
 * both strings.
 */
package net.fenratix.android.api.responses

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Tip(private var title: String, private var text: String) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Tip) return false

        if (title != other.title) return false
        return text == other.text
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "Tip(title=$title, text=$text)"
    }

    fun getText(): String {
        return text
    }

    fun getTitle(): String {
        return title
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tip> = TipCreator()
    }

    class TipCreator : Parcelable.Creator<Tip> {
        override fun createFromParcel(parcel: Parcel): Tip {
            // Arguments are evaluated left to right, so the first read is the title; !! throws
            // NullPointerException if either stored string is null.
            return Tip(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Tip?> {
            return arrayOfNulls(size)
        }
    }
}
