/*
 * Loads group members for a paged list, one page number at a time, starting from 1. Each load
 * pairs a members request with a request for the group target's details including founders. On the
 * first page that has members, it puts two extra rows ahead of the members: the target description
 * and the member count. Every successful load also passes the target details to the view model.
 * Cancellation is rethrown, and every other failure becomes an error result.
 */
package net.fenratix.android.orgs

import androidx.paging.PagingSource
import androidx.paging.PagingState

import compose.MemberItemData

import java.io.IOException
import java.util.concurrent.CancellationException

import net.fenratix.android.R
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.responses.Error
import net.fenratix.android.api.responses.Success
import net.fenratix.android.api.responses.zipApiCalls
import net.fenratix.android.utils.App

import app.groups.details.GroupDetailsViewModel

class GroupMembersPagingSource(
    val type: String,
    val id: String,
    private val model: GroupDetailsViewModel,
) : PagingSource<Int, MemberItemData>() {

    /**
     * Refresh restarts at the page after the one closest to the anchor. With no anchor or nearby
     * page it returns null, so load falls back to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, MemberItemData>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.nextKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MemberItemData> {
        try {
            val pageNumber = params.key ?: 1
            // The result is either a Success holding a pair (members first, target details second)
            // or an Error carrying an exception.
            val result = zipApiCalls(
                first = {
                    GroupsRepository3.Requests.fetchMembers(
                        targetType = type, targetId = id, currentSize = pageNumber
                    )
                },
                second = {
                    GroupsRepository3.Requests.fetchGroupsTarget(
                        targetType = type, targetId = id,
                        include = "founders"
                    )
                },
            )

            when (result) {
                is Success -> {
                    val data = result.value

                    val groupMembers = data.first
                    val groupsTargetDescResponse = data.second

                    // A null results list throws here, and the generic catch below turns that into
                    // LoadResult.Error.
                    val members = groupMembers.results!!.filterNotNull()
                    val description = groupsTargetDescResponse.response?.target?.description
                    // This runs on every successful page, not only page 1.
                    groupsTargetDescResponse.response?.let {
                        model.setGroupSource(it)
                    }
                    // Placeholder users with ids "-1" and "-2" carry the description and member count rows
                    val descriptionText = BasicUser().apply {
                        this.name = description
                        id = "-1"
                    }
                    val memberCountText = BasicUser().apply {
                        this.name = (
                            App.getInstance().resources.getQuantityString(
                                R.plurals.plurals_group_details_members_subtitle,
                                groupMembers.total, groupMembers.total
                            )
                        )
                        id = "-2"
                    }

                    val list = members.toMutableList()
                    // An empty first page gets no header rows and a null nextKey, so the list
                    // stays empty.
                    if (members.isNotEmpty() && pageNumber == 1) {
                        list.add(0, memberCountText)
                        // Inserting the count and then the description at index 0 gives the order
                        // description, count, members.
                        list.add(0, descriptionText)
                    }

                    return LoadResult.Page(
                        data = list.distinct().map {
                            MemberItemData(
                                id = it.id!!,
                                name = it.getDisplayName(),
                                jobTitle = it.jobTitle ?: "",
                                connectionStatus = it.connectionStatusString ?: "",
                                avatarUrl = it.avatarUrl,
                            )
                        },
                        prevKey = if (pageNumber > 1) pageNumber - 1 else null,
                        nextKey = if (members.isNotEmpty()) pageNumber + 1 else null,
                    )
                }

                is Error -> {
                    // IOException and other non-cancellation errors both become LoadResult.Error.
                    // Only CancellationException is rethrown, so coroutine cancellation still
                    // propagates.
                    if (result.exception is IOException) {
                        return LoadResult.Error(result.exception)
                    } else if (result.exception is CancellationException) {
                        throw result.exception
                    }
                    return LoadResult.Error(result.exception)
                }
            }
        } catch (e: CancellationException) {
            // Without this rethrow, the Exception catch below would swallow cancellation and
            // report it as a load error.
            throw e
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }
}
