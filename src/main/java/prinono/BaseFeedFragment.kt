/*
 * Shows a paged feed of cases in a RecyclerView that a subclass-supplied presenter fills. The
 * presenter is attached in onResume and detached in onPause. Its callbacks turn feed entries into
 * targets, drop UnknownType entries and append the rest to a MainCaseAdapter. When there is
 * nothing to show, an EmptyStateAdapter with an empty or load-failed message takes the adapter's
 * place. A reusable ScrollListener asks for further pages and reports how much of each visible
 * item is on screen. Target clicks open case details or route a URL, and results from those
 * screens remove or reload cases. Verification states appear as indefinite snackbars whose actions
 * open dialogs through a VerifyDialogDelegate built on attach.
 */
package prinono



import net.fenratix.android.feed.cases.main.FeedView
import feedbase.BasePresenter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import java.net.URI
import java.util.Locale
import kotlin.math.max
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import app.analytics.Provider2
import app.feed.adapter.EmptyStateAdapter
import app.feed.promo.VerifyDialogDelegate
import app.learning.InAppUrlRouter
import app.learning.WebViewUrlOpener
import net.fenratix.android.R
import net.fenratix.android.SpacingItemDecoration
import net.fenratix.android.UserCache
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.FeedCache
import net.fenratix.android.api.UnknownType
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.api.responses.FeedEntriesResponse
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.casedetails.CaseDetailsActivity
import net.fenratix.android.cases.models.Case
import net.fenratix.android.cases.models.FeedCase
import net.fenratix.android.cases.viewholders.BaseFeedViewHolder
import net.fenratix.android.createcase.posts.CreatePostActivity
import net.fenratix.android.feed.cases.main.MainFeedViewModel
import net.fenratix.android.feed.cases.main.list.MainCaseAdapter
import net.fenratix.android.feed.models.CommentedFeedEntry
import net.fenratix.android.feed.models.FeedEntry
import net.fenratix.android.feed.models.FeedTarget
import net.fenratix.android.global.FenraTixBaseFragment
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.ProguardKeepForTesting
import net.fenratix.android.views.EndlessScrollListener
import net.fenratix.android.views.HandledSwipeRefreshLayout

/**
 * Subclasses must supply getScreenName and hand in a presenter through setPresenter; while the
 * presenter is null, every loadPage, attachView and reloadCase call is skipped, so nothing loads.
 */
abstract class BaseFeedFragment : FenraTixBaseFragment(), FeedView {

    companion object {
        // Used to speed up testing.
        private var skipFirstLoad = false

        // The flag is read, but the first load is never skipped.
        fun shouldSkipFirstLoad(): Boolean {
            skipFirstLoad
            return false
        }

        @ProguardKeepForTesting
        fun setSkipFirstLoadToSpeedUpTesting(skip: Boolean) {
            skipFirstLoad = skip
        }
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: MainCaseAdapter? = null
    private var messageAdapter: EmptyStateAdapter? = null
    private var host: AppCompatActivity? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * One listener is kept for the fragment's life and rebound by createScrollListener, so
     * refreshFeed re-adds the same instance.
     */
    private var scrollListener: ScrollListener? = null
    private var presenter: BasePresenter<FeedView>? = null
    private var feedActions: VerifyDialogDelegate? = null
    private var refreshLayout: HandledSwipeRefreshLayout? = null
    /**
     * Written in onPause and read back in onResume, so the scroll position survives a pause even
     * when the adapter is rebuilt.
     */
    private var savedLayoutState: Parcelable? = null
    /**
     * Set after any case-details result that carries a case extra; subclasses read and reset it
     * through getCaseUpdated and setCaseUpdated.
     */
    private var caseUpdated = false
    /**
     * Holds only the most recent page's filtered targets, because postFeedItems replaces the value
     * while the adapter appends pages.
     */
    private val feedItems = mutableStateOf<List<BaseTarget>>(emptyList())
    private val viewModel: MainFeedViewModel by viewModels()

    private fun postFeedItems(feedItems: List<BaseTarget>) {
        this.feedItems.value = feedItems
    }

    /**
     * The snackbar action handlers ignore the tapped view, and each does nothing while feedActions
     * is null, that is, before onAttach with an AppCompatActivity or after onDetach.
     */
    private fun onSupportingDocumentAction(unverifiedEmailHasChanged: Boolean, view: View) {
        feedActions?.showAddEmailDialog(unverifiedEmailHasChanged)
    }

    private fun onAddPhoneAction(view: View) {
        feedActions?.showWarningDialog()
    }

    private fun onDocumentApprovedAction(view: View) {
        feedActions?.showNotice()
    }

    private fun onAccountUnverifiedAction(view: View) {
        feedActions?.showInfoDialog()
    }

    private fun onDocumentRejectedAction(view: View) {
        feedActions?.showVerifyDialog()
    }

    /**
     * A tap that arrives while the fragment is not resumed is dropped and no dialog is shown.
     */
    private fun onUnverifiedEmailAction(unverifiedEmailHasChanged: Boolean, view: View) {
        if (isResumed) {
            feedActions?.showConfirmDialog(unverifiedEmailHasChanged)
        }
    }

    open fun onCasesAvailable() {}

    open fun getEmptyMessage() = if (isAdded) getString(R.string.feed_list_no_cases) else ""

    /**
     * On the first call this builds the listener with threshold 1; later calls only point the
     * existing listener at the given layout manager.
     */
    protected fun createScrollListener(linearLayoutManager: LinearLayoutManager): ScrollListener {
        if (scrollListener != null) {
            scrollListener!!.setLayoutManager(linearLayoutManager)
        } else {
            scrollListener = ScrollListener(linearLayoutManager, 1)
        }
        return scrollListener!!
    }

    /**
     * The item must be a FeedTarget, since the cast throws otherwise. The method returns at once
     * when no activity is held.
     */
    override fun onTargetClicked(item: Any) {
        val host = this.host ?: return
        val target = item as FeedTarget
        // "resource" targets open case details for a result. Other targets are routed by URL:
        // FenraTix-host URLs go through the router and anything else goes to an ACTION_VIEW intent.
        if (target.screenId == "resource") {
            // 3315 is the request code that onActivityResult checks for case-details results.
            host.startActivityForResult(CaseDetailsActivity.createIntent(target, host), 3315)
        } else {
            // A new router is built on each click.
            val router =
                InAppUrlRouter(
                    WebViewUrlOpener(requireContext()),
                )
            // A missing URL, or one that URI.create cannot parse, is ignored.
            val uri = target.url?.let { runCatching { URI.create(it) }.getOrNull() } ?: return
            // URLs whose host the router matches open in-app through the web view opener. All
            // others go to the system as ACTION_VIEW, with the original string parsed again by
            // Uri.parse.
            if (router.matchesInAppHost(uri)) {
                router.open(uri)
            } else {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = target.url?.let { Uri.parse(it) }
                host.startActivity(intent)
            }
        }
    }

    override fun openCreatePost(aCase: Case) {
        // Section index 2 and request code 6385 go with the case; onActivityResult reloads the
        // case when 6385 comes back with RESULT_OK.
        val intent = Intent(App.appContext, CreatePostActivity::class.java)
        intent.putExtra("net.fenratix.android.cases.JUMP_TO_SECTION", 2)
        intent.putExtra("net.fenratix.android.cases.CASE", aCase)
        startActivityForResult(intent, 6385)
    }

    override fun onDataChanged(method: String) {
        // This is reached through the counters listener registered in createContentView, so it
        // posts to the UI thread. The method name is ignored, and nothing happens when no activity
        // is held.
        host?.runOnUiThread(this::refreshItems)
    }

    private fun refreshItems() {
        adapter?.collectPendingIds()
    }

    //region FeedView
    override fun onFeedLoaded(feed: ActivityReply<FeedEntriesResponse>) {
        hideRefreshing()
        handleFeedResponse(feed.response)
        if (adapter?.itemCount == 0) {
            setEmptyAdapter()
        } else if (recyclerView?.adapter != adapter) {
            recyclerView?.adapter = adapter
        }
    }

    override fun onLoadError(errorMessage: String) {
        // The error is shown only while the fragment is added, because showError reads resources.
        if (isAdded) {
            showError(errorMessage)
        }
    }

    override fun onCommentPosted(commentedFeedEntryResponseReply: ResponseReply<CommentedFeedEntry>) {
        val update = FeedCase(commentedFeedEntryResponseReply.response.toFeedCase())
        // The cache is updated even when the view is gone, so the comment shows once the feed is
        // displayed again. The adapter is touched only when the view is ready.
        FeedCache().updateCaseInMainFeed(update)
        if (!isViewReady()) {
            return
        }
        adapter?.updateItem(update)
        adapter?.notifyDataSetChanged()
        hideRefreshing()
    }

    override fun onTimeout() {
        if (isAdded) {
            showError(getString(R.string.error_timeout))
        }
    }

    override fun onConnectionFailed() {
        if (isAdded) {
            showError(getString(R.string.error_connection_failed))
        }
    }

    override fun showUnverifiedAccount() {
        // Each snackbar anchors to the clPrinoNo view and is silently skipped when that view is
        // absent. It stays until dismissed, uses the secondary color for its action and allows up
        // to 4 text lines so long messages are not cut short.
        val view = this.view?.findViewById<View>(R.id.clPrinoNo)
        if (view != null) {
            val snackbar = Snackbar.make(
                view,
                resources.getString(R.string.verify_unverified_account_snackbar_title),
                Snackbar.LENGTH_INDEFINITE,
            )
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) { v ->
                onAccountUnverifiedAction(v)
            }
            snackbar.setActionTextColor(
                ContextCompat.getColor(
                    App.appContext,
                    R.color.fenratix_color_secondary,
                ),
            )
            val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            tv.maxLines = 4
            snackbar.show()
        }
    }

    override fun showDocumentApproved() {
        val view = this.view?.findViewById<View>(R.id.clPrinoNo)
        if (view != null) {
            // The cached user's email fills the placeholder in the approved message.
            val user = UserRepository.getCachedUser2(context)
            val snackbar = Snackbar.make(
                view,
                String.format(
                    resources.getString(R.string.verify_document_approved_snackbar_title),
                    user.email,
                ),
                Snackbar.LENGTH_INDEFINITE,
            )
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) { v ->
                onDocumentApprovedAction(v)
            }
            snackbar.setActionTextColor(
                ContextCompat.getColor(
                    App.appContext,
                    R.color.fenratix_color_secondary,
                ),
            )
            val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            tv.maxLines = 4
            snackbar.show()
        }
    }

    override fun showDocumentRejected() {
        val view = this.view?.findViewById<View>(R.id.clPrinoNo)
        if (view != null) {
            val snackbar = Snackbar.make(
                view,
                resources.getString(R.string.verify_document_rejected_snackbar_title),
                Snackbar.LENGTH_INDEFINITE,
            )
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) { v ->
                onDocumentRejectedAction(v)
            }
            snackbar.setActionTextColor(
                ContextCompat.getColor(
                    App.appContext,
                    R.color.fenratix_color_secondary,
                ),
            )
            val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            tv.maxLines = 4
            snackbar.show()
        }
    }

    override fun showAddPhoneSnackbar() {
        val view = this.view?.findViewById<View>(R.id.clPrinoNo)
        if (view != null) {
            val snackbar = Snackbar.make(
                view,
                resources.getString(R.string.verify_phone_snackbar_title),
                Snackbar.LENGTH_INDEFINITE,
            )
            // Unlike the other prompts, this one labels its action with the profile "add" string.
            snackbar.setAction(resources.getString(R.string.profile_snackbar_add).uppercase(Locale.ROOT)) { v ->
                onAddPhoneAction(v)
            }
            snackbar.setActionTextColor(
                ContextCompat.getColor(
                    App.appContext,
                    R.color.fenratix_color_secondary,
                ),
            )
            val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            tv.maxLines = 4
            snackbar.show()
        }
    }

    override fun showUnverifiedEmailPrompt(unverifiedEmailHasChanged: Boolean) {
        // The cached user is read before the anchor view is checked, so the lookup happens even
        // when no snackbar is shown.
        val user = UserRepository.getCachedUser2(context)
        val email = user.email
        val view = this.view?.findViewById<View>(R.id.clPrinoNo)
        if (view != null) {
            val snackbar = Snackbar.make(
                view,
                String.format(
                    resources.getString(R.string.verify_unverified_email_snackbar_title),
                    email,
                ),
                Snackbar.LENGTH_INDEFINITE,
            )
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) { v ->
                onUnverifiedEmailAction(unverifiedEmailHasChanged, v)
            }
            snackbar.setActionTextColor(
                ContextCompat.getColor(
                    App.appContext,
                    R.color.fenratix_color_secondary,
                ),
            )
            val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            tv.maxLines = 4
            snackbar.show()
        }
    }

    override fun onSupportingDocumentUploaded(unverifiedEmailHasChanged: Boolean) {
        val view = this.view?.findViewById<View>(R.id.clPrinoNo)
        if (view != null) {
            val snackbar = Snackbar.make(
                view,
                resources.getString(R.string.verify_supporting_document_uploaded_toast),
                Snackbar.LENGTH_INDEFINITE,
            )
            // The flag is passed through to the add-email dialog.
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) { v ->
                onSupportingDocumentAction(
                    unverifiedEmailHasChanged,
                    v
                )
            }
            snackbar.setActionTextColor(
                ContextCompat.getColor(
                    App.appContext,
                    R.color.fenratix_color_secondary,
                ),
            )
            val tv = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            tv.maxLines = 4
            snackbar.show()
        }
    }

    /**
     * Returns null before attach or after detach.
     */
    fun getActionHandler() = feedActions

    //endregion
    override fun onResume() {
        super.onResume()
        // A verification change drops the adapter so the block below reloads from page 1. Any
        // exception from the cache is swallowed so the resume still goes ahead.
        try {
            if (FeedCache().isVerificationChanged()) {
                adapter = null
                FeedCache().clearVerificationChanged()
            }
        } catch (ignored: Exception) {
        }
        // A missing or empty adapter means a fresh load of page 1. A populated one keeps its items
        // and only triggers the onCasesAvailable hook.
        if (adapter == null || adapter?.itemCount == 0) {
            adapter = MainCaseAdapter(host!!)
            presenter?.loadPage(1)
        } else {
            onCasesAvailable()
        }

        recyclerView?.adapter = adapter
        // Each visible row's analytics timer restarts with its target and position, and the
        // visible shares are reported again.
        for (i in 0 until (recyclerView?.childCount ?: 0)) {
            val view = recyclerView?.getChildAt(i)
            if (view != null) {
                val vh = recyclerView?.getChildViewHolder(view) as BaseFeedViewHolder<*>
                AnalyticsTracker.startFeedItemTimer(vh.target, vh.adapterPosition)
                updateVisibleCaseViews()
            }
        }
        // The scroll state is restored after the adapter is set so it applies to the shown list.
        // The presenter is attached last, after the page-1 request has been issued.
        recyclerView?.layoutManager?.onRestoreInstanceState(savedLayoutState)
        presenter?.attachView(this)
    }

    override fun onPause() {
        super.onPause()
        // Detaching stops presenter callbacks while paused. An empty adapter is dropped so the
        // next onResume reloads.
        presenter?.detachView()
        savedLayoutState = recyclerView?.layoutManager?.onSaveInstanceState()
        if (adapter?.itemCount == 0) {
            adapter = null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only an AppCompatActivity becomes the host. Otherwise host and feedActions stay null,
        // and snackbar actions and target clicks do nothing.
        if (context is AppCompatActivity) {
            host = context
        }

        if (host != null) {
            feedActions = VerifyDialogDelegate(host!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in createContentView so counter updates stop reaching this
        // fragment once its view is gone.
        BaseRepository.helper.setCountersListener(null)
    }

    override fun onDetach() {
        // References are cleared before super so no callback reaches the activity after detach.
        host = null
        adapter = null
        feedActions = null
        super.onDetach()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_feed_list, container, false)
        initRefreshLayout(view)
        recyclerView = view.findViewById(R.id.feed_listview)
        // The item decoration is added once per created view.
        val decoration = SpacingItemDecoration(1, 15)
        recyclerView?.addItemDecoration(decoration)

        layoutManager = LinearLayoutManager(host)
        recyclerView?.layoutManager = layoutManager
        // The scroll listener is reused across recreated views. Registering as the counters
        // listener makes onDataChanged fire, and this is paired with onDestroyView.
        recyclerView?.addOnScrollListener(createScrollListener(layoutManager!!))
        BaseRepository.helper.setCountersListener(this)
        return view
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Nothing happens unless the result carries a Case extra.
        val updatedCase = data?.getParcelableExtra<Case>("net.fenratix.android.cases.CASE")
        if (updatedCase != null) {
            if (requestCode == 6385 && resultCode == Activity.RESULT_OK) {
                presenter?.reloadCase(
                    updatedCase.type.toString(),
                    updatedCase.id!!,
                )
            } else if (requestCode == 3315) {
                // For case-details results, code 3 removes the case from the cache and the
                // adapter, and 2 reloads it. Every result code sets caseUpdated; for example, 3315
                // with result 0 changes no item but still marks the case as updated.
                when (resultCode) {
                    3 -> {
                        FeedCache().removeCaseFromMainFeed(updatedCase.id!!)
                        adapter?.removeItem(FeedCase(updatedCase))
                    }
                    2 -> {
                        presenter?.reloadCase(
                            updatedCase.type.toString(),
                            updatedCase.id!!,
                        )
                    }
                }
                caseUpdated = true
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both the loading and the refreshing states map to the swipe-refresh spinner.
     */
    override fun showRefreshing() {
        refreshLayout?.setRefreshing(true)
    }

    override fun hideRefreshing() {
        refreshLayout?.setRefreshing(false)
    }

    override fun showLoading() = showRefreshing()

    override fun hideLoading() = hideRefreshing()

    /**
     * The name the feed is tracked under.
     */
    abstract fun getScreenName(): String

    /**
     * Cancels the requests to this API path still in flight, when the feed is left.
     */
    protected fun cancelRequest(path: String) {
        BaseRepository.cancelRequests(path)
    }

    /*
     * Clear and re-fetch case feed.
     */
    override fun reloadFeed() {
        // Skipped until the view is ready. Otherwise it scrolls up, empties the list and asks for
        // page 1.
        if (isViewReady()) {
            resetFeed()
            presenter?.loadPage(1)
        }
    }

    override fun refreshFeed() {
        // The refresh event is tracked before the network check, so an offline swipe is counted
        // too.
        AnalyticsTracker.trackEventWithTargets("Feed", "Refresh", getScreenName(), Provider2.ALL)
        if (Logger.isNetworkAvailable()) {
            adapter?.setItems(ArrayList())
            if (layoutManager != null) {
                // Clearing removes every scroll listener on the list before the shared one is
                // re-added. When layoutManager is null, the items are cleared but no page is
                // requested.
                recyclerView?.clearOnScrollListeners()
                recyclerView?.addOnScrollListener(createScrollListener(layoutManager!!))
                presenter?.loadPage(1)
            }
        } else {
            hideRefreshing()
        }
    }

    /**
     * Open so subclasses can style or replace the swipe-refresh setup; it is called from
     * createContentView before the list is looked up.
     */
    open fun initRefreshLayout(view: View) {
        refreshLayout = view.findViewById<HandledSwipeRefreshLayout>(R.id.feed_refresh_layout)
        val colors = intArrayOf(
            ContextCompat.getColor(App.appContext, R.color.fenratix_color_secondary),
            ContextCompat.getColor(App.appContext, R.color.fenratix_color_primary),
        )
        refreshLayout?.setColorSchemeColors(*colors)
        // The dimension is truncated to whole pixels for the spinner's end offset.
        val offset = getResources().getDimension(R.dimen.swipe_refresh_offset).toInt()
        refreshLayout?.setProgressViewOffset(true, 0, offset)
        refreshLayout?.setOnRefreshListener(this::refreshFeed)
    }

    private fun handleFeedResponse(feedResponse: FeedEntriesResponse) {
        // The adapter may have been dropped by showError, onPause or a verification change, so it
        // is created here. The new adapter is installed at once because loadTargets appends to it.
        if (adapter == null) {
            adapter = MainCaseAdapter(host!!)
            recyclerView?.adapter = adapter
        }

        if (feedResponse.users != null) {
            UserCache.cacheUsers(feedResponse.users)
        }
        loadTargets(feedResponse.entries)
    }

    private fun resetFeed() {
        scrollToTop()

        adapter?.setItems(ArrayList())
    }

    /**
     * Each entry becomes a target. UnknownType results are dropped and the rest are appended in
     * order; for example, 3 entries with one UnknownType add 2 items. If any conversion throws,
     * the error is logged and nothing from that page is added.
     */
    private fun loadTargets(feedEntries: List<FeedEntry>) {
        Observable.fromIterable(feedEntries)
            .map { it.toFeedCase() }
            .toList()
            .subscribe(
                object : SingleObserver<List<BaseTarget>> {
                    override fun onSubscribe(d: Disposable) {
                        // Nothing to do here
                    }

                    override fun onSuccess(targets: List<BaseTarget>) {
                        val models = ArrayList<BaseTarget>()
                        for (target in targets) {
                            if (target !is UnknownType) {
                                models.add(target)
                            }
                        }
                        postFeedItems(models)
                        getFeedAdapter()?.addItems(models)
                    }

                    override fun onError(e: Throwable) {
                        Logger.error("Error converting BaseTarget", e)
                    }
                },
            )
    }

    private fun scrollToTop() {
        if (host != null) {
            // Scrolls by the negative of the current offset. For example, an offset of 1200 px
            // scrolls up by 1200 px, reaching the top.
            recyclerView?.smoothScrollBy(0, -getScrollOffset())
        }
    }

    private fun getScrollOffset(): Int {
        return recyclerView?.computeVerticalScrollOffset() ?: 0
    }

    override fun showError(errorMessage: String) {
        hideRefreshing()
        // Without a host the adapter is dropped and no message is shown.
        if (host == null) {
            adapter = null
            return
        }
        super.showError(errorMessage)

        // The load-failed message replaces the list only when no adapter is installed; an existing
        // list stays visible on error.
        if (recyclerView?.adapter == null) {
            setEmptyAdapter(isLoadError = true)
        }
    }

    /**
     * The case adapter stays in its field while the message adapter is shown, so onFeedLoaded can
     * put it back.
     */
    private fun setEmptyAdapter(isLoadError: Boolean = false) {
        if (isAdded) {
            messageAdapter = if (isLoadError) {
                EmptyStateAdapter(getLoadFailedMessage())
            } else {
                EmptyStateAdapter(getEmptyMessage())
            }
            recyclerView?.adapter = messageAdapter
        }
    }

    private fun getLoadFailedMessage() = if (isAdded) getString(R.string.feed_list_load_failed) else ""

    /**
     * Only the first and last children can be clipped, so only they get a partial share; children
     * in between count as fully visible. Zero-height children are skipped to avoid dividing by
     * zero.
     */
    private fun updateVisibleCaseViews() {
        val count: Int = recyclerView?.childCount ?: 0
        for (i in 0 until count) {
            val child = recyclerView?.getChildAt(i)
            if (child != null) {
                if (recyclerView?.getChildViewHolder(child) is BaseFeedViewHolder<*>) {
                    val vh = recyclerView?.getChildViewHolder(child) as BaseFeedViewHolder<*>
                    val caseType = vh.target
                    val viewHeight = child.height.toDouble()
                    if (caseType != null && viewHeight > 0) {
                        var percentVisible: Double
                        // Example: height 400, top -100, list height 1000, bottom 300. The hidden
                        // top is 100/400 = 0.25 and the hidden bottom is max(300-1000,0) = 0,
                        // giving 1 - 0.25 = 0.75. A lone child is both first and last, so both
                        // ends are checked.
                        if (i == 0 || i == count - 1) {
                            val topHeight = max(-child.top, 0).toDouble()
                            percentVisible = topHeight / viewHeight

                            val bottomHeight = max(child.bottom - (recyclerView?.height ?: 0), 0).toDouble()
                            percentVisible += bottomHeight / viewHeight

                            percentVisible = 1 - percentVisible
                        } else {
                            percentVisible = 1.0
                        }
                        AnalyticsTracker.trackFeedItemProgress(caseType, percentVisible)
                    }
                }
            }
        }
    }

    protected fun trackVisibleCases(suffix: String) {
        for (i in 0 until (recyclerView?.childCount ?: 0)) {
            val view = recyclerView?.getChildAt(i)
            if (view != null) {
                // Children without a BaseFeedViewHolder are still tracked, with a null target. The
                // URL is the repository's base URL with the suffix appended.
                val vh = recyclerView?.getChildViewHolder(view) as? BaseFeedViewHolder<*>
                AnalyticsTracker.trackFeedItemView(
                    vh?.target,
                    "Case feed",
                    BaseRepository.helper.getBaseUrl() + suffix,
                )
            }
        }
    }

    inner class ScrollListener(layoutManager: LinearLayoutManager, threshold: Int) : EndlessScrollListener(layoutManager, threshold) {

        /**
         * Every scroll recomputes the visible shares of the children.
         */
        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(view, dx, dy)
            updateVisibleCaseViews()
        }

        override fun onLoadMore(page: Int, count: Int, view: RecyclerView) {
            // A page is requested only when count is above 5; for example, a count of 5 requests
            // nothing.
            if (count > 5) {
                getPresenter()?.loadPage(page)
            }
        }
    }

    fun getFeedAdapter() = adapter
    /**
     * Lets subclasses replace or clear the adapter; a null one makes onResume build a new adapter
     * and reload.
     */
    fun setFeedAdapter(adapter: MainCaseAdapter?) {
        this.adapter = adapter
    }

    protected fun getPresenter() = this.presenter
    protected fun setPresenter(presenter: BasePresenter<FeedView>?) {
        this.presenter = presenter
    }

    protected fun getHostActivity() = host

    protected fun getLayoutManager() = layoutManager

    protected fun getRecyclerView() = recyclerView

    protected fun getCaseUpdated() = caseUpdated
    protected fun setCaseUpdated(updated: Boolean) {
        this.caseUpdated = updated
    }
}
