/*
 * Wraps a CreateCaseListListItem as a ParcelableRow so the adapter can ask it for a view type,
 * which it takes from the factory's layoutFor. Parcelling writes only the item's own fields, and
 * the creator rebuilds the item through CreateCaseListListItem.CREATOR, so both sides must stay in
 * step.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Visitable case row in the create case list.
 */
class CreateCaseListItemVisitable(val item: CreateCaseListListItem) : ParcelableRow(), Parcelable {

    override fun describeContents(): Int = 0

    override fun getViewType(createCaseListTypeFactory: CreateCaseListAdapter.TypeFactory): Int =
        createCaseListTypeFactory.layoutFor(item)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        item.writeToParcel(parcel, flags)
    }

    class ItemVisitableCreator : Parcelable.Creator<CreateCaseListItemVisitable> {
        override fun createFromParcel(source: Parcel) =
                CreateCaseListItemVisitable(CreateCaseListListItem.CREATOR.createFromParcel(source))

        override fun newArray(size: Int): Array<CreateCaseListItemVisitable?> {
            return Array(size) { null }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateCaseListItemVisitable> = ItemVisitableCreator()
    }
}
