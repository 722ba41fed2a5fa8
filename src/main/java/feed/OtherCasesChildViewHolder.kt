/*
 * Binds a feed row for another user's case and sends thumbnail clicks through a verification flow.
 * bind fills the header, the share entry with poll labels, the thumbnails and the poll views.
 * Before it sets the thumbnail callback, it attaches this holder to the PromoVerifyFlow kept by
 * the VerifyDialogDelegate. Every VerifyView dialog method forwards to that one delegate.
 * consumeEvent turns a value handed back to the holder into navigation: a FeedCase opens case
 * details, and anything else opens a profile.
 */
package feed

import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import app.feed.promo.PromoVerifyFlow
import app.feed.promo.VerifyDialogDelegate
import app.feed.promo.VerifyHost
import app.feed.promo.VerifyView
import app.viewholders.TypedViewHolder
import casecard.CaseRowBinder
import casecard.FeedCaseCardBinder
import casecard.FeedPollHelper
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.cases.models.BaseCase
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.profile.ProfileActivity
import evvonia.OthersChildItem
import evvonia.OthersChildRow
import evvonia.EvvoNiaVisitable

class OtherCasesChildViewHolder(itemView: View) : TypedViewHolder<EvvoNiaVisitable>(itemView),
    VerifyView, VerifyHost {

    private val caseDecorator = CaseRowBinder()
    private val shareHelper = FeedCaseCardBinder()
    private val pollStatisticsHelper = FeedPollHelper()
    lateinit var evvoNiaOthersChildItem: OthersChildItem
    /**
     * Built once when the holder is created. The cast requires the item view's context to be a
     * FragmentActivity; any other context throws ClassCastException at construction.
     */
    private val presenterDelegate = VerifyDialogDelegate(itemView.context as FragmentActivity)
    /**
     * The flow is read from the delegate on every access, not stored in this holder.
     */
    val restrictedContentManager: PromoVerifyFlow
        get() = presenterDelegate.restrictedContentManager
    override fun showError(string: String) = presenterDelegate.showError(string)
    override fun showVerifyDialog() = presenterDelegate.showVerifyDialog()
    override fun showEmailUpdated(string: String) = presenterDelegate.showEmailUpdated(string)
    override fun showConfirmDialog(showWarning: Boolean) =
        presenterDelegate.showConfirmDialog(showWarning)

    override fun showAddEmailDialog(showWarning: Boolean) =
        presenterDelegate.showAddEmailDialog(showWarning)

    override fun showEmailResent() = presenterDelegate.showEmailResent()

    /**
     * The clicked thumbnail's string is passed on unchanged; the flow decides what to open, and it
     * may call back into consumeEvent.
     */
    private fun handleProfileClick(isOwn: String)
    {
        val manager = restrictedContentManager
        manager.handleEvent(isOwn, true)

    }

    override fun bind(presentable: EvvoNiaVisitable) {
        // Only an OthersChildRow is expected here; any other EvvoNiaVisitable throws
        // ClassCastException.
        evvoNiaOthersChildItem = (presentable as OthersChildRow).item
        // The header is always bound as not suspended.
        bindCaseHeader(itemView, evvoNiaOthersChildItem.feedCase, false)
        // Kotlin evaluates arguments first, so the poll labels are built before the share entry is
        // bound. "My profile" is the share source for every row.
        bindShareAction(itemView, evvoNiaOthersChildItem.feedCase, "My profile", buildPollStatistics(itemView, evvoNiaOthersChildItem.feedCase))
        bindThumbnailArea(itemView)
        // Runs on every bind, so a recycled holder attaches again each time it is rebound. It runs
        // before the thumbnail callback exists, so the flow has this host before any click can
        // arrive.
        restrictedContentManager.attach(this)
        // The lambda captures this holder, and each clicked thumbnail's string goes to
        // handleProfileClick.
        bindThumbnail(itemView, evvoNiaOthersChildItem.feedCase, { handleProfileClick(it!!) })
        bindCaseInfo(itemView, evvoNiaOthersChildItem.feedCase)
    }

    fun buildPollStatistics(view: View, feedCase: FeedCase): ArrayList<String> =
        pollStatisticsHelper.buildPollLabels(view, feedCase)

    fun bindThumbnailArea(view: View) = shareHelper.setupThumbnails(view)
    fun bindShareAction(
        view: View,
        aCase: BaseTarget,
        shareSource: String,
        pollStatisticsStrings: ArrayList<String>
    ) = shareHelper.bindFeedEntry(view, aCase, shareSource, pollStatisticsStrings)

    fun bindCaseHeader(header: View, target: BaseTarget, suspended: Boolean) =
        caseDecorator.bind(header, target, suspended)
    fun bindCaseInfo(view: View, feedCase: FeedCase) = pollStatisticsHelper.updatePollViews(view, feedCase)

    fun bindThumbnail(
        view: View,
        feedCase: FeedCase,
        thumbnailAction: (String) -> Unit
        ) = shareHelper.bindThumbnails(view, feedCase, thumbnailAction)

    /**
     * Returns the holder itself, so VerifyHost callers reach the same delegate-forwarding methods.
     */
    override val verifyView: VerifyView
        get() = this

    override fun showRestrictedContentDialog(uploadDocumentFlow: PromoVerifyFlow) =
        presenterDelegate.showRestrictedContentDialog(uploadDocumentFlow)

    override fun showInfoDialog() = presenterDelegate.showInfoDialog()

    override fun showRestrictedContentNotice(uploadDocumentFlow: PromoVerifyFlow) =
        presenterDelegate.showRestrictedContentNotice(uploadDocumentFlow)

    override fun showWarningDialog() =  presenterDelegate.showWarningDialog()

    override fun startUploadDocument() =  presenterDelegate.startUploadDocument()

    override fun showNotice() =  presenterDelegate.showNotice()

    // A case opens its details screen, anything else is treated as a user id and opens the profile
    override fun consumeEvent(any: Any?)
    {
        val activity = itemView.context as FragmentActivity
        // The FeedCase check comes first; only values that fail it reach the String cast below.
        if(any is FeedCase)
        {   val myOwnCase = any as BaseCase
            val intent = Intent(activity, CaseDetailsActivity::class.java)
            // The case travels as an intent extra under this key, and CaseDetailsActivity must
            // read the same key.
            intent.putExtra("net.fenratix.android.cases.CASE", myOwnCase)
            // Started for a result with request code 3315 and no options bundle. The result comes
            // back to the hosting activity, not to this holder.
            ActivityCompat.startActivityForResult(
                activity,
                intent,
                3315,
                null
            )
        }
        else
        {
            // Any value that is not a FeedCase, including null, is cast to String as a user id. A
            // null or a value of another type throws here.
            activity.startActivity(ProfileActivity.createIntent(any as String, activity))
        }
    }
}
