package casecard

import android.view.View
import android.widget.ImageView
import net.fenratix.android.R
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.utils.loadImage as loadInto

/**
 * Base of the binders that fill a case card from its target. It remembers the image URL it last
 * loaded, so a rebind with the same URL leaves the photo as it is.
 */
abstract class CaseCardBinder {
    protected var currentImageUrl: String? = null

    abstract fun bind(itemView: View, target: BaseTarget, forceUpdate: Boolean)

    /**
     * Loads url into the card's photo view; a layout without one is left unchanged.
     */
    protected fun loadImage(itemView: View, url: String?) {
        itemView.findViewById<ImageView>(R.id.case_descriptive_photo)?.let { loadInto(it, url) }
    }
}
