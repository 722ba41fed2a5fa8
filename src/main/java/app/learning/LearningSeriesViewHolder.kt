/*
 * Fills a recycled feed card from a LearningSeries. bindImage loads or replaces the cover photo,
 * then the target is cast and the type, rating, credits, title, module label, publisher and button
 * text are written. Views with missing data are hidden or emptied, so a reused row shows no stale
 * values. The card and its button both send the entry's url to InAppUrlRouter.handleUrl, which
 * opens only URLs on the app's hosts.
 */
package app.learning

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.util.Locale
import learning.LearningItemPresenter
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.cases.viewholders.BaseFeedViewHolder
import net.fenratix.android.core.util.hide
import net.fenratix.android.core.util.onClick
import net.fenratix.android.learning.LearningSeries
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger

/**
 * The view holder for learning series feed cards
 */

class LearningSeriesViewHolder(itemView: View, private val fragmentActivity: FragmentActivity) : BaseFeedViewHolder<LearningItemPresenter>(itemView, fragmentActivity) {
    private fun bindPublisherIcon(url: String) {
        // The publisher icon is requested at the PROFILE_THUMB size.
        val imageUrl = ImageUrlSizer.applySizeToUrl(url, ImageUrlSizer.PROFILE_THUMB)
        val icon = itemView.findViewById<ImageView>(R.id.learning_series_publisher_icon)
        Glide.with(this.entryPhoto.context)
            .load(imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(icon)
    }

    private fun bindSeriesButton(entry: LearningSeries) {
        val btn = this.itemView.findViewById<Button>(R.id.series_card_btn)
        // Only the text changes; the button stays visible even when ctaLabel is null or blank.
        btn.text = entry.ctaLabel
    }


    private fun openSeries(entry: LearningSeries, holder: LearningSeriesViewHolder, view: View) {
        // A null url does nothing, and handleUrl ignores URLs off the app's hosts.
        entry.url?.let { InAppUrlRouter.handleUrl(holder.fragmentActivity, it) }
    }

    private fun openSeriesFromButton(entry: LearningSeries, holder: LearningSeriesViewHolder, view: View) {
        entry.url?.let { InAppUrlRouter.handleUrl(holder.fragmentActivity, it) }
    }

    private fun bindSeriesTitle(entry: LearningSeries) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_series_title)
        // The series-title view shows the credits text here, not a series title.
        if (entry.credits != null) {
            label.text = entry.credits
            label.visibility = View.VISIBLE
        } else {
            label.hide()
        }
    }

    private fun bindImage(target: BaseTarget?, force: Boolean) {
        // The "{image_size}" placeholder is filled with "m-feed-card". A null or empty result
        // shows the gradient background and forgets the last URL.
        val imageUrl = target?.imageOrAvatarUrl?.replace("{image_size}", "m-feed-card")
        if (entryPhoto != null) {
            if (TextUtils.isEmpty(imageUrl))
            {
                entryPhoto.setImageDrawable(
                    App.appContext.resources.getDrawable(R.drawable.shape_gradient_case_background)
                )
                currentImageUrl = null
            }
            else {
                // The photo reloads when the URL changed or force is set; an equal URL without
                // force keeps the current image.
                val sameUrl =
                    currentImageUrl != null && currentImageUrl == imageUrl && !force

                if (!sameUrl) {
                    currentImageUrl = imageUrl
                    loadPhoto(imageUrl)
                }
            }
        }
    }

    private fun bindType(entry: LearningSeries) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_type_label)
        label.text = entry.typeLabel
    }

    private fun bindModuleLabel(entry: LearningSeries) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_module_label)
        if (entry.modulesLabel != null) {
            label.text = entry.modulesLabel
            label.visibility = View.VISIBLE
        } else {
            label.hide()
        }
    }

    private fun bindPublisher(entry: LearningSeries) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_publisher_label)
        val subLabel = this.itemView.findViewById<TextView>(R.id.learning_series_publisher_name_label)
        val publisher = entry.publisher
        // With no publisher the labels and icon are cleared on this recycled view.
        if (publisher != null) {
            label.text = publisher.title
            // Locale.US makes the uppercasing independent of the device language, so a Turkish
            // locale does not turn "i" into the dotted capital İ.
            subLabel.text = publisher.subtitle.uppercase(Locale.US)
            bindPublisherIcon(publisher.imageUrl)
        } else {
            // Empty strings clear the labels, and Glide's clear drops any icon left from an
            // earlier row.
            label.text = ""
            subLabel.text = ""
            val icon = itemView.findViewById<ImageView>(R.id.learning_series_publisher_icon)
            Glide.with(icon).clear(icon)
        }
    }

    private fun bindRating(entry: LearningSeries) {
        val rating = this.itemView.findViewById<RatingBar>(R.id.learning_series_rating)
        val score = entry.rating
        if (score != null) {
            // A null rating hides the bar instead of showing zero stars.
            rating.setRating(score.toFloat())
            rating.visibility = View.VISIBLE
        } else {
            rating.hide()
        }
    }

    private fun bindTitle(entry: LearningSeries) {
        val label = this.itemView.findViewById<TextView>(R.id.learning_series_title)
        label.text = entry.title
    }

    override fun bind(
        target: BaseTarget?,
        force: Boolean
    ) {
        bindImage(target, force)
        // The target must be a LearningSeries; a null or other target throws here, after the image
        // step has run.
        val entry = target as LearningSeries
        val holder = this
        bindType(entry)
        bindRating(entry)
        bindSeriesTitle(entry)
        bindTitle(entry)
        bindModuleLabel(entry)
        bindPublisher(entry)
        bindSeriesButton(entry)

        val btn = this.itemView.findViewById<Button>(R.id.series_card_btn)
        // The listeners are set on each bind, so they capture this entry.
        this.itemView.onClick { openSeries(entry, holder, it) }
        btn.onClick { openSeriesFromButton(entry, holder,it) }
    }

    override fun onError(error: Any?) {
        // Errors are only logged, at info level.
        Logger.i(error)
    }
}
