/*
 * Binds a feed row for the current user's own case in three steps: the header, then the owner card
 * with poll labels, then the poll views. It implements VerifyView by forwarding each dialog method
 * to a VerifyDialogDelegate built from the item view's context. It never attaches to a
 * verification flow and sets no thumbnail callback, so rows bound here navigate nowhere on their
 * own.
 */
package feed

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.feed.promo.PromoVerifyFlow
import app.feed.promo.VerifyDialogDelegate
import app.feed.promo.VerifyView
import app.viewholders.TypedViewHolder
import casecard.CaseRowBinder
import casecard.OwnCaseCardBinder
import casecard.FeedPollHelper
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.cases.models.FeedCase
import evvonia.OwnChildItem
import evvonia.OwnChildRow
import evvonia.EvvoNiaVisitable

class OwnCasesChildViewHolder(itemView: View) : TypedViewHolder<EvvoNiaVisitable>(itemView),
    VerifyView {

    private val caseDecorator = CaseRowBinder()
    private val shareHelper = OwnCaseCardBinder()
    private val pollStatisticsHelper = FeedPollHelper()
    lateinit var evvoNiaOwnChildItem: OwnChildItem
    /**
     * The cast requires a FragmentActivity context, otherwise construction throws
     * ClassCastException.
     */
    private val presenterDelegate = VerifyDialogDelegate(itemView.context as FragmentActivity)
    override fun showError(string: String) = presenterDelegate.showError(string)
    override fun showVerifyDialog() = presenterDelegate.showVerifyDialog()
    override fun showEmailUpdated(string: String) = presenterDelegate.showEmailUpdated(string)
    override fun showConfirmDialog(showWarning: Boolean) =
        presenterDelegate.showConfirmDialog(showWarning)

    override fun showAddEmailDialog(showWarning: Boolean) =
        presenterDelegate.showAddEmailDialog(showWarning)

    override fun showEmailResent() = presenterDelegate.showEmailResent()

    override fun bind(presentable: EvvoNiaVisitable) {
        // Any EvvoNiaVisitable other than an OwnChildRow throws ClassCastException, and the
        // header, card and poll views stay unbound.
        evvoNiaOwnChildItem = (presentable as OwnChildRow).item
        // Own cases are always shown as not suspended.
        bindCaseHeader(itemView, evvoNiaOwnChildItem.feedCase,false)
        // let just runs the block once with the case. The poll labels are built from the same case
        // before the card is bound.
        evvoNiaOwnChildItem.feedCase.let { bindShareAction(itemView, it, "My profile", buildPollStatistics(itemView, evvoNiaOwnChildItem.feedCase)) }
        bindCaseInfo(itemView, evvoNiaOwnChildItem.feedCase)
    }

    /**
     * Reads the card binder's status field directly; nothing in this holder sets it, so its value
     * is whatever OwnCaseCardBinder left there.
     */
    fun getStatisticsCount(): Int {
        return shareHelper.status
    }

    fun buildPollStatistics(view: View, feedCase: FeedCase): ArrayList<String> =
        pollStatisticsHelper.buildPollLabels(view, feedCase)

    fun bindShareAction(
        view: View, aCase: FeedCase, shareSource: String, pollStatisticsStrings: ArrayList<String>
    ) = shareHelper.bindCaseCard(view, aCase, shareSource, pollStatisticsStrings)

    fun bindCaseHeader(header: View, target: BaseTarget, suspended: Boolean) =
        caseDecorator.bind(header, target, suspended)

    fun bindCaseInfo(view: View, feedCase: FeedCase) =
        pollStatisticsHelper.updatePollViews(view, feedCase)

    override fun showRestrictedContentDialog(value: PromoVerifyFlow) =
        presenterDelegate.showRestrictedContentDialog(value)

    override fun showInfoDialog() = presenterDelegate.showInfoDialog()

    override fun showRestrictedContentNotice(value: PromoVerifyFlow) =
        presenterDelegate.showRestrictedContentNotice(value)

    override fun showWarningDialog() = presenterDelegate.showWarningDialog()

    override fun startUploadDocument() = presenterDelegate.startUploadDocument()

    override fun showNotice() = presenterDelegate.showNotice()
}
