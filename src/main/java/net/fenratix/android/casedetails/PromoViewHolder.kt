/*
 * Binds a promo link's text and optional image to a RecyclerView row and forwards clicks on the
 * row to a listener. A null promo hides the whole row. The image is reloaded only when the
 * previous promo was null, had no image URL, or had a different one.
 */
package net.fenratix.android.casedetails

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.feed.models.PromoLink
import net.fenratix.android.utils.loadImage

class PromoViewHolder(itemView: View, private val listener: OnPromoClickListener) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {
    
    private val promoText = itemView.findViewById<TextView>(R.id.row_feed_promo_text)
    private val promoImage = itemView.findViewById<ImageView>(R.id.row_feed_promo_image)
    /**
     * The last bound promo. onClick uses it, and it is null after a null bind, so clicks then do
     * nothing.
     */
    private var promo: PromoLink? = null

    init {
        itemView.setOnClickListener(this)
    }

    fun bind(promo: PromoLink?) {
        if (promo == null) {
            this.promo = null
            itemView.visibility = View.GONE
            return
        }
        // Rebinding a promo with the same non-empty URL skips the image load and leaves the shown
        // image as it is.
        if (this.promo == null || TextUtils.isEmpty(this.promo!!.sizedImageUrl) || this.promo!!.sizedImageUrl != promo.sizedImageUrl) {
            if (TextUtils.isEmpty(promo.sizedImageUrl)) {
                promoImage.visibility = View.GONE
            } else {
                promoImage.visibility = View.VISIBLE
                promoImage.loadImage(promo.sizedImageUrl)
            }
        }
        this.promo = promo
        itemView.visibility = View.VISIBLE
        promoText.text = promo.text
    }

    /**
     * Passes the stored promo, not the view, to the listener.
     */
    override fun onClick(v: View) {
        promo?.let { listener.onPromoClick(it) }
    }

    interface OnPromoClickListener {
        fun onPromoClick(promo: PromoLink)
    }
}
