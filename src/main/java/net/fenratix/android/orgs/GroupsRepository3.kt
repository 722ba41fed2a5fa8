/*
 * Groups static request helpers for groups, members, feed entries, polls and job titles, each
 * forwarding to the OAuth service returned by helper. The suspend functions are meant for
 * coroutine callers and return the service reply as is. fetchGroup and connectGroup instead return
 * Rx Observables that subscribe on the AsyncTask thread pool and deliver results on the main
 * thread, or null when the service call yields null. connectGroup records an analytics event
 * before it sends its request. The nested classes are the Gson and test models used by these
 * requests.
 */
package net.fenratix.android.orgs

import android.os.AsyncTask

import java.util.Date
import java.util.Locale

import io.reactivex.Observable

import io.reactivex.schedulers.Schedulers

import net.fenratix.android.analytics.api.AnalyticsTracker
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.Typeable
import net.fenratix.android.api.responses.ConnectionResponse
import net.fenratix.android.api.responses.EntriesResponse
import net.fenratix.android.api.responses.GeneralApiResult
import net.fenratix.android.api.responses.GroupsTargetResponse
import net.fenratix.android.api.responses.ResponseReply
import net.fenratix.android.api.responses.ResultPaginatedReply
import net.fenratix.android.cases.models.Poll
import net.fenratix.android.cases.models.PollVote
import net.fenratix.android.feed.models.CommentedFeedEntry
import net.fenratix.android.launch.verification.JobTitle
import net.fenratix.android.network.NetworkMember
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.orgs.models.GroupCaseEntry
import net.fenratix.android.orgs.models.GroupEntryData
import net.fenratix.android.orgs.models.GroupUpdatesResponse
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.ProguardKeep
import net.fenratix.android.utils.ProguardKeepForTesting

import app.analytics.Provider2

import io.reactivex.android.schedulers.AndroidSchedulers

import app.groups.GroupRepository

class GroupsRepository3 : BaseRepository(), GroupRepository {
    /**
     * Re-types a generic entries response so that its entries are read as GroupCaseEntry.
     */
    class GroupCasesResponse @ProguardKeepForTesting constructor(generic: EntriesResponse<*>) :
        EntriesResponse<GroupCaseEntry>(generic)

    @ProguardKeep
    class GroupInviteRequest {
        private lateinit var recipients: List<NetworkMember>
    }

    @ProguardKeep
    class GroupInviteEntry {
        private var userId: String? = null
        private var id: String? = null
        private var createdAt: Date? = null
        private var updatedAt: String? = null
        private var status: String? = null

        companion object
    }

    companion object Requests {
        /**
         * Forwards currentSize to the members call unchanged.
         */
        suspend fun fetchMembers(targetType: String, targetId: String, currentSize: Int): ResultPaginatedReply<BasicUser> =
            helper.getOAuthServiceInstance().getTargetMembersSuspend(targetType, targetId, currentSize)

        suspend fun fetchGroupsTarget(targetType: String, targetId: String, include: String): ResponseReply<GroupsTargetResponse> =
            helper.getOAuthServiceInstance().getTargetWithIncludeSuspend(targetType, targetId, include)

        suspend fun fetchComment(targetType: String, targetId: String): ResponseReply<CommentedFeedEntry> =
            helper.getOAuthServiceInstance().getFeedEntrySuspend(targetType, targetId)

        suspend fun fetchUpdates(targetType: String, targetId: String, page: Int): ResponseReply<GroupUpdatesResponse> =
            helper.getOAuthServiceInstance().getTargetUpdatesSuspend(targetType, targetId, page)

        /**
         * Unlike its neighbours, this returns a GeneralApiResult rather than a typed reply.
         */
        suspend fun fetchResult(targetType: String, targetId: String, pageIndex: Int): GeneralApiResult {
            return helper.getOAuthServiceInstance().getTargetCasesSuspend(targetType, targetId, pageIndex)
        }

        /**
         * The safe calls keep the result null when the service returns no Observable.
         */
        fun fetchGroup(targetType: String, targetId: String) =
            helper.getOAuthServiceInstance().getTargetEntry(targetType, targetId)
                ?.subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                ?.observeOn(AndroidSchedulers.mainThread())

        /**
         * The id parameter is not sent; only target type, query and page reach the search call.
         */
        suspend fun fetchGroups(
            id: Long,
            targetType: String,
            query: String,
            pageIndex: Int
        ): ResultPaginatedReply<Group> {
            return helper.getOAuthServiceInstance().searchGroupsSuspend(targetType, query, pageIndex)
        }

        /**
         * The id parameter is not sent. The search text is lowercased with Locale.ROOT so that
         * device locale rules such as Turkish dotted and dotless i do not change the query, and
         * the page index is sent as a string.
         */
        suspend fun fetchJobTitles(
            id: Long,
            search: String,
            type: String,
            pageIndex: Int
        ): ResultPaginatedReply<JobTitle> {
            return helper.getOAuthServiceInstance().getJobTitlesSuspend(
                search.lowercase(Locale.ROOT),
                type,
                pageIndex.toString()
            )
        }

        suspend fun submitPollVote(id: String, body: PollVote): ResponseReply<Poll> {
            return helper.getOAuthServiceInstance().votePollSuspend(id, body)
        }

        fun connectGroup(
            group: GroupEntryData,
            connect: Boolean
        ): Observable<ConnectionResponse>? {
            val type = group.group.type.toString()
            val id = group.id
            var segment = "Group"
            // Only the institution target type is tracked under "Institution"; every other type is
            // tracked as "Group".
            if (type == Typeable.TargetType.INSTITUTION.toString()) {
                segment = "Institution"
            }
            // Tracking errors are logged and swallowed, so an analytics failure never blocks the
            // connect request.
            try {
                val action = if (connect) "Connect" else "Disconnect"
                AnalyticsTracker.trackEventWithTargets(segment, action, id, Provider2.ALL)
            } catch (e: Exception) {
                Logger.logError("Error sending groups analytics connect/disconnect", e)
            }
            // The connect flag chooses between connect and disconnect in a single call, and the
            // last argument is passed as null.
            return helper.getOAuthServiceInstance()
                .connectWith(type, id, connect, null)
                ?.subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                ?.observeOn(AndroidSchedulers.mainThread())
        }
    }
}
