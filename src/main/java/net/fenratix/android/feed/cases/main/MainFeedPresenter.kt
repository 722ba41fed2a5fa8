/*
 * Drives the feed view. It starts loading feed pages, passes results to the view, and updates
 * shared feature and activity state. A reply or loading request that arrives while no view is
 * attached is held in `reply` or `loading` and replayed by `attachView`. `onEntriesLoaded` hides
 * loading, gives the reply to the view, may show the tutorial once, and copies flags into the
 * injected stores. Subscriptions go into the inherited `disposables`.
 */
package net.fenratix.android.feed.cases.main

import android.app.Application
import feedbase.BasePresenter
import app.di.AppComponent
import app.feed.api.Analytics
import feedapi.FeedApiImpl
import javax.inject.Inject
import io.reactivex.observers.DisposableObserver
import net.fenratix.android.api.FeedCache
import net.fenratix.android.api.UnknownType
import net.fenratix.android.api.ViewObserver
import net.fenratix.android.api.responses.ActivityReply
import net.fenratix.android.api.responses.FeedEntriesResponse
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.global.FeatureFlagsStore
import net.fenratix.android.utils.ActivityPostState
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger

class MainFeedPresenter(
    application: Application, private val injector: AppComponent
    ) : BasePresenter<FeedView>(application){

    /**
     * Only one pending reply is kept; a later reply with no view attached replaces the earlier
     * one.
     */
    private var reply: ActivityReply<FeedEntriesResponse>? = null
    /**
     * Set when `loadPage` runs without a view, so the spinner can be shown once one attaches.
     */
    private var loading: Boolean = false

    @Inject
    lateinit var featurePermission : FeatureFlagsStore

    @Inject
    lateinit var savedData: ActivityPostState

    @Inject
    lateinit var analytics: Analytics

    init {
        // Injection runs during construction, so the `lateinit` stores are set before
        // `onEntriesLoaded` writes to them.
        injector.injectPrinoNoFragment(this)
    }

    override fun clearCache() {
        FeedCache().clearMainFeed()
    }

    override fun loadPage(page: Int) {
        // With no view attached, the loading request is remembered instead of being lost.
        if (view != null) {
            view!!.showLoading()
        } else loading = true
        // The user's chosen filters, or the default filter while none is chosen.
        fetchEntries(page, filter = filterJson ?: FeedFilters.defaultFilter())
    }

    override fun attachView(view: FeedView) {
        super.attachView(view)
        // The spinner is shown before the pending reply is delivered, so the `hideLoading` inside
        // `onEntriesLoaded` clears it.
        if (loading) {
            loading = false
            getView()?.showLoading()
        }
        if (reply != null) {
            onEntriesLoaded(reply!!)
            // Cleared so a later attach does not deliver the same reply again.
            reply = null
        }
    }

    fun fetchEntries(page: Int, filter: String) {
        // A new `FeedApiImpl`, `FeedRepository` and `FeedCache` are built for every fetch.
        val backEnd = FeedApiImpl(
            application, FeedRepository(), FeedCache()
        )
            .getFeedEntries(filter, page)
        disposables.add(backEnd.subscribeWith(
            object : ViewObserver<ActivityReply<FeedEntriesResponse>>(view) {
                override fun onReply(reply: ActivityReply<FeedEntriesResponse>) {
                    if (this@MainFeedPresenter.view != null) {
                        // Entries with `UnknownType` targets are removed before the view receives
                        // the reply.
                        reply.response.entries.removeAll { it.target is UnknownType }
                        handleReply(reply)
                        onEntriesLoaded(reply)
                    } else {
                        // No view attached yet: keep the reply until attachView
                        this@MainFeedPresenter.reply = reply
                    }
                }

                override fun onError(e: Throwable) {
                    // The base `ViewObserver` handling runs first, and then the failure is logged.
                    super.onError(e)
                    Logger.error("Feed doesn't load", e)
                }
            }
        ))
    }

    protected fun onEntriesLoaded(reply: ActivityReply<FeedEntriesResponse>) {
        val loadingView = getView()
        if (loadingView != null) {
            loadingView.hideLoading()
        }

        getView()?.onFeedLoaded(reply)

        // The tutorial is shown at most once, guarded by an app-wide flag, and only when a promo
        // exists.
        if (!App.instance.cachedTutorialFlag && FeedRepository.getPromo() != null) {
            App.instance.cachedTutorialFlag = true
            showTutorialPopover()
        }
        // The stores are overwritten with each loaded reply, so they always reflect the most
        // recent page.
        featurePermission.featureFlags = reply.featureFlags
        savedData.defaultPost = reply.activity.defaultPost
        savedData.activityFlags = reply.activity.flags
        Logger.info(savedData.defaultPost.toString())
    }

    override fun loadCounters(force: Boolean) {
        // `force` is passed on unchanged to `getCounters`.
        disposables.add(FeedRepository.getCounters(force).subscribeWith((
            object : DisposableObserver<ResponseReply<FeedRepository.Counters>>() {
                override fun onNext(countersResponseReply: ResponseReply<FeedRepository.Counters>) {
                    // If no view is attached, the count is dropped.
                    this@MainFeedPresenter.view
                        ?.showBadgeCount(countersResponseReply.response.userCasesWithComments)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            }))
        )
    }

    private fun handleReply(reply: ActivityReply<FeedEntriesResponse>) {
        return
    }
}
