/*
 * Serves group and institution feeds from a FeedCache first and refreshes them through the wrapped
 * GroupRepository. Each observe method reads a cache slot. It starts a separate refresh when the
 * cached reply has no load time or is not newer than one hour ago, and falls back to the wrapped
 * repository if the cache emits nothing. Both fallback helpers take the first reply from the
 * wrapped repository and save it to the slot chosen by the type string, so later reads find it.
 */
package app.groups

import io.reactivex.Observable
import io.reactivex.Single
import net.fenratix.android.api.CacheTimes
import net.fenratix.android.api.FeedCache
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.orgs.GroupsRepository.GroupKind
import net.fenratix.android.orgs.models.GroupEntriesResponse

internal class GroupFeedRepository constructor(private val groupRepository: GroupRepository,
                                               private val feedCache: FeedCache) : GroupRepository {
    override fun observeEntries(type: String, page: Int): Observable<ResponseReply<GroupEntriesResponse>> {
        val cachedFeed = feedCache
                .getGroupFeed(type, page)
        cachedFeed
                .subscribe { reply: ResponseReply<GroupEntriesResponse> ->
                    val response = reply.response
                    val loadedAt = response.loadedAt
                    // Builds the network fallback when the cached feed is stale or undated
                    if (loadedAt == null || !loadedAt.after(CacheTimes.getOneHourAgo())) {
                        // Subscribes to the fallback so the cached feed is refreshed from the
                        // network.
                        networkFallbackGroups(type, page)?.subscribe({ }, { })
                    }
                }
        // switchIfEmpty subscribes to the network Single only when the cached source completes
        // with no item, so a stale but present entry is still returned here while the refresh
        // above runs on its own subscription.
        return cachedFeed
                .switchIfEmpty(networkFallbackGroups(type, page))
                .toObservable()
    }

    private fun networkFallbackGroups(type: String, page: Int): Single<ResponseReply<GroupEntriesResponse>>? {
        return groupRepository
                .observeEntries(type, page)
                ?.firstOrError()
                ?.doOnSuccess { reply: ResponseReply<GroupEntriesResponse> ->
                    if (type == GroupKind.GROUPS.toString()) {
                        // Any type string other than the GROUPS one, not only INSTITUTIONS, is
                        // saved to the institution slot.
                        feedCache.saveGroupFeed(reply)
                    } else {
                        feedCache.saveInstitutionFeed(reply)
                    }
                }
    }

    /**
     * Same cache-then-network flow as observeEntries, but over the suggested-feed slots and the
     * wrapped repository's observeCachedEntries.
     */
    override fun observeCachedEntries(type: String, page: Int): Observable<ResponseReply<GroupEntriesResponse>> {
        val cachedFeed = feedCache
                .getSuggestedFeed(type, page)
        cachedFeed
                .subscribe { reply: ResponseReply<GroupEntriesResponse> ->
                    val response = reply.response
                    val loadedAt = response.loadedAt
                    // Builds the network fallback when the cached feed is stale or undated
                    if (loadedAt == null || !loadedAt.after(CacheTimes.getOneHourAgo())) {
                        networkFallbackInstitutions(type, page)?.subscribe({ }, { })
                    }
                }
        return cachedFeed
                .switchIfEmpty(networkFallbackInstitutions(type, page))
                .toObservable()
    }

    private fun networkFallbackInstitutions(type: String, page: Int): Single<ResponseReply<GroupEntriesResponse>>? {
        return groupRepository
                .observeCachedEntries(type, page)
                ?.firstOrError()
                ?.doOnSuccess { reply: ResponseReply<GroupEntriesResponse> ->
                    if (type == GroupKind.GROUPS.toString()) {
                        feedCache.saveSuggestedGroupFeed(reply)
                    } else {
                        feedCache.saveSuggestedInstitutionFeed(reply)
                    }
                }
    }

    fun prefetchAll() {
        // Clears the group feeds through a new FeedCache instance rather than the injected one,
        // before the feeds are fetched again.
        FeedCache().clearGroupFeeds()
        // concatWith subscribes to each stream only after the previous one completes, so the four
        // page-one loads run one at a time; mapping each error to an empty ResponseReply keeps one
        // failure from stopping the rest.
        observeEntries(GroupKind.GROUPS.toString(), 1)
                .onErrorResumeNext(Observable.just(ResponseReply()))
                .concatWith(observeCachedEntries(GroupKind.GROUPS.toString(), 1)
                        .onErrorResumeNext(Observable.just(ResponseReply())))
                .concatWith(observeEntries(GroupKind.INSTITUTIONS.toString(), 1)
                        .onErrorResumeNext(Observable.just(ResponseReply())))
                .concatWith(observeCachedEntries(GroupKind.INSTITUTIONS.toString(), 1)
                        .onErrorResumeNext(Observable.just(ResponseReply())))
                .subscribe()
    }
}
