/*
 * Binds the header row for one accreditation and reports checkbox toggles to an
 * AccreditationClickListener. The row's look depends on the accreditation's original status. NONE
 * and REQUESTED show an editable row, REJECTED adds the rejected message and a stressed message
 * color, and any other status shows a checked, disabled checkbox. In the editable cases the
 * checkbox and title color follow the updated status. Later toggles update the title color in
 * place and pass the accreditation's index and new checked state to the listener.
 */
package net.fenratix.android.createcase.settings

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.fenratix.android.R
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.utils.App
import app.createcase.AccreditationItemModel
import viewutils.applyTextColor

class AccreditationHeaderViewHolder(itemView: View, private val listener: AccreditationClickListener) : CaseSettingsViewHolder(itemView) {
    fun bind(item: AccreditationItemModel) {
        val title = itemView.findViewById<TextView>(R.id.lblCaseSettingsAccreditationTitle)
        val message = itemView.findViewById<TextView>(R.id.lblCaseSettingsAccreditationMessage)
        val rejectedMessage = itemView.findViewById<View>(R.id.lblCaseSettingsAccreditationRejectedMessage)
        val accreditationCheckBox = itemView.findViewById<CheckBox>(R.id.cbCaseSettingsAccreditation)
        accreditationCheckBox.setOnCheckedChangeListener(null)

        title.text = item.title;
        message.text = item.message;

        // Example: original NONE with updated REQUESTED gives a checked box and the primary title
        // color, while original NONE with updated NONE gives an unchecked box and the selector
        // text color.
        if (item.originalStatus == Accreditation.AccreditationStatus.NONE) {
            title.isEnabled = true;

            if (item.status != Accreditation.AccreditationStatus.NONE) {
                title.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary))
            } else {
                title.setTextColor(ContextCompat.getColorStateList(App.appContext, R.color.selector_text_color_text_fields))
            }

            message.isEnabled = true;
            message.applyTextColor(ContextCompat.getColor(App.appContext, R.color.selector_text_color_sub_text_fields));

            rejectedMessage.visibility = View.GONE;

            accreditationCheckBox.isChecked = item.status != Accreditation.AccreditationStatus.NONE;
            accreditationCheckBox.isEnabled = true;
        } else if (item.originalStatus == Accreditation.AccreditationStatus.REQUESTED) {
            title.isEnabled = true;

            if (item.status != Accreditation.AccreditationStatus.NONE) {
                title.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary))
            } else {
                title.setTextColor(ContextCompat.getColorStateList(App.appContext, R.color.selector_text_color_text_fields))
            }

            message.isEnabled = true;
            message.applyTextColor(ContextCompat.getColor(App.appContext, R.color.selector_text_color_sub_text_fields));

            rejectedMessage.visibility = View.GONE;

            accreditationCheckBox.isChecked = item.status != Accreditation.AccreditationStatus.NONE;
            accreditationCheckBox.isEnabled = true;
        } else if (item.originalStatus == Accreditation.AccreditationStatus.REJECTED) {
            // Same as the branches above, except that the message uses the stressed color and the
            // rejected message is shown.
            title.isEnabled = true;

            if (item.status != Accreditation.AccreditationStatus.NONE) {
                title.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary))
            } else {
                title.setTextColor(ContextCompat.getColorStateList(App.appContext, R.color.selector_text_color_text_fields))
            }

            message.isEnabled = true;
            message.applyTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_secondary_stressed));

            rejectedMessage.visibility = View.VISIBLE;

            accreditationCheckBox.isChecked = item.status != Accreditation.AccreditationStatus.NONE;
            accreditationCheckBox.isEnabled = true;
        } else {
            // Any other original status, such as ACCREDITED, fixes the checkbox as checked and
            // disabled so the user cannot toggle it, and disables the title and message.
            title.isEnabled = false;
            message.isEnabled = false;
            message.applyTextColor(ContextCompat.getColor(App.appContext, R.color.selector_text_color_sub_text_fields));

            rejectedMessage.visibility = View.GONE;

            accreditationCheckBox.isChecked = true;
            accreditationCheckBox.isEnabled = false;
        }

        // The listener is set after isChecked, so setting the state during bind does not report a
        // change. On a recycled row the old listener is cleared before isChecked is set above,
        // so it cannot fire with the new item's values.
        accreditationCheckBox.setOnCheckedChangeListener { _, isChecked ->
            listener.onAccreditationChecked(item.position, isChecked)

            // The title color is changed here directly, so it matches the new state without a
            // rebind; it follows the same rule as bind, primary when checked.
            if (isChecked) {
                title.setTextColor(ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary))
            } else {
                title.setTextColor(ContextCompat.getColorStateList(App.appContext, R.color.selector_text_color_text_fields))
            }
        }
    }

    /**
     * Receives header checkbox toggles. position is the accreditation's index in the case's
     * accreditation list, which every row built for that accreditation shares, not the adapter
     * position. AccreditationListAdapter passes CaseSettingsActivity as this listener.
     */
    interface AccreditationClickListener {
        fun onAccreditationChecked(position: Int, isChecked: Boolean)
    }
}
