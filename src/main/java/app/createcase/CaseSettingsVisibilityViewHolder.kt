/*
 * Binds one visibility option shown as a radio row. bind fills the title and the HTML subtitle,
 * stores the click listener, and then calls bindColors. bindColors styles the background, the
 * radio button and both labels from that stored listener and the checked flag. bind must store the
 * listener before it calls bindColors, because the background depends on it.
 */
package app.createcase

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.utils.App

class CaseSettingsVisibilityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var clickListener: View.OnClickListener? = null

    private fun bindColors(isChecked: Boolean) {
        val radioCaseSettingsVisibility: RadioButton = itemView.findViewById(R.id.radioCaseSettingsVisibility)
        val lblCaseSettingsVisibilityTitle: TextView = itemView.findViewById(R.id.lblCaseSettingsVisibilityTitle)
        val lblCaseSettingsVisibilitySubTitle: TextView = itemView.findViewById(R.id.lblCaseSettingsVisibilitySubTitle)
        // Rows without a click listener are shown greyed out
        val backgroundColor = if (this.clickListener != null) {
            android.R.color.white
        } else {
            R.color.fenratix_color_light_grey_1
        }
        itemView.setBackgroundColor(ContextCompat.getColor(App.appContext, backgroundColor))
        radioCaseSettingsVisibility.isSelected = isChecked
        radioCaseSettingsVisibility.isChecked = isChecked
        // When checked, the subtitle uses the link selector and the title uses the primary colour.
        // When unchecked, the subtitle is a fixed dark grey and the title follows the text-field
        // selector.
        if (isChecked) {
            lblCaseSettingsVisibilitySubTitle
                .setTextColor(ContextCompat.getColorStateList(App.appContext, R.color.selector_links))
            lblCaseSettingsVisibilityTitle.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary))
        } else {
            lblCaseSettingsVisibilitySubTitle.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_palette_dark_grey))
            lblCaseSettingsVisibilityTitle
                .setTextColor(ContextCompat.getColorStateList(App.appContext, R.color.selector_text_color_text_fields))
        }
    }

    fun bind(title: String, subtitle: String, clickListener: View.OnClickListener?, isChecked: Boolean) {
        val lblCaseSettingsVisibilityTitle: TextView = itemView.findViewById(R.id.lblCaseSettingsVisibilityTitle)
        val lblCaseSettingsVisibilitySubTitle: TextView = itemView.findViewById(R.id.lblCaseSettingsVisibilitySubTitle)
        lblCaseSettingsVisibilityTitle.text = title
        // The subtitle is parsed as HTML in legacy mode, so any markup in it shows as styled text.
        lblCaseSettingsVisibilitySubTitle.text = Html.fromHtml(subtitle, Html.FROM_HTML_MODE_LEGACY)
        // An empty subtitle sets the label to GONE, so the row leaves no space for it.
        lblCaseSettingsVisibilitySubTitle.visibility = if (TextUtils.isEmpty(subtitle)) View.GONE else View.VISIBLE
        this.clickListener = clickListener
        // A null listener leaves the row with no click handler, and bindColors then gives it the
        // grey background.
        itemView.setOnClickListener(clickListener)
        bindColors(isChecked)
    }

}
