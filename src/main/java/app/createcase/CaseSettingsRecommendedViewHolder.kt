/*
 * Binds one recommended-group row in a RecyclerView. It fills the title, attaches the supplied
 * click listener to the whole row, and shows the checked flag both on the checkbox and in the
 * title colour.
 */
package app.createcase

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.fenratix.android.R
import net.fenratix.android.utils.App

class CaseSettingsRecommendedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var clickListener: View.OnClickListener? = null

    fun bind(title: String, clickListener: View.OnClickListener?, isChecked: Boolean) {
        val lblCaseSettingsRecommendedTitle: TextView = itemView.findViewById(R.id.lblCaseSettingsRecommendedTitle)
        val cbCaseSettingsRecommended: CheckBox = itemView.findViewById(R.id.cbCaseSettingsRecommended)

        lblCaseSettingsRecommendedTitle.text = title
        // The listener is stored and also set on the row, so a null argument removes the listener
        // left by the row's previous binding.
        this.clickListener = clickListener
        itemView.setOnClickListener(this.clickListener)
        cbCaseSettingsRecommended.isSelected = isChecked
        cbCaseSettingsRecommended.isChecked = isChecked
        // Checked rows get the fixed primary colour. Unchecked rows get a colour state list, so
        // the title colour can follow the view's state.
        if (isChecked) {
            lblCaseSettingsRecommendedTitle.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary))
        } else {
            lblCaseSettingsRecommendedTitle
                .setTextColor(ContextCompat.getColorStateList(App.appContext, R.color.selector_text_color_text_fields))
        }
    }

}
