/*
 * Holds one criterion of an accreditation: an id, its text and whether it is met. It provides
 * value equality and a Parcel round trip, which Accreditation uses for its criteria array.
 */
package net.fenratix.android.createcase.model

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class AccreditationCriteria(val id: String,
                            val text: String,
                            val isMet: Boolean) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (other != null && other is AccreditationCriteria) {
            return (other.isMet == isMet && other.id == id && other.text == text)
        }
        return false
    }

    /**
     * Combines the same three fields that equals compares, so equal criteria always get equal hash
     * codes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + isMet.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(text)
        // The flag is stored as 1 or 0. On reading, only exactly 1 counts as true.
        dest.writeInt(if (isMet) 1 else 0)
    }

    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            1 == source.readInt()
    )

    companion object {
        // JvmField exposes CREATOR as a static field, which is where the Parcelable machinery and
        // createTypedArray look for it.
        @JvmField
        val CREATOR = object: Parcelable.Creator<AccreditationCriteria> {
            override fun createFromParcel(source: Parcel): AccreditationCriteria {
                return AccreditationCriteria(source)
            }

            override fun newArray(size: Int): Array<AccreditationCriteria?> {
                return arrayOfNulls(size)
            }
        }
    }

}
