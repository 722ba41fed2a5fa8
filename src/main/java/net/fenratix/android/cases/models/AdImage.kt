/*
 * Holds an image url, its width and height, and a reason text in plain and HTML forms, and carries
 * them through an Android Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order, and CREATOR builds instances through that constructor.
 */
package net.fenratix.android.cases.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.feed.models.Card

open class AdImage() : BaseTarget() {

    var reason: String? = null
        private set

    var reasonHtml: String? = null
        private set

    private var width: Int = 0

    private var height: Int = 0

    private var isGroupAd: Boolean = false

    private var card: Card? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes url, width, height, reason and reasonHtml in that order. isGroupAd and card are not
     * written, so an instance read back has them at false and null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(reason)
        parcel.writeString(reasonHtml)
    }

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        reason = parcel.readString()
        reasonHtml = parcel.readString()
    }

    @SuppressLint("ParcelCreator")
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdImage> = object : Parcelable.Creator<AdImage> {
            override fun createFromParcel(source: Parcel): AdImage {
                return AdImage(source)
            }

            override fun newArray(size: Int): Array<AdImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
