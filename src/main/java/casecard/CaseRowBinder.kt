/*
 * Binds a case row by setting the title, then showing either a grey placeholder with a no-image
 * label or the feed-sized image. Loading is skipped when the URL equals the inherited
 * currentImageUrl, unless forceUpdate is set.
 */
package casecard

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.utils.App

class CaseRowBinder : CaseCardBinder() {
  override fun bind(itemView: View, target: BaseTarget, forceUpdate: Boolean) {
    val titleText = itemView.findViewById<TextView>(R.id.tv_case_title)
    val caseDescriptivePhotoImageView =
      itemView.findViewById<ImageView>(R.id.case_descriptive_photo)
    val lblNoImage = itemView.findViewById<TextView>(R.id.lblCaseCardNoImage)

    titleText.text = target.title

    val url = target.getSizedImageUrl(ImageUrlSizer.FEED_IMAGE)

    // If the layout lacks the photo view, all image handling is skipped, but the title is still
    // set.
    caseDescriptivePhotoImageView?.let {
      if (TextUtils.isEmpty(url)) {
        // Clearing currentImageUrl makes the next non-empty URL load even if it matches an earlier
        // one.
        currentImageUrl = null
        lblNoImage.visibility = View.VISIBLE
        it.setImageDrawable(
          ContextCompat.getDrawable(App.appContext, R.color.fenratix_color_light_grey_3)
        )
      } else {
        // Example: currentImageUrl equals url and forceUpdate is false, so the result is false and
        // a recycled row keeps its image.
        val haveToLoadImage = (currentImageUrl == null) || (currentImageUrl != url) || forceUpdate
        if (haveToLoadImage) {
          currentImageUrl = url
          lblNoImage.visibility = View.GONE
          it.scaleType = ImageView.ScaleType.CENTER_CROP
          loadImage(itemView, url)
        }
      }
    }
  }
}
