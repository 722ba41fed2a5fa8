/*
 * Binds the card for a case or poll owned by the current user: comment and edit buttons, a main
 * call-to-action button with a visibility label, an accreditation reason and a statistics line.
 * bindCaseCard chooses the call-to-action text from publishing status and visibility, records the
 * chosen state in status and then shows the statistics. Optional views are looked up as nullable,
 * so a layout without one of them skips that part of the binding.
 */
package casecard

import android.text.Html
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import net.fenratix.android.R
import net.fenratix.android.cases.models.CaseVisibility
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.createcase.model.Accreditation
import net.fenratix.android.feed.models.FeedTarget
import java.util.Locale

class OwnCaseCardBinder {
    // State code of the card's main call to action, set by bindCaseCard
    var status: Int = 0

    /**
     * Same three-item layout as the feed card's statistics line, but only the caller's strings
     * plus a comment count taken from rank; views and followers are never added.
     */
    private fun showCaseStatistics(view: View, fc: FeedCase, list: ArrayList<String>) {
        val stats = ArrayList<String>()
        val comments: Int = fc.rank

        stats.addAll(list)

        if (comments > 0) {
            val commentsStr = view.context.resources.getQuantityString(
                R.plurals.plurals_case_comments,
                comments,
                comments)
            stats.add(commentsStr);
        }

        val statsText = view.findViewById(R.id.lblOtherLargeCaseVhStatistics) as TextView
        // With more than three items neither the text nor the visibility is changed here.
        if (stats.size in 1..3) statsText.visibility = View.VISIBLE
        if (stats.size == 0) {
            statsText.visibility = View.GONE;
        } else if (stats.size == 1) {
            statsText.setText(stats[0]);
        } else if (stats.size == 2) {
            var template: String = view.context.getString(R.string.case_card_statistics_2_items);
            var text: String = String.format(template, stats[0], stats[1]);
            statsText.setText(text);
        } else if (stats.size == 3) {
            var template: String = view.context.getString(R.string.case_card_statistics_3_items);
            var text: String = String.format(template, stats[0], stats[1], stats[2]);
            statsText.setText(text);
        }
    }

    /**
     * status is only written when both the main button and the visibility label exist, and a
     * published or draft case reaches one of the numbered branches.
     */
    fun bindCaseCard(itemView: View, fc: FeedCase, shareSource: String, pollStatisticsStrings: ArrayList<String>) {
        val isPoll = "poll" == fc.createdAs;
        val bindCommentButton: (comment: TextView?) -> Unit = {
            if (it != null) {
                it.text = Html.fromHtml(it.context.getString(R.string.case_card_add_a_comment))
                // The add-comment button appears only once the case is published.
                val visibility = if (FeedTarget.PublishingStatus.PUBLISHED == fc.status) View.VISIBLE else View.GONE
                it.visibility = visibility
            }
        }


        val bindEditButton: (editCase: TextView?) -> Unit = {
            if (it != null) {
                if (isPoll) {
                    it.text = Html.fromHtml(it.context.getString(R.string.case_card_edit_poll_details))
                } else {
                    it.text = Html.fromHtml(it.context.getString(R.string.case_card_edit_post_details))
                }
            }
        }

        // Starts as GONE so that only the branches that set a call to action make the main button
        // visible.
        var statusVisibility: Int = View.GONE;


        val commentButton: TextView? = itemView.findViewById(R.id.case_add_comment_button)
        val editCaseButton: TextView? = itemView.findViewById(R.id.case_edit_case_button)
        val mainCtaButton: MaterialButton? = itemView.findViewById(R.id.case_main_cta_button)
        val caseVisibility: TextView? = itemView.findViewById(R.id.cpn_case_visibility)
        val reasonContainer: TextView? = itemView.findViewById(R.id.lblOwnCaseReason)
        val reasonWebView =
            itemView.findViewById(R.id.lblOwnCaseReasonWebView) as WebView?


        bindCommentButton(commentButton)
        bindEditButton(editCaseButton)
        // status codes as assigned below: 0 published public, 1 published private or colleagues, 2
        // published invite-only, 3 submittable draft, 5 draft with a consent cutoff, 4 any other
        // draft; other statuses leave status as it was.
        if (mainCtaButton != null && caseVisibility != null) {
            // fromShortName is compared by identity, so each visibility branch matches a single
            // CaseVisibility constant.
            val isPrivate = CaseVisibility.fromShortName(fc.visibility) === CaseVisibility.PRIVATE
            if (FeedTarget.PublishingStatus.PUBLISHED == fc.status && CaseVisibility.fromShortName(fc.visibility) === CaseVisibility.PUBLIC
            ) {
                mainCtaButton.setText(if (isPoll) R.string.case_card_share_poll else R.string.case_card_share_case)
                caseVisibility.setText(R.string.case_card_shared_with_all_members)
                caseVisibility.setTextColor(caseVisibility.resources.getColor(R.color.fenratix_color_text_primary))
                status = 0
                statusVisibility = View.VISIBLE;
            } else if (FeedTarget.PublishingStatus.PUBLISHED == fc.status && (isPrivate || CaseVisibility.fromShortName(fc.visibility) === CaseVisibility.COLLEAGUES)
            ) {
                status = 1
                caseVisibility.setText(if (isPrivate) R.string.case_card_private else R.string.case_card_visibility_my_connections)
                caseVisibility.setTextColor(caseVisibility.resources.getColor(R.color.fenratix_color_text_primary))
                mainCtaButton.setText(if (isPoll) R.string.case_card_change_poll_visibility else R.string.case_card_change_case_visibility)
                statusVisibility = View.VISIBLE;
            } else if (FeedTarget.PublishingStatus.PUBLISHED == fc.status && CaseVisibility.fromShortName(fc.visibility) === CaseVisibility.INVITE
            ) {
                status = 2
                caseVisibility.setText(R.string.case_card_invite_only)
                caseVisibility.setTextColor(caseVisibility.resources.getColor(R.color.fenratix_color_text_primary))
                mainCtaButton.setText(R.string.case_card_invite_a_connection)
                statusVisibility = View.VISIBLE;
            } else if (FeedTarget.PublishingStatus.DRAFT == fc.status) {
                val caseType = fc.createdAs
                // isCase is true when createdAs is null or "poll", and true selects the
                // poll-worded draft strings below.
                val isCase = caseType == null || caseType.contentEquals("poll")

                // Drafts are checked in order: submittable first, then a set consent cutoff, so a
                // submittable draft with a cutoff still gets status 3.
                if (fc.canSubmit()) {
                    status = 3
                    caseVisibility.setText( if (isCase) R.string.case_card_draft_poll else R.string.case_card_draft_case)
                    caseVisibility.setTextColor(caseVisibility.resources.getColor(R.color.fenratix_color_text_primary))
                    mainCtaButton.setText(R.string.case_card_fenratix_it)
                } else if (fc.consentCutoff != null) {
                    status = 5
                    caseVisibility.setText(
                        if (isCase)  R.string.case_card_draft_poll_consent_required
                        else R.string.case_card_draft_case_consent_required
                    )
                    caseVisibility.setTextColor(caseVisibility.resources.getColor(R.color.fenratix_color_secondary_stressed))
                    mainCtaButton.setText(R.string.case_card_add_patient_consent)
                } else {
                    status = 4
                    caseVisibility.setText(
                        if (isCase)  R.string.case_card_draft_poll_more_information_required
                        else R.string.case_card_draft_case_more_information_required
                    )
                    caseVisibility.setTextColor(caseVisibility.resources.getColor(R.color.fenratix_color_secondary_stressed))
                    mainCtaButton.setText(
                        if (isCase)  R.string.case_card_complete_your_poll
                        else R.string.case_card_complete_your_case
                    )
                }
                statusVisibility = View.VISIBLE;
            } else {
                // Any other publishing status is shown as its lowercased enum name and the main
                // button is hidden.
                val statusName: String = fc.status.name.lowercase(Locale.getDefault())
                caseVisibility.text = statusName
                statusVisibility = View.GONE;
            }
            // Applied once after the branches so that each branch only has to decide the
            // visibility value.
            mainCtaButton.visibility = statusVisibility;
        }

        if (reasonContainer != null || reasonWebView != null) {
            val accreditations : ArrayList<Accreditation>? = fc.accreditations;
            // A reason is shown only when the first accreditation has a status other than NONE; an
            // empty or null list hides both reason views.
            if ((accreditations != null) &&
                (accreditations.size > 0) &&
                (accreditations.get(0).status !== Accreditation.AccreditationStatus.NONE))
            {
                val text: String? = fc.reasonHtml
                // HTML goes to the WebView when present and the layout has one, otherwise the
                // plain reason goes to the TextView, which is left unchanged if it is missing.
                if (text == null || text.isEmpty() || reasonWebView == null) {
                    if (reasonContainer != null) {
                        reasonWebView?.visibility = View.GONE
                        reasonContainer.visibility = View.VISIBLE
                        reasonContainer.text = fc.reason
                    }
                } else {
                    reasonContainer?.visibility = View.GONE
                    reasonWebView.visibility = View.VISIBLE
                    reasonWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    reasonWebView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null)
                }
            } else {
                reasonContainer?.visibility = View.GONE
                reasonWebView?.visibility = View.GONE;
            }
        }

        // Runs whether or not the call-to-action views exist, since the statistics line is looked
        // up separately.
        showCaseStatistics(itemView, fc, pollStatisticsStrings)
    }
}
