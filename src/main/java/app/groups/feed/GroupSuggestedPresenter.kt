/*
 * Presents the suggested-groups feed. Pages come from a cache-backed GroupFeedRepository, and join
 * replies update an entry and take it out of the list. removeEntry records the removed entry, and
 * the next attachView reports it through notifyEntryUpdated, so a removal made while the view was
 * away still reaches it.
 */
package app.groups.feed

import android.app.Application
import app.groups.GroupFeedRepository
import app.groups2.GroupFeedData
import app.groups2.GroupsFeedPresenter
import net.fenratix.android.R
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.FeedCache
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.ViewObserver
import net.fenratix.android.api.responses.ConnectionResponse
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.orgs.GroupsRepository
import net.fenratix.android.orgs.feed.myorgs.MyGroupsFeedView
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntriesResponse
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.utils.App

open class GroupSuggestedPresenter(application: Application) : GroupsFeedPresenter(application) {

    /**
     * Set by removeEntry and cleared by attachView; pendingEntry itself is kept after the replay.
     */
    private var hasPending = false
    private var pendingEntry: GroupEntry? = null

    override fun attachView(view: MyGroupsFeedView) {
        // Super runs first so the view is set before the replay uses it.
        super.attachView(view)
        if (hasPending) {
            hasPending = false
            pendingEntry?.let {
                notifyEntryUpdated(it)
            }
        }
    }

    private fun notifyEntryUpdated(entry: GroupEntry) {
        // Reports the entry as updated, then as deleted, in that order.
        view?.onGroupJoinRequested(entry)
        view?.onGroupDeleted(entry)
    }

    override fun removeEntry(entry: GroupEntry) {
        super.removeEntry(entry)
        hasPending = true
        pendingEntry = entry
    }

    override fun onRefresh() {
        adapterData = GroupFeedData()
        // Fresh adapter data plus a cleared suggested-feed cache for groupsType, before loading
        // page 1, starts the list over.
        FeedCache().clearSuggestedFeed(groupsType)
        loadNextPage(1)
    }

    override fun onConnectionReceived(connectionReply: ConnectionResponse, entry: GroupEntry) {
        view?.hideRefreshing()

        // A SENT reply for a group whose access type is not CLOSED (compared by identity) is
        // stored as CONFIRMED with invites allowed; otherwise the reply's own status is stored.
        if (connectionReply.getStatus() == ConnectionStatus.SENT
            && entry.target.accessType !== GroupAccessType.CLOSED
        ) {
            entry.setConnectionStatus(ConnectionStatus.CONFIRMED.toString())
            entry.canInvite = true
        } else {
            entry.setConnectionStatus(connectionReply.connectionStatus.toString())
        }

        // The count rises by one on every reply, whichever status was stored.
        entry.otherMemberCount = entry.otherMemberCount + 1

        view?.onGroupJoinRequested(entry)

        // A user without a phone number is told the request is sent only after
        // verification.
        val verified = UserRepository.getCachedUser2(application).hasPhoneNumber()

        if (!verified) {
            view?.showErrorMessage(
                App.getAppContext().getString(R.string.group_your_request_to_join_will_be_sent_once_verified)
            )
        }

        (adapterData as GroupFeedData).entries?.remove(entry)
        // The entry has just been dropped from adapterData, cast to GroupFeedData, before the view
        // is told it is gone.
        view?.onGroupDeleted(entry)
    }

    override fun loadPage(page: Int) {
        view?.showRefreshing()

        // A new repository is built on each page load.
        val repository = GroupFeedRepository(GroupsRepository(), FeedCache())

        disposables.add(
            repository.observeCachedEntries(groupsType.toString(), page)
                .subscribeWith(object : ViewObserver<ResponseReply<GroupEntriesResponse>>(view) {
                    // On error the list stops refreshing and shows the empty view.
                    override fun afterError(throwable: Throwable) {
                        this@GroupSuggestedPresenter.view?.hideRefreshing()
                        this@GroupSuggestedPresenter.view?.showEmptyView()
                    }

                    override fun onReply(reply: ResponseReply<GroupEntriesResponse>) {
                        onFeedLoaded(reply)
                    }
                })
        )
    }
}
