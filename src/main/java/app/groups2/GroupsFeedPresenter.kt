/*
 * Manages a paged list of group entries of one GroupKind for a MyGroupsFeedView. loadPage fetches
 * a page through GroupFeedRepository, and onFeedLoaded filters it and appends it to adapterData,
 * which holds the entries, the current page and the page count; updateView then pushes the list to
 * the view. addEntry and removeEntry also change FeedCache, while updateEntry and a successful
 * disconnect change only the in-memory list. connect and disconnect send connection requests and
 * report the outcome to the view.
 */
package app.groups2

import android.app.Application
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.groups.GroupFeedRepository
import app.network.follows.FollowRepository
import io.reactivex.observers.DisposableObserver
import mvp.ListPresenter
import net.fenratix.android.R
import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.FeedCache
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.ViewObserver
import net.fenratix.android.api.responses.ConnectionResponse
import net.fenratix.android.api.responses.EntriesResponse
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedView
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntriesResponse
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.utils.App
import net.fenratix.android.utils.isNotNull
import app.analytics.Provider2

open class GroupsFeedPresenter(
    val application: Application
) : ListPresenter<GroupFeedData, MyGroupsFeedView>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * onRefresh and loadPage read this on every call, so a subclass must set it in its init,
     * before any view is attached.
     */
    protected var groupsType: GroupsRepository.GroupKind = GroupsRepository.GroupKind.GROUPS

    override fun updateView() {
        if (view != null) {
            val groups = adapterData.entries
            if (groups != null) {
                // toList hands the view a copy, so later appends to adapterData.entries do not
                // change the list the view already holds.
                view?.showGroups(groups.toList())
            }
        }
    }

    override fun onRefresh() {
        // Fresh adapter data drops the old page count before loadNextPage(1) checks it, and the
        // cache for this kind is cleared before the reload.
        setAdapterData(GroupFeedData())
        FeedCache().clearFeedByType(groupsType)
        loadNextPage(1)
    }

    fun addEntry(groupEntry: GroupEntry) {
        // When no page has loaded yet, entries is null and the new entry is neither cached nor
        // shown.
        val entries = adapterData.entries
        if (entries != null) {
            val feedCache = FeedCache()
            feedCache.addEntryToFeed(
                groupEntry,
                GroupsRepository.GroupKind.fromName(groupEntry.getTarget().getType().toString()),
                Math.max(adapterData.page, 1)
            )
            entries.add(groupEntry)
            if (view != null) {
                view?.showGroups(entries)
            }
        }
    }

    fun updateEntry(entry: GroupEntry) {
        val entries = adapterData.entries
        // An equal entry is swapped in at the same index, which depends on GroupEntry equality.
        // Neither the view nor the cache is updated here.
        if (entries != null && entries.contains(entry)) {
            val index = entries.indexOf(entry)
            entries.removeAt(index)
            entries.add(index, entry)
        }
    }

    override fun attachView(view: MyGroupsFeedView) {
        super.attachView(view)
        // Null entries mean this is the first attach, so a load starts; it runs only now because
        // loadNextPage needs a view. An empty list means an earlier load found nothing, so the
        // empty view is shown again.
        if (adapterData?.entries == null) {
            setAdapterData(GroupFeedData())
            loadNextPage(1)
        } else {
            if (adapterData?.entries?.isEmpty() == true) {
                this.view?.showEmptyView()
            }
        }
    }

    protected open fun onConnectionReceived(
        connectionReply: ConnectionResponse,
        groupEntry: GroupEntry
    ) {
        // A SENT reply for a group that is not CLOSED counts as confirmed at once and allows
        // inviting. SENT for a CLOSED group keeps the reply's own status.
        if (connectionReply.getStatus() == ConnectionStatus.SENT &&
            groupEntry.target.accessType != GroupAccessType.CLOSED
        ) {
            groupEntry.setConnectionStatus(ConnectionStatus.CONFIRMED.toString())
            groupEntry.setCanInvite(true)
        } else {
            groupEntry.setConnectionStatus(connectionReply.connectionStatus.toString())
        }
        if (view != null) {
            view?.hideRefreshing()
            view?.onGroupJoinRequested(groupEntry)
            // This message is shown for any status whenever the cached user has no phone number.
            if (!UserRepository.getCachedUser2(application).hasPhoneNumber()) {
                view?.showErrorMessage(
                    App.getAppContext()
                        .getString(R.string.group_your_request_to_join_will_be_sent_once_verified)
                )
            }
        }
    }

    protected fun onFeedLoaded(groupsFeedResponseResponseReply: ResponseReply<GroupEntriesResponse>) {
        view?.hideRefreshing()
        val entriesResponse: EntriesResponse<GroupEntry> = groupsFeedResponseResponseReply.response
        // drop entries whose target has no type
        val cleanedEntries = entriesResponse.entries
            .filter { entry -> isNotNull(entry.target.type) }
            .toMutableList()
        // The cleaned list is written back, so both branches below append only entries whose
        // target has a type.
        entriesResponse.entries = cleanedEntries
        // total is read after filtering, so a page whose entries were all dropped still takes this
        // branch and appends nothing. Pages accumulate: 20 entries on page 1 plus 20 on page 2
        // give 40.
        if (entriesResponse.total > 0) {
            adapterData.page = entriesResponse.page
            adapterData.pages = entriesResponse.pages
            if (adapterData == null) {
                adapterData = GroupFeedData()
                adapterData.entries = cleanedEntries
            } else {
                val entries = adapterData.entries
                if (entries != null) {
                    entries.addAll(entriesResponse.entries)
                } else {
                    adapterData.entries = entriesResponse.entries
                }
            }
            updateView()
        } else {
            // The empty list left here is what attachView later treats as the empty state.
            adapterData.entries = ArrayList<GroupEntry>()
            view?.showEmptyView()
        }
    }

    open fun removeEntry(groupEntry: GroupEntry) {
        // The entry is removed from the list and from the cache for its own type, but the view is
        // not refreshed.
        val entries = adapterData.entries
        if (entries != null && entries.contains(groupEntry)) {
            val index = entries.indexOf(groupEntry)
            entries.removeAt(index)
            FeedCache().removeFromFeed(
                groupEntry,
                GroupsRepository.GroupKind.fromName(groupEntry.getTarget().getType().toString())
            )
        }
    }
    fun disconnect(groupEntry: GroupEntry) {
        // The analytics event is logged before the request, so it is recorded even when the
        // request fails.
        AnalyticsTracker.trackEventWithTargets(
            "Profile",
            "Disconnect",
            groupEntry.id,
            Provider2.ALL
        )

        disposables.add(
            FollowRepository.requestConnection(
                groupEntry.getTarget().getType().toString(),
                groupEntry.id, false
            ).subscribeWith(object : DisposableObserver<ConnectionResponse>() {
                override fun onError(e: Throwable) {
                    // Both observers remove themselves from disposables once they get a reply or
                    // an error.
                    disposables.delete(this)
                    view?.showToast(e.localizedMessage)
                }

                override fun onComplete() {

                }

                override fun onNext(connectionReply: ConnectionResponse) {
                    disposables.delete(this)
                    (adapterData.entries)?.remove(groupEntry)
                    view?.onGroupSelected(groupEntry)
                }
            })
        )
    }
    fun connect(groupEntry: GroupEntry) {
        if (view != null) {
            // The refreshing indicator is hidden by onConnectionReceived on success and by onError
            // on failure.
            view?.showRefreshing()
        }
        disposables.add(GroupsRepository.setConnection(groupEntry, true).subscribeWith(object : DisposableObserver<ConnectionResponse>() {
            override fun onNext(connectionReply: ConnectionResponse) {
                onConnectionReceived(connectionReply, groupEntry)
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
                if (view != null) {
                    view?.hideRefreshing()
                    view?.showToast(e.localizedMessage)
                }
            }
        }))
    }
    fun loadNextPage(page: Int) {
        if (view == null) {
            return
        }
        // With pages at -1 every page loads; otherwise a page past the count is skipped, so with
        // pages 3 a request for page 4 does nothing. Without a view, nothing loads.
        if (adapterData.pages == -1 || page <= adapterData.pages) {
            loadPage(page)
        }
    }

    protected open fun loadPage(page: Int) {
        view?.showRefreshing()
        val groupFeedRepository =
            GroupFeedRepository(GroupsRepository(), FeedCache())
        disposables.add(
            groupFeedRepository.observeEntries(groupsType.toString(), page)
                .retry(3)
                .subscribeWith(
                    object : ViewObserver<ResponseReply<GroupEntriesResponse>>(
                        view
                    ) {
                        override fun onReply(
                            groupEntriesResponseResponseReply: ResponseReply<GroupEntriesResponse>
                        ) {
                            onFeedLoaded(groupEntriesResponseResponseReply)
                        }

                        override fun afterError(throwable: Throwable) {
                            // After the retries are used up, the view stops refreshing and shows
                            // the empty state, even when earlier pages are still listed.
                            view?.hideRefreshing()
                            view?.showEmptyView()
                        }
                    }
                )
        )
    }
}
