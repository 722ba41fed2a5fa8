/*
 * Fills a recycled feed card from a LearningModule: cover photo, series title, title, module
 * label, author, rating, publisher and call-to-action button. bind handles the image first, then
 * casts the target and runs the field binders. Each binder shows its view when the data is present
 * and hides or clears it otherwise, so values from an earlier row do not remain. Taps on the card
 * and on the button both send the entry's url to InAppUrlRouter.handleUrl.
 */
package app.learning

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import learning.LearningItemPresenter
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.cases.viewholders.BaseFeedViewHolder
import net.fenratix.android.core.util.hide
import net.fenratix.android.core.util.onClick
import net.fenratix.android.core.util.setMargins
import net.fenratix.android.learning.LearningModule
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger

/**
 * The view holder for learning module feed cards
 */

class LearningModuleViewHolder(itemView: View, private val fragmentActivity: FragmentActivity) : BaseFeedViewHolder<LearningItemPresenter>(itemView, fragmentActivity)  {
    /**
     * Loads the publisher icon at original size through Glide, with a cross-fade.
     */
    private fun bindPublisherIcon(url: String) {
        // The icon uses ImageUrlSizer.ORIGINAL, while the series card asks for PROFILE_THUMB.
        val imageUrl = ImageUrlSizer.applySizeToUrl(url, ImageUrlSizer.ORIGINAL)
        val icon = itemView.findViewById<ImageView>(R.id.learning_module_publisher_icon)
        Glide.with(this.entryPhoto.context)
            .load(imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(icon)
    }

    private fun bindAuthor(entry: LearningModule) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_author)
        // The revision's cover author wins; the author's name is used only when that is null.
        val coverAuthor = entry.revision?.coverAuthor ?: entry.author?.name
        if (coverAuthor != null) {
            label.text = "Author: $coverAuthor"
            label.visibility = View.VISIBLE
        } else {
            label.hide()
        }
    }

    private fun bindButton(entry: LearningModule) {
        val btn = this.itemView.findViewById<Button>(R.id.module_card_btn)
        val card = this.itemView.findViewById<ConstraintLayout>(R.id.constraintLayout)
        btn.text = entry.ctaLabel
        // With no call-to-action text the button is hidden and the card margins drop to zero, so
        // the card takes the freed space. A reused row with a text shows the button again; the
        // layout gives the card no margins, so there are none to put back.
        if (entry.ctaLabel.isNullOrBlank()) {
            card.setMargins(0,0,0,0)
            btn.hide()
        } else {
            btn.visibility = View.VISIBLE
        }
    }

    private fun openModule(entry: LearningModule, holder: LearningModuleViewHolder, view: View) {
        // A null url skips the call, and handleUrl opens nothing for URLs off the app's hosts, so
        // such taps have no effect.
        entry.url?.let { InAppUrlRouter.handleUrl(holder.fragmentActivity, it) }
    }

    private fun openModuleFromButton(entry: LearningModule, holder: LearningModuleViewHolder, view: View) {
        entry.url?.let { InAppUrlRouter.handleUrl(holder.fragmentActivity, it) }
    }


    override fun bind(
        target: BaseTarget?,
        force: Boolean,
    ) {
        // The "{image_size}" placeholder in the URL is filled with the "m-feed-card" size.
        val imageUrl = target?.imageOrAvatarUrl?.replace("{image_size}", "m-feed-card")
        if (entryPhoto != null) {
            // TextUtils.isEmpty is true for both null and "", so either case shows the gradient
            // background.
            if (TextUtils.isEmpty(imageUrl))
            {
                entryPhoto.setImageDrawable(
                    App.appContext.resources.getDrawable(R.drawable.shape_gradient_case_background)
                )
                // Clearing the remembered URL makes the next non-empty URL load, even if it equals
                // the one shown before.
                currentImageUrl = null
            }
            else {
                // Example: if currentImageUrl and imageUrl are equal and force is false, sameUrl
                // is true and the photo is not reloaded; with force true it reloads.
                val sameUrl =
                    currentImageUrl != null && currentImageUrl == imageUrl && !force

                if (!sameUrl) {
                    currentImageUrl = imageUrl
                    loadPhoto(imageUrl)
                }
            }
        }

        // The target must be a LearningModule; a null or other target throws here, after the image
        // has already been bound.
        val entry = target as LearningModule
        val holder = this

        bindSeriesTitle(entry)
        bindTitle(entry)
        bindModuleLabel(entry)
        bindAuthor(entry)
        bindRating(entry)
        bindEmpty(entry)
        bindPublisher(entry)
        bindButton(entry)

        val button = this.itemView.findViewById<Button>(R.id.module_card_btn)
        // The handlers are set on every bind, so they capture this entry rather than one from an
        // earlier row.
        this.itemView.onClick { openModule(entry, holder, it) }
        button.onClick { openModuleFromButton(entry, holder, it) }
    }

    private fun bindModuleLabel(entry: LearningModule) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_module_label)
        if (entry.modulesLabel != null) {
            label.text = entry.modulesLabel
            label.visibility = View.VISIBLE
        } else {
            label.hide()
        }
    }

    private fun bindPublisher(entry: LearningModule) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_module_publisher_label)
        val subLabel = this.itemView.findViewById<TextView>(R.id.learning_module_publisher_name_label)
        val publisher = entry.publisher
        // With no publisher the labels and icon are cleared on this recycled view.
        if (publisher != null) {
            label.text = publisher.title
            subLabel.text = publisher.subtitle
            bindPublisherIcon(publisher.imageUrl)
        } else {
            label.text = null
            subLabel.text = null
            val icon = itemView.findViewById<ImageView>(R.id.learning_module_publisher_icon)
            Glide.with(icon.context).clear(icon)
        }
    }

    private fun bindRating(entry: LearningModule) {
        // The rating is converted to Float for the RatingBar; a null rating hides the bar.
        val rating = this.itemView.findViewById<RatingBar>(R.id.learning_series_rating)
        val score = entry.rating
        if (score != null) {
            rating.setRating(score.toFloat())
            rating.visibility = View.VISIBLE
        } else {
            rating.hide()
        }
    }

    private fun bindSeriesTitle(entry: LearningModule) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_series_title)
        val type = entry.seriesTypeLabel
        val seriesLabel = entry.seriesTitle

        if (seriesLabel != null) {
            // Only seriesTitle is checked; seriesTypeLabel goes into the learning_moniker format
            // as it is, even when it is null.
            label.text = itemView.context.getString(R.string.learning_moniker, type, seriesLabel)
            label.visibility = View.VISIBLE
        } else {
            label.hide()
        }
    }

    private fun bindTitle(entry: LearningModule) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_title)
        // The title is always written, and a missing value does not hide the view.
        label.text = entry.title
    }

    private fun bindEmpty(entry: LearningModule) {
    }


    override fun onError(error: Any?) {
        // Errors are only logged, at info level.
        Logger.i(error)
    }
}
