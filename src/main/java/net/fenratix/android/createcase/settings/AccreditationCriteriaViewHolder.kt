/*
 * Binds one accreditation criterion row: the criterion text plus an icon, a check tinted light
 * grey when the criterion is met and a clear mark tinted in the stressed secondary color when it
 * is not.
 */
package net.fenratix.android.createcase.settings

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import net.fenratix.android.R
import net.fenratix.android.utils.App

class AccreditationCriteriaViewHolder(itemView: View) : CaseSettingsViewHolder(itemView) {
    fun bind(title: String, isMet: Boolean) {
        val lblTitle = itemView.findViewById<TextView>(R.id.lblCaseSettingsAccreditationTitle)
        val ivIsMet = itemView.findViewById<ImageView >(R.id.ivCaseSettingsAccreditationIsMet)

        lblTitle.text = title

        // Both branches set the icon and its tint, so a recycled row never keeps the previous
        // criterion's state.
        if (isMet) {
            ivIsMet.setImageResource(R.drawable.ic_check)
            ImageViewCompat.setImageTintList(
                ivIsMet,
                ColorStateList.valueOf(ContextCompat.getColor(App.appContext, R.color.fenratix_color_light_grey_4))
            );
        } else {
            ivIsMet.setImageResource(R.drawable.ic_clear)
            ImageViewCompat.setImageTintList(
                ivIsMet,
                ColorStateList.valueOf(ContextCompat.getColor(App.appContext, R.color.fenratix_color_secondary_stressed))
            );
        }
    }
}
