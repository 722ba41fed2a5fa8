/*
 * Carries a promotional link's text, target URL, image URL and optional pixel size, and
 * round-trips them through a Parcel. writeToParcel emits the three strings, then a 0/1 flag, then
 * the size's width and height only when the flag is 1. PromoLinkCreator reads the same sequence
 * back and hands the size part to PromoSize.CREATOR. equals and hashCode cover all four values,
 * and PromoSize is compared by width and height.
 */
package net.fenratix.android.feed.models

import android.os.Parcel
import android.os.Parcelable
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.utils.ProguardKeep
import net.fenratix.android.utils.isNull

@ProguardKeep
class PromoLink(val text: String?, val url: String?, private val imageUrl: String?, private val size: PromoSize?) : Parcelable {

    /**
     * Recomputed on each read: null when isNull reports the image URL as missing, otherwise the
     * URL resized for the promo-link slot by ImageUrlSizer.
     */
    val sizedImageUrl: String?
        get() = if (isNull(imageUrl)) {
            null
        } else ImageUrlSizer.applySizeToUrl(imageUrl, ImageUrlSizer.PROMO_LINK)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(url)
        dest.writeString(imageUrl)
        // a leading 0/1 flag tells whether a size follows
        if (size == null) {
            dest.writeInt(0)
        } else {
            // For a 300 by 100 size this writes 1, then 300 and 100; a null size writes only the
            // 0.
            dest.writeInt(1)
            size.writeToParcel(dest, flags)
        }
    }

    @ProguardKeep
    class PromoSize(private val width: Int, private val height: Int) : Parcelable {

        override fun describeContents(): Int = 0

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is PromoSize) return false

            val promoSize = o

            if (width != promoSize.width) return false
            return if (height != promoSize.height) false else true

        }

        /**
         * For width 2 and height 3 this gives 31 * 2 + 3 = 65.
         */
        override fun hashCode(): Int {
            var result = width.hashCode()
            result = 31 * result + height.hashCode()
            return result
        }

        override fun toString(): String {
            return "PromoSize(width=$width, height=$height)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(width)
            dest.writeInt(height)
        }

        /**
         * Reads width, then height, the order writeToParcel writes them.
         */
        class PromoSizeCreator : Parcelable.Creator<PromoSize> {
            override fun createFromParcel(parcel: Parcel): PromoSize {
                return PromoSize(
                        parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<PromoSize?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<PromoSize> = PromoSizeCreator()

        }
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is PromoLink) return false

        val promoLink = o

        if (if (text != null) text != promoLink.text else promoLink.text != null) return false
        if (if (url != null) url != promoLink.url else promoLink.url != null) return false
        if (if (imageUrl != null) imageUrl != promoLink.imageUrl else promoLink.imageUrl != null) return false
        // Sizes are compared with PromoSize.equals, so two separate 300 by 100 sizes count as
        // equal.
        return if (size != null) size == promoLink.size else promoLink.size == null

    }

    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + (if (url != null) url.hashCode() else 0)
        result = 31 * result + (if (imageUrl != null) imageUrl.hashCode() else 0)
        result = 31 * result + (size?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PromoLink(text=$text, url=$url, imageUrl=$imageUrl, size=$size)"
    }

    class PromoLinkCreator : Parcelable.Creator<PromoLink> {
        override fun createFromParcel(parcel: Parcel): PromoLink {
            // The flag is read after the three strings; 0 means no size follows, so nothing more
            // is read for this link.
            return PromoLink(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else PromoSize.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<PromoLink?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<PromoLink> = PromoLinkCreator()
    }
}
