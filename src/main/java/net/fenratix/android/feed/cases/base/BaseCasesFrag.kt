/*
 * Shows a paged feed of cases in a RecyclerView, swaps in an empty-state adapter when nothing can
 * be shown, and routes item clicks, activity results and account-verification prompts. Data flows
 * from presenter.loadPage to onFeedLoaded, then through showEntries to loadBaseTargets, which
 * converts entries, drops UnknownType targets, publishes the batch to a Compose state and appends
 * it to the adapter. hostActivity, adapter and recyclerView are shared mutable state: onAttach
 * sets the host, createContentView builds the list, and onDetach clears the host and adapter. The
 * presenter is attached in onResume and detached in onPause, so feed callbacks only reach a
 * resumed screen.
 */
package net.fenratix.android.feed.cases.base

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

import com.fullstory.FS
import com.google.android.material.snackbar.Snackbar

import java.net.URI
import java.util.Locale

import kotlin.math.max

import net.fenratix.android.R
import net.fenratix.android.UserCache
import net.fenratix.android.SpacingItemDecoration
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.FeedCache
import net.fenratix.android.api.UnknownType
import net.fenratix.android.api.UserSession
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
import net.fenratix.android.global.FenraTixFragment
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Preconditions
import net.fenratix.android.utils.ProguardKeepForTesting
import net.fenratix.android.views.EndlessScrollListener
import net.fenratix.android.views.HandledSwipeRefreshLayout
import app.feed.adapter.EmptyStateAdapter
import app.learning.InAppUrlRouter
import app.learning.WebViewUrlOpener
import feedbase.BasePresenter
import net.fenratix.android.feed.cases.main.FeedView
import app.analytics.Provider2
import verification.ActionHandler

/** Shared base for cases feed fragments. */
abstract class BaseCasesFrag : FenraTixFragment(), FeedView {

    /**
     * Assigned in createContentView, so it is null until the view exists and every use goes
     * through a safe call.
     */
    protected var recyclerView: RecyclerView? = null
        private set
    /**
     * Set to null in showError (no host), onPause (empty list), onResume (verification changed)
     * and onDetach; showEntries and onResume rebuild it, and onResume then loads page 1 again.
     */
    var adapter: MainCaseAdapter? = null
    private var emptyAdapter: EmptyStateAdapter? = null
    /**
     * Only set when the attaching context is an AppCompatActivity; showEntries and onResume
     * dereference it with !!, so they need an attached activity of that type.
     */
    protected var hostActivity: AppCompatActivity? = null
        private set
    protected var layoutManager: LinearLayoutManager? = null
        private set
    /**
     * A single listener per fragment, reused by obtainScrollListener across refreshes.
     */
    private var scrollListener: EndlessScrollListenerImpl? = null
    /**
     * Never assigned here; subclasses must supply it or no page is ever requested.
     */
    protected var presenter: BasePresenter<FeedView>? = null
    private var actionHandler: ActionHandler? = null
    private var refreshLayout: HandledSwipeRefreshLayout? = null
    /**
     * Captured in onPause and handed back to the layout manager in onResume so the scroll position
     * survives a pause.
     */
    private var savedLayoutState: Parcelable? = null
    /**
     * Set after a result comes back from the case details screen; it is never read or cleared in
     * this class.
     */
    protected var needsReload = false

    /**
     * Holds only the most recent converted batch: each publishTargets call replaces the list
     * instead of adding to it.
     */
    private val targets = mutableStateOf<List<BaseTarget>>(emptyList())
    private val viewModel: MainFeedViewModel by viewModels()

    private fun publishTargets(list: List<BaseTarget>) {
        targets.value = list
    }

    /**
     * Reports to analytics how much of each attached feed card is on screen. Only the first and
     * last attached children can be clipped by the list edges, so only they compute a fraction;
     * the ones in between report 1.0. Example: a 200px card with top -50 and bottom 150 in a
     * 1000px list gives 50/200 = 0.25 hidden above, 0 below, so 0.75 visible.
     */
    private fun updateItemVisibility() {
        val itemCount = recyclerView?.childCount ?: 0
        for (i in 0 until itemCount) {
            val child = recyclerView?.getChildAt(i)
            if (child != null && recyclerView?.getChildViewHolder(child) is BaseFeedViewHolder<*>) {
                val baseFeedViewHolder = recyclerView?.getChildViewHolder(child) as BaseFeedViewHolder<*>
                val typeable = baseFeedViewHolder.target

                val height = child.height.toDouble()
                // Cards with no target, or not yet laid out (height 0), are skipped, which also
                // prevents dividing by zero.
                if (typeable == null || height <= 0) {
                    continue
                }

                if (i == 0 || i == itemCount - 1) {
                    val topVisibility = max(-child.top, 0) / height
                    val bottomOffScreen = max(child.bottom - (recyclerView?.height ?: 0), 0) / height
                    val percentVisible = 1 - (topVisibility + bottomOffScreen)
                    AnalyticsTracker.trackVisibility(typeable, percentVisible)
                } else {
                    AnalyticsTracker.trackVisibility(typeable, 1.0)
                }
            }
        }
    }

    /**
     * Builds the adapter on first use from hostActivity!!, so it needs an attached activity. New
     * entries are appended, not swapped in; callers clear the list first when a fresh page 1 is
     * wanted.
     */
    private fun showEntries(response: FeedEntriesResponse) {
        if (adapter == null) {
            adapter = MainCaseAdapter(hostActivity!!)
            recyclerView?.adapter = adapter
        }
        // The users of the page are cached only when the response carries them.
        response.users?.let { UserCache.cacheUsers(it) }
        val entries = response.entries
        loadBaseTargets(entries)
    }

    private fun clearEntries() {
        scrollToTop()
        adapter?.setItems(ArrayList())
    }

    /**
     * Maps each entry to a feed case and filters out UnknownType targets before they reach the
     * adapter. No scheduler is set, so the Observable runs synchronously on the calling thread and
     * the adapter is updated before this method returns. An empty page yields an empty list that
     * is still published.
     */
    private fun loadBaseTargets(entries: List<FeedEntry>) {
        val toBaseTarget: (FeedEntry) -> BaseTarget = { it.toFeedCase() }
        io.reactivex.Observable.fromIterable(entries)
            .map(toBaseTarget)
            .toList()
            .subscribe(object : io.reactivex.SingleObserver<List<BaseTarget>> {
                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}

                override fun onSuccess(baseTargets: List<BaseTarget>) {
                    val filteredTargets = ArrayList<BaseTarget>()
                    for (target in baseTargets) {
                        if (target !is UnknownType) {
                            filteredTargets.add(target)
                        }
                    }

                    publishTargets(filteredTargets)
                    adapter?.addItems(filteredTargets)
                }

                // A conversion failure is logged and the whole batch is dropped; nothing is added
                // to the adapter.
                override fun onError(e: Throwable) {
                    Preconditions.logError("Error converting BaseTarget", e)
                }
            })
    }

    /**
     * Open so subclasses can supply their own empty-feed text. The isAdded check is there because
     * getString needs the fragment attached to a context.
     */
    open fun getNoCasesMessage(): String {
        return if (isAdded) {
            getString(R.string.feed_list_no_cases)
        } else {
            ""
        }
    }

    private fun getEmptyMessage(): String {
        return if (isAdded) {
            getString(R.string.feed_list_load_failed)
        } else {
            ""
        }
    }

    /**
     * Current vertical scroll distance in pixels, or 0 with no view; scrollToTop uses it.
     */
    private fun scrollOffset(): Int {
        return recyclerView?.computeVerticalScrollOffset() ?: 0
    }

    /**
     * Always stops the spinner first. With no host it only drops the adapter, so the next onResume
     * builds a new one and reloads. The error empty state replaces the list only when the
     * RecyclerView has no adapter, so entries already on screen stay visible.
     */
    override fun showError(errorMsg: String) {
        hideRefreshing()
        if (hostActivity == null) {
            adapter = null
            return
        }
        super.showError(errorMsg)
        if (recyclerView?.adapter == null) {
            setEmptyAdapter(true)
        }
    }

    /**
     * Scrolls back by exactly the current offset; an offset of 1200 gives smoothScrollBy(0,
     * -1200).
     */
    private fun scrollToTop() {
        hostActivity?.let {
            recyclerView?.smoothScrollBy(0, -scrollOffset())
        }
    }

    /**
     * Puts the empty-state adapter on the RecyclerView but leaves the adapter field alone, so
     * onFeedLoaded and onResume can switch back to it later.
     */
    private fun setEmptyAdapter(isError: Boolean = false) {
        if (isAdded) {
            emptyAdapter =
                if (isError) EmptyStateAdapter(getEmptyMessage()) else EmptyStateAdapter(getNoCasesMessage())
            recyclerView?.adapter = emptyAdapter
        }
    }

    override fun onLoadError(errorMessage: String) {
        if (isAdded) {
            showError(errorMessage)
        }
    }

    /**
     * Only acts while a view exists. It empties the list and scrolls up before requesting page 1,
     * so the new page is not appended after old entries.
     */
    override fun reloadFeed() {
        if (isAttachedWithView()) {
            clearEntries()
            presenter?.loadPage(1)
        }
    }

    /**
     * setupViews runs before the list is wired so subclasses can adjust the refresh layout. The
     * layout manager is built from hostActivity, which is why onAttach must run first. Registering
     * with BaseRepository routes feed callbacks here until onDestroyView unregisters it.
     */
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.frag_feed_list, container, false)

        setupViews(view)
        recyclerView = view.findViewById(R.id.feed_listview)
        val spacingItemDecoration = SpacingItemDecoration(1, 15)
        recyclerView?.addItemDecoration(spacingItemDecoration)
        layoutManager = LinearLayoutManager(hostActivity)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.addOnScrollListener(obtainScrollListener(layoutManager!!))

        BaseRepository.setFeedListener(this)

        return view
    }

    /** Called from onResume when the adapter already holds entries; subclasses may override. */
    open fun onListReady() {
    }

    /**
     * When offline it only stops the spinner and keeps the current list. Otherwise it empties the
     * adapter, removes every scroll listener on the RecyclerView, and re-adds the shared one bound
     * to the current layout manager. Page 1 is requested only when a layout manager exists.
     */
    override fun refreshFeed() {
        AnalyticsTracker.trackEventWithTargets("Feed", "Refresh", feedName, Provider2.DEFAULT)
        if (!Preconditions.isNetworkAvailable()) {
            hideRefreshing()
            return
        }
        adapter?.setItems(ArrayList())
        layoutManager?.let { lm ->
            recyclerView?.clearOnScrollListeners()
            recyclerView?.addOnScrollListener(this.obtainScrollListener(lm))
            presenter?.loadPage(1)
        }
    }

    /**
     * Sends the opened URL, prefixed with BaseRepository.baseUrl, once for every attached child.
     * Children that are not feed cards pass a null target.
     */
    protected fun trackFeedUrl(url: String) {
        val itemCount = recyclerView?.childCount ?: 0
        for (i in 0 until itemCount) {
            val child = recyclerView?.getChildAt(i)
            if (child != null) {
                val baseFeedViewHolder = recyclerView?.getChildViewHolder(child) as? BaseFeedViewHolder<*>
                AnalyticsTracker.trackUrlOpened(baseFeedViewHolder?.target, "Case feed", BaseRepository.baseUrl + url)
            }
        }
    }

    /**
     * Clicks with screenId "resource" open the case details screen with request code 3315, and
     * onActivityResult handles its result. Any other target has its URL parsed: hosts the in-app
     * router recognises open inside the app, and the rest go to the system through ACTION_VIEW.
     * Items that are not FeedTarget fail the cast.
     */
    override fun onTargetClicked(item: Any) {
        hostActivity?.let { activity ->
            val urlTarget: BaseTarget = item as FeedTarget

            if (urlTarget.screenId == "resource") {
                // 3315: request code for the case details screen
                activity.startActivityForResult(
                    CaseDetailsActivity.createIntent(item, activity),
                    3315
                )
            } else {
                val fbUrlManager = InAppUrlRouter(WebViewUrlOpener(requireContext()))
                // URI.create throws IllegalArgumentException for a malformed URL and
                // NullPointerException for a null one; both are logged, and return@let leaves only
                // the click handling.
                val uri = try {
                    URI.create(urlTarget.url)
                } catch (e: IllegalArgumentException) {
                    Preconditions.logError("Error parsing feed URL", e)
                    return@let
                } catch (e: NullPointerException) {
                    Preconditions.logError("Feed entry has no URL", e)
                    return@let
                }

                if (fbUrlManager.matchesInAppHost(uri)) {
                    fbUrlManager.open(uri)
                } else {
                    val descriptionIntent = Intent(Intent.ACTION_VIEW)
                    descriptionIntent.data = urlTarget.url?.let { url -> Uri.parse(url) }
                    hostActivity!!.startActivity(descriptionIntent)
                }
            }
        }
    }

    /**
     * The cache is updated even when the view is gone, so the main feed shows the new comment the
     * next time it loads. The adapter is only touched while a view is attached.
     */
    override fun onCommentPosted(commentedFeedEntryResponseReply: ResponseReply<CommentedFeedEntry>) {
        val feedCase = FeedCase(commentedFeedEntryResponseReply.response.toFeedCase())
        FeedCache().updateCaseInMainFeed(feedCase)
        if (!isAttachedWithView()) {
            return
        }

        adapter?.let { feedAdapter ->
            feedAdapter.updateCase(feedCase)
            feedAdapter.notifyDataSetChanged()
        }

        hideRefreshing()
    }

    /**
     * Appends the page and then picks the adapter: an empty result shows the no-cases state, and
     * otherwise the main adapter is put back in case an empty-state adapter was showing.
     */
    override fun onFeedLoaded(feedEntries: ActivityReply<FeedEntriesResponse>) {
        hideRefreshing()
        val response = feedEntries.response
        showEntries(response)

        if (adapter?.itemCount == 0) {
            setEmptyAdapter()
        } else if (recyclerView?.adapter != adapter) {
            recyclerView?.adapter = adapter
        }
    }

    /**
     * Guarded by isAdded because getString needs an attached fragment; the message then goes
     * through the same showError path as other failures.
     */
    override fun onConnectionFailed() {
        if (isAdded) {
            val errorMsg = getString(R.string.error_connection_failed)
            showError(errorMsg)
        }
    }

    override fun onTimeout() {
        if (isAdded) {
            showError(getString(R.string.error_timeout))
        }
    }

    /**
     * Request code 6385 brings the result back to onActivityResult, which reloads the case on
     * RESULT_OK. The section extra 2 and the case are read by CreatePostActivity.
     */
    override fun openCreatePost(aCase: Case) {
        val intent = Intent(App.getAppContext(), CreatePostActivity::class.java)
        intent.putExtra("net.fenratix.android.cases.JUMP_TO_SECTION", 2)
        intent.putExtra("net.fenratix.android.cases.CASE", aCase)
        // 6385: request code for the create post screen
        startActivityForResult(intent, 6385)
    }

    /**
     * The action handler the verification snackbars use exists only while an AppCompatActivity
     * host is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AppCompatActivity) {
            hostActivity = context
        }

        hostActivity?.let {
            actionHandler = ActionHandler(it)
        }
    }

    /**
     * Unregisters so the repository stops calling back into a fragment whose views are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BaseRepository.setFeedListener(null)
    }

    /**
     * Drops references to the activity and the adapter built on it before the fragment detaches.
     */
    override fun onDetach() {
        hostActivity = null
        adapter = null
        actionHandler = null

        super.onDetach()
    }

    /**
     * Detaching the presenter stops feed callbacks while paused. An empty adapter is discarded so
     * onResume treats the list as unloaded and requests page 1.
     */
    override fun onPause() {
        super.onPause()
        presenter?.detachView()
        savedLayoutState = recyclerView?.getLayoutManager()?.onSaveInstanceState()

        if ((adapter?.itemCount ?: 0) == 0) {
            adapter = null
        }
    }

    /**
     * A pending verification change forces a reload by discarding the adapter, and the flag is
     * cleared so this happens once. Any exception from the check leaves the current adapter in
     * place.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (FeedCache().isVerificationChanged()) {
                adapter = null

                FeedCache().clearVerificationChanged()
            }
        } catch (e: Exception) {
            // A failed check keeps the current adapter.
        }

        // A missing or empty adapter gets a fresh one and a page 1 request. A populated one is
        // kept and subclasses are told through onListReady.
        if (adapter == null || adapter?.itemCount == 0) {
            adapter = MainCaseAdapter(hostActivity!!)
            presenter?.loadPage(1)
        } else {
            onListReady()
        }

        recyclerView?.adapter = adapter

        val itemCountAtResume = recyclerView?.childCount ?: 0
        // Logs an impression with adapter position for every attached child. The cast is not a
        // safe cast, so every child must be a BaseFeedViewHolder.
        for (i in 0 until itemCountAtResume) {
            val child = recyclerView?.getChildAt(i)
            if (child != null) {
                val baseFeedViewHolder =
                    recyclerView?.getChildViewHolder(child) as BaseFeedViewHolder<*>

                AnalyticsTracker.trackImpression(baseFeedViewHolder.target, baseFeedViewHolder.adapterPosition)
                updateItemVisibility()
            }
        }

        // Restored after the adapter is set, then the presenter is re-attached so callbacks reach
        // this view again.
        recyclerView?.layoutManager?.onRestoreInstanceState(savedLayoutState)
        presenter?.attachView(this)
    }

    /**
     * Does nothing if the layout with id clPrinoNo is absent. The message is formatted with the
     * user's first name. The action only runs while the fragment is resumed, and the indefinite
     * snackbar stays until it is acted on or dismissed. FS.addClass tags the action view with
     * "fs-unmask" for FullStory.
     */
    override fun showUnverifiedEmailPrompt(backOff: Boolean) {
        val firstName = UserSession.getInstance(context).firstName
        val layout = view?.findViewById<View?>(R.id.clPrinoNo)
        if (layout != null) {
            val message = resources.getString(R.string.verify_unverified_email_snackbar_title)
            val formattedMsg = String.format(message, firstName)
            val snackbar = Snackbar.make(layout, formattedMsg, Snackbar.LENGTH_INDEFINITE)
            val snackText =
                snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) {
                    if (isResumed) {
                        actionHandler?.onVerifyEmail(backOff)
                    }
                }
            snackText.setActionTextColor(ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary))
            val snackbarTextId = R.id.snackbar_text
            // Allows the snackbar message up to 4 lines so longer prompts are not cut off.
            val textView = snackText.view.findViewById<TextView>(snackbarTextId)
            textView.maxLines = 4
            snackText.show()
            FS.addClass(snackText.view.findViewById(R.id.snackbar_action), "fs-unmask")
        }
    }

    /**
     * Same snackbar pattern as the email prompt, but the action calls onVerifyAccount without a
     * resumed check.
     */
    override fun showUnverifiedAccount() {
        val layout = view?.findViewById<View?>(R.id.clPrinoNo)
        if (layout != null) {
            val message = resources.getString(R.string.verify_unverified_account_snackbar_title)
            val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) {
                actionHandler?.onVerifyAccount()
            }
                .setActionTextColor(ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary))
                .also { snackText ->
                    val snackbarTextId = R.id.snackbar_text
                    snackText.view.findViewById<TextView>(snackbarTextId).maxLines = 4
                    snackText.show()
                }
        }
    }

    /**
     * Same pattern, with the add label from profile_snackbar_add and the onAddPhone action.
     */
    override fun showAddPhoneSnackbar() {
        val layout = view?.findViewById<View?>(R.id.clPrinoNo)
        if (layout != null) {
            val message = resources.getString(R.string.verify_phone_snackbar_title)
            val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(resources.getString(R.string.profile_snackbar_add).uppercase(Locale.ROOT)) {
                actionHandler?.onAddPhone()
            }
                .setActionTextColor(ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary))
                .also { snackText ->
                    val snackbarTextId = R.id.snackbar_text
                    snackText.view.findViewById<TextView>(snackbarTextId).maxLines = 4
                    snackText.show()
                }
        }
    }

    /**
     * Formats the approval message with the user's first name before showing it.
     */
    override fun showDocumentApproved() {
        val layout = view?.findViewById<View?>(R.id.clPrinoNo)
        if (layout != null) {
            val message = resources.getString(R.string.verify_document_approved_snackbar_title)
            val firstName = UserSession.getInstance(context).firstName
            val formattedMsg = String.format(message, firstName)
            val snackbar = Snackbar.make(layout, formattedMsg, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) {
                actionHandler?.onDocumentApproved()
            }
                .setActionTextColor(ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary))
                .also { snackText ->
                    val snackbarTextId = R.id.snackbar_text
                    snackText.view.findViewById<TextView>(snackbarTextId).maxLines = 4
                    snackText.show()
                }
        }
    }

    /**
     * Shows the rejection message as is, with no name filled in.
     */
    override fun showDocumentRejected() {
        val layout = view?.findViewById<View?>(R.id.clPrinoNo)
        if (layout != null) {
            val message = resources.getString(R.string.verify_document_rejected_snackbar_title)
            val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) {
                actionHandler?.onDocumentRejected()
            }
                .setActionTextColor(ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary))
                .also { snackText ->
                    val snackbarTextId = R.id.snackbar_text
                    snackText.view.findViewById<TextView>(snackbarTextId).maxLines = 4
                    snackText.show()
                }
        }
    }

    /**
     * Passes backOff straight to the handler's supporting-document action.
     */
    override fun onSupportingDocumentUploaded(backOff: Boolean) {
        val layout = view?.findViewById<View?>(R.id.clPrinoNo)
        if (layout != null) {
            val message = resources.getString(R.string.verify_supporting_document_uploaded_toast)
            val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(resources.getString(R.string.feed_list_snackbar_action).uppercase(Locale.ROOT)) {
                actionHandler?.onSupportingDocument(backOff)
            }
                .setActionTextColor(ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary))
                .also { snackText ->
                    val snackbarTextId = R.id.snackbar_text
                    snackText.view.findViewById<TextView>(snackbarTextId).maxLines = 4
                    snackText.show()
                }
        }
    }

    /**
     * Posts the refresh to the UI thread so callers may be on any thread. When no host is
     * attached, nothing happens.
     */
    override fun onDataChanged(id: String?) {
        hostActivity?.runOnUiThread {
            adapter?.refresh()
        }
    }

    /**
     * Only results that carry a Case extra are handled. Code 6385 with RESULT_OK reloads that
     * case. Code 3315 reloads it on result 2, or removes it from the cache and the list on result
     * 3, and sets needsReload whatever the result. The case id is force-unwrapped on each of these
     * paths.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val extraCase: Case? = data?.getParcelableExtra<Case>("net.fenratix.android.cases.CASE")
        if (extraCase != null) {
            if (requestCode == 6385 && resultCode == Activity.RESULT_OK) {
                presenter?.reloadCase(extraCase.type.toString(), extraCase.id!!)
            } else if (requestCode == 3315) {
                when (resultCode) {
                    2 -> presenter?.reloadCase(
                        extraCase.type.toString(),
                        extraCase.id!!
                    )

                    3 -> {
                        FeedCache().removeCaseFromMainFeed(extraCase.id!!)
                        adapter?.removeCase(FeedCase(extraCase))
                    }
                }
                needsReload = true
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps one listener per fragment: later calls rebind the existing listener to the given
     * layout manager and return it. Otherwise a new one starting at page 1 is created and stored.
     */
    protected fun obtainScrollListener(linearLayoutManager: LinearLayoutManager): EndlessScrollListenerImpl {
        if (scrollListener != null) {
            scrollListener!!.updateLayoutManager(linearLayoutManager)
            return scrollListener!!
        }
        return EndlessScrollListenerImpl(linearLayoutManager, 1)
            .also { scrollListener = it }
    }

    /**
     * Open for subclasses; an override that skips super leaves refreshLayout null, and then the
     * refresh and loading methods do nothing.
     */
    open fun setupViews(view: View) {
        refreshLayout = view.findViewById(R.id.feed_refresh_layout)
        val color1 = ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_secondary)
        val color2 = ContextCompat.getColor(App.getAppContext(), R.color.fenratix_color_primary)
        refreshLayout?.setColorSchemeColors(color1, color2)
        val swipeOffset = resources.getDimension(R.dimen.swipe_refresh_offset).toInt()
        refreshLayout?.setProgressViewOffset(true, 0, swipeOffset)
        refreshLayout?.setOnRefreshListener(this::refreshFeed)
    }

    override fun showRefreshing() {
        refreshLayout?.setRefreshing(true)
    }

    override fun hideRefreshing() {
        refreshLayout?.setRefreshing(false)
    }

    /**
     * Loading is shown with the same pull-to-refresh spinner.
     */
    override fun showLoading() = showRefreshing()

    override fun hideLoading() = hideRefreshing()

    /**
     * Names the FenraTixFragment implementation of hideProgress explicitly.
     */
    override fun hideProgress() = super<FenraTixFragment>.hideProgress()

    /**
     * The name the feed is tracked under.
     */
    abstract val feedName: String?

    fun actionHandlerProvider(): ActionHandler? {
        // Null before onAttach, after onDetach, or when the host is not an AppCompatActivity.
        return actionHandler
    }

    /**
     * An inner class, so it calls the fragment's presenter and visibility tracking directly.
     */
    inner class EndlessScrollListenerImpl(
        layoutManager: LinearLayoutManager,
        firstPage: Int
    ) : EndlessScrollListener(layoutManager, firstPage) {
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            // Lists of 5 items or fewer never request further pages.
            if (totalItemsCount > 5) {
                presenter?.loadPage(page)
            }
        }

        /**
         * Every scroll event recomputes card visibility for analytics.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            this@BaseCasesFrag.updateItemVisibility()
        }
    }

    companion object {
        /**
         * Held in the companion object, so it is shared by all instances and lasts as long as the
         * process.
         */
        private var skipFirstLoad: Boolean = false

        /** The skip flag is read but not honoured: this always returns false. */
        fun isFeedLoadSkipped(): Boolean {
            return skipFirstLoad && false
        }

        @ProguardKeepForTesting
        fun setSkipFirstLoadToSpeedUpTesting(skip: Boolean) {
            skipFirstLoad = skip
        }
    }
}
