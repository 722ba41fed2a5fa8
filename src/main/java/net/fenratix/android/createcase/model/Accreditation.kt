/*
 * Models one accreditation on a case and lets it travel in an Android Parcel. It holds a type, the
 * current status, a display label and text, an optional response and an optional list of criteria.
 * writeToParcel and the Parcel constructor must keep the same field order. The criteria go through
 * AccreditationCriteria's own parcel code. The nested enums pair each constant with the string the
 * server uses.
 */
package net.fenratix.android.createcase.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Accreditation(val type: AccreditationType,
                    var status: AccreditationStatus,
                    val statusLabel: String,
                    val statusText: String,
                    val responseText: String?,
                    val criteria: ArrayList<AccreditationCriteria>?) : Parcelable {

    /**
     * Builds an accreditation that has not been requested yet: status NONE, label from the
     * category's requestedText, text from its requestText, and no response or criteria.
     */
    constructor(type: AccreditationType, category: AccreditationCategory) : this(type,
            AccreditationStatus.NONE, category.requestedText, category.requestText, null, null)


    override fun describeContents(): Int = 0

    /**
     * Compares all six fields. Two criteria lists are equal only when both are null or both hold
     * equal AccreditationCriteria in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is Accreditation) {
            return (other.criteria == criteria && other.responseText == responseText && other.status == status &&
                    other.statusLabel == statusLabel && other.statusText == statusText && other.type == type)
        }
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Enums are written by name, so the reading constructor rebuilds them with valueOf, which
        // throws if the name matches no constant.
        parcel.writeString(type.name)
        parcel.writeString(status.name)
        parcel.writeString(statusLabel)
        parcel.writeString(statusText)
        // Missing values are written as null, and read back as null
        if (responseText == null) {
            parcel.writeString(null)
        } else {
            parcel.writeString(responseText)
        }
        if (criteria == null) {
            // With a null list, a null array is written, so reading it back yields null.
            parcel.writeTypedArray(criteria?.toTypedArray(), flags)
        } else {
            parcel.writeTypedArray(criteria?.toTypedArray(), flags)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The !! calls throw if a required
     * string comes back null, and a null criteria array stays null rather than becoming an empty
     * list.
     */
    constructor(parcel: Parcel) : this(
            AccreditationType.valueOf(parcel.readString()!!),
            AccreditationStatus.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.createTypedArray(AccreditationCriteria.CREATOR)?.toCollection(ArrayList()))

    /**
     * Null fields stay null in the copy. The criteria list is
     * passed by reference, so both objects share one ArrayList.
     */
    constructor(other: Accreditation) : this(other.type,
            other.status,
            other.statusLabel,
            other.statusText,
            other.responseText,
            other.criteria)

    companion object CREATOR : Parcelable.Creator<Accreditation> {
        override fun createFromParcel(parcel: Parcel): Accreditation {
            return Accreditation(parcel)
        }

        override fun newArray(size: Int): Array<Accreditation?> {
            return arrayOfNulls(size)
        }
    }

    @ProguardKeep
    enum class AccreditationType(val displayName: String, val serverName: String) {
        @SerializedName("cpd")
        CPD("CPD", "cpd");

        companion object {
            /**
             * Built once from every constant, keyed by serverName. The lookup is case-sensitive,
             * so "cpd" gives CPD while "CPD" or any unknown string gives null.
             */
            private val map = AccreditationType.values().associateBy(AccreditationType::serverName)
            fun fromServerName(type: String) = map[type]
        }
    }

    @ProguardKeep
    enum class AccreditationStatus(val serverName: String) {
        @SerializedName("none")
        NONE("none"),

        @SerializedName("requested")
        REQUESTED("requested"),

        @SerializedName("accredited")
        ACCREDITED("accredited"),

        @SerializedName("rejected")
        REJECTED("rejected")
    }

}
