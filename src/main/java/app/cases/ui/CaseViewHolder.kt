/*
 * Holds one item of the case strip, which is either an IconTextView add button or an inflated
 * thumbnail row, and the adapter calls one of three bind methods on it. The add button and case
 * binding both end by applying fixed square layout params and a click listener. The hidden
 * placeholder shrinks the view to zero size instead. Clicks pass the adapter position to the
 * listener that the adapter sets after each bind. Thumbnails load asynchronously through
 * ThumbnailCallback, which puts the bitmap or an error drawable into the ImageView.
 */
package app.cases.ui

import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.joanzapata.iconify.widget.IconTextView
import com.nostra13.universalimageloader.core.assist.FailReason
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.cases.models.CaseFile
import net.fenratix.android.cases.models.MutableCaseFile
import net.fenratix.android.utils.App
import net.fenratix.android.utils.DisplayUtils

class CaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    private var listener: CaseActionListener? = null
    private var caseFile: CaseFile? = null

    companion object {
        /**
         * Read once from the application context when the companion is first used, so every holder
         * shares these sizes.
         */
        private val THUMBNAIL_SIZE = (App.getAppContext().resources.getDimension(R.dimen.create_case_thumbnail_size)).toInt()
        /**
         * One density-independent pixel converted to pixels and truncated; density 2.75 gives 2.
         */
        private val MARGIN_PX = (1 * App.getAppContext().resources.displayMetrics.density).toInt()
    }

    private fun applyLayoutParams() {
        val params = LinearLayout.LayoutParams(THUMBNAIL_SIZE, THUMBNAIL_SIZE)
        // The right margin spaces the thumbnails apart, and the top margin of -1 shifts each item
        // up one pixel.
        params.setMargins(0, -1, MARGIN_PX, 0)
        itemView.layoutParams = params
        itemView.setOnClickListener(this)
    }

    fun setListener(listener: CaseActionListener) {
        this.listener = listener
    }

    fun bindAddButton() {
        // Only views built for the ADD view type are IconTextViews, so holders of any other type
        // ignore this call.
        if (itemView !is IconTextView) {
            return
        }

        val buttonText = itemView as IconTextView
        buttonText.text = "{md-add}"
        buttonText.setTextColor(App.getAppContext().resources.getColorStateList(R.color.selector_white_default_navy_blue_pressed))
        buttonText.setTag(R.id.button_new_image, "")
        buttonText.gravity = Gravity.CENTER
        buttonText.textSize = 32f
        buttonText.background = itemView.resources.getDrawable(R.drawable.selector_primary_button_light_blue)
        buttonText.setPadding(0, 0, 0, 0)

        applyLayoutParams()
    }

    fun bindHiddenPlaceholder() {
        // hide item view
        val params = LinearLayout.LayoutParams(0, 0)
        params.setMargins(0, 0, 0, 0)
        // Zero width and height keep a deleted file's position in the list without using space; no
        // click listener is set here.
        itemView.layoutParams = params
    }

    fun bindCaseFile(file: CaseFile, @Suppress("UNUSED_PARAMETER") isSelected: Boolean) {
        val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)

        // Reference comparison skips reloading when the same object is bound again, as after a
        // selection redraw; a new object for the same file still reloads.
        if (file !== caseFile) {
            caseFile = file
            // The placeholder hides the recycled image until the callback delivers the new bitmap.
            thumbnail.setImageDrawable(DisplayUtils.placeholderDrawable(false))

            val thumbSizer = ImageUrlSizer.CASE_THUMB
            caseFile?.loadImageWithSizer(
                thumbnail.context,
                ThumbnailCallback(thumbnail),
                thumbSizer
            )

            // Show/hide casefile icons
            caseFile?.let { caseFile ->
                if (caseFile.isNonImage) // Add icon
                {
                    // The video icon marks files that are not images.
                    itemView.findViewById<View>(R.id.video).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.video).visibility = View.GONE
                }
            }
        }

        applyLayoutParams()
    }

    override fun onClick(v: View) {
        // adapterPosition is RecyclerView.NO_POSITION while the item is being removed, and it is
        // passed on unchanged.
        listener?.onItemClick(adapterPosition)
    }

    class ThumbnailCallback(private val view: ImageView) : MutableCaseFile.ResultListener {
        override fun onBitmapReady(bitmap: Bitmap) {
            view.setImageBitmap(bitmap)
        }

        override fun onError(failReason: FailReason) {
            // A failed load replaces the placeholder with the error drawable, so the spinner-free
            // state is visible.
            view.setImageDrawable(DisplayUtils.errorDrawable(view.context))
        }
    }
}
