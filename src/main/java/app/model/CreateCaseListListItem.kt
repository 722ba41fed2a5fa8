/*
 * Holds a FeedCase with an optional consent cutoff text and writes both to a Parcel. The creator
 * reads them back in the order they were written, case first and then the nullable string. A null
 * cutoff survives the round trip and later hides the consent block in the row.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.cases.models.FeedCase

/**
 * Data for a case row in the create case list.
 */
data class CreateCaseListListItem(
    val case: FeedCase,
    val consentCutoffDateString: String?
) : Parcelable {

    override fun describeContents(): Int =
        0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(case, flags)
        parcel.writeString(consentCutoffDateString)
    }

    class CaseListItemCreator : Parcelable.Creator<CreateCaseListListItem> {
        override fun createFromParcel(source: Parcel) =
                CreateCaseListListItem(source.readParcelable(CreateCaseListListItem::class.java.classLoader),
                        source.readString())

        override fun newArray(size: Int): Array<CreateCaseListListItem?> =
                Array(size) { null }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateCaseListListItem> = CaseListItemCreator()
    }
}
