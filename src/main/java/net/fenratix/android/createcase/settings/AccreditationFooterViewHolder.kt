/*
 * Binds the footer row shown after a rejected accreditation's criteria: the rejection message,
 * hidden together with its title when empty, and a fixed note whose email addresses become
 * tappable links.
 */
package net.fenratix.android.createcase.settings

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import net.fenratix.android.R
import net.fenratix.android.utils.App

class AccreditationFooterViewHolder(itemView: View) : CaseSettingsViewHolder(itemView) {
    fun bind(rejectedMessage: String) {
        val lblTitle = itemView.findViewById<TextView>(R.id.lblCaseSettingsAccreditationFooterTitle)
        val lblMessage = itemView.findViewById<TextView>(R.id.lblCaseSettingsAccreditationFooterMessage)
        val lblNote = itemView.findViewById<TextView>(R.id.lblCaseSettingsAccreditationFooterNote)

        // Both branches set visibility, since a recycled row may arrive with them hidden.
        if (rejectedMessage.isEmpty()) {
            lblTitle.visibility = View.GONE
            lblMessage.visibility = View.GONE
        } else {
            lblTitle.visibility = View.VISIBLE
            lblMessage.visibility = View.VISIBLE
        }

        // The text is set even when the labels are hidden, so an empty message also clears any
        // text left from a recycled row.
        lblMessage.text = rejectedMessage

        val spannedString = SpannableString(App.appContext.getString(R.string.accreditation_footer_note))
        // Linkify wraps each email address in the note in a link span; the LinkMovementMethod set
        // below is what lets taps on those spans open the link.
        Linkify.addLinks(spannedString, Linkify.EMAIL_ADDRESSES)

        lblNote.setText(spannedString)
        lblNote.movementMethod = LinkMovementMethod.getInstance()
    }
}
