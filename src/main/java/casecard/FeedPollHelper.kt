/*
 * Supplies poll text and views for a feed case entry. buildPollLabels produces statistics strings,
 * and updatePollViews replaces the image container with a PollCardView for a poll that has more
 * than one answer. Neither function keeps state, and both check that createdAs equals "poll".
 */
package casecard

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import java.text.ParseException
import java.util.Date
import net.fenratix.android.R
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.PollDurationHelper
import net.fenratix.android.views.PollCardView

class FeedPollHelper {
  fun buildPollLabels(itemView: View, feedCase: FeedCase): ArrayList<String> {
    val labels = ArrayList<String>()
    // Cases that are not polls return an empty list.
    if (feedCase.createdAs == "poll") {
      val poll = feedCase.poll
      when {
        poll == null -> labels += itemView.context.getString(R.string.case_card_statistics_voting_closed)
        // expired must be exactly true, so a null value counts as open.
        poll.expired == true -> labels += itemView.context.getString(R.string.case_card_statistics_voting_closed)
        else -> {
          // No time label is added when expiresAt or the result is null; parse errors go to
          // logDateError.
          val daysLabel = poll.expiresAt?.let {
            PollDurationHelper().describeTimeLeft(it, Date()) { error -> logDateError(error) }
          }
          if (daysLabel != null) {
            labels += daysLabel
          }
        }
      }
      // A missing poll or zero votes adds nothing; otherwise the vote count follows the time or
      // closed label.
      val votes = poll?.totalVotes ?: 0
      if (votes > 0) {
        val votesText = itemView.context.resources
          .getQuantityString(R.plurals.plurals_poll_votes, votes, votes)
        labels += votesText
      }
    }
    return labels
  }

  fun updatePollViews(itemView: View, feedCase: FeedCase) {
    val pollHeader = itemView.findViewById<TextView>(R.id.cpnFeedListEntryPollHeader)
    val imageContainer = itemView.findViewById<RelativeLayout>(R.id.rlFeedListEntryImage)
    val pollCard = itemView.findViewById<PollCardView>(R.id.pcvFeedListEntry)

    // The header is bound for every case, poll or not.
    CaseHeaderHelper.bindHeader(feedCase, pollHeader, itemView.context)

    val poll = feedCase.poll

    // A poll with one answer or none falls back to the image layout.
    if (feedCase.createdAs == "poll" && poll != null && poll.answer.size > 1) {
      imageContainer.visibility = View.GONE
      pollCard.visibility = View.VISIBLE

      pollCard.setQuestion(poll.question)
      pollCard.setAnswers(poll)
    } else {
      imageContainer.visibility = View.VISIBLE
      pollCard.visibility = View.GONE
    }
  }

  private fun logDateError(error: ParseException) {
    Logger.error("Error parsing poll expiration date: ${error.message}", error)
  }
}
