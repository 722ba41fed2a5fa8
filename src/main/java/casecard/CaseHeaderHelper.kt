package casecard

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import net.fenratix.android.R
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.feed.models.Card

/**
 * The pill above a case card: the card's own header text in its colours, or else a poll label
 * for a poll; with neither, the pill is hidden.
 */
object CaseHeaderHelper {

    @JvmStatic
    fun bindHeader(feedCase: FeedCase, header: TextView, context: Context) {
        bind(feedCase.card, if (feedCase.createdAs == "poll") feedCase.poll else null, header, context)
    }

    @JvmStatic
    fun bind(card: Card?, poll: Poll?, header: TextView, context: Context) {
        val cardHeader = card?.header
        val text = cardHeader?.text
        if (!text.isNullOrEmpty()) {
            header.text = text
            header.setTextColor(parseColor(cardHeader.style?.foregroundColor, ContextCompat.getColor(context, android.R.color.white)))
            header.setBackgroundColor(parseColor(cardHeader.style?.backgroundColor, ContextCompat.getColor(context, R.color.fenratix_color_secondary)))
            header.visibility = View.VISIBLE
        } else if (poll != null) {
            header.setText(if (poll.expired == true) R.string.case_card_poll_header_closed else R.string.case_card_poll_header)
            header.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            header.setBackgroundColor(ContextCompat.getColor(context, R.color.fenratix_color_secondary))
            header.visibility = View.VISIBLE
        } else {
            header.visibility = View.GONE
        }
    }

    // The server sends colours as "#rrggbb"; anything unreadable falls back to the default.
    private fun parseColor(value: String?, fallback: Int): Int {
        if (value.isNullOrEmpty()) return fallback
        return try {
            Color.parseColor(if (value.startsWith("#")) value else "#$value")
        } catch (e: IllegalArgumentException) {
            fallback
        }
    }
}
