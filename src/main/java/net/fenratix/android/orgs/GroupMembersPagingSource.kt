package net.fenratix.android.orgs

import androidx.paging.PagingSource
import androidx.paging.PagingState

import compose.MemberItemData

import java.io.IOException
import java.util.concurrent.CancellationException

import net.fenratix.android.R
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.responses.ApiResult
import net.fenratix.android.api.responses.zipApiCalls
import net.fenratix.android.utils.App

import app.groups.details.GroupDetailsViewModel

class GroupMembersPagingSource(
    val type: String,
    val id: String,
    private val model: GroupDetailsViewModel,
) : PagingSource<Int, MemberItemData>() {

    override fun getRefreshKey(state: PagingState<Int, MemberItemData>): Int? {
        // Refreshing resumes from the page after the one closest to the anchor, not from the
        // anchor page itself.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.nextKey
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MemberItemData> {
        try {
            // Pages are 1-based; an initial load with no key starts at page 1.
            val pageNumber = params.key ?: 1
            // Founders are fetched again with every page so the description and group source stay
            // current.
            val result = zipApiCalls(
                call1 = {
                    GroupsRepository3.REQUESTS.fetchMembers(
                        groupType = type, targetId = id, page = pageNumber
                    )
                },
                call2 = {
                    GroupsRepository3.REQUESTS.fetchGroupsTarget(
                        groupType = type, targetId = id,
                        targets = "founders"
                    )
                },
            )

            when (result) {
                is ApiResult.Success -> {
                    val data = result.value

                    val groupMembers = data.first
                    val groupsTargetDescResponse = data.second

                    // Fails with an exception if the members call returns null results; the catch
                    // below turns that into an Error page.
                    val members = groupMembers.results!!.filterNotNull()
                    val description = groupsTargetDescResponse.response?.target?.description
                    groupsTargetDescResponse.response?.let {
                        model.setGroupSource(it)
                    }
                    // Placeholder users with ids "-1" and "-2" carry the description and member count rows
                    val descriptionText = BasicUser().apply {
                        this.setName(description)
                        id = "-1"
                    }
                    val memberCountText = BasicUser().apply {
                        this.setName(
                            App.getInstance().resources.getQuantityString(
                                R.plurals.plurals_group_details_members_subtitle,
                                groupMembers.total, groupMembers.total
                            )
                        )
                        id = "-2"
                    }

                    val list = members.toMutableList()
                    // Only the first non-empty page gets the header rows, so later pages never
                    // repeat them.
                    if (members.isNotEmpty() && pageNumber == 1) {
                        list.add(memberCountText)
                        list.add(descriptionText)
                    }

                    return LoadResult.Page(
                        data = list.reversed().distinct().map {
                            MemberItemData(
                                id = it.id!!,
                                displayName = it.displayName,
                                jobTitle = it.jobTitle,
                                connectionStatus = it.connectionStatus,
                                avatarUrl = it.avatarUrl,
                            )
                        },
                        prevKey = if (pageNumber > 1) pageNumber - 1 else null,
                        nextKey = if (members.isNotEmpty()) pageNumber + 1 else null,
                    )
                }

                is ApiResult.Failure -> {
                    if (result.value is IOException) {
                        return LoadResult.Error(result.value)
                    } else if (result.value is CancellationException) {
                        // Rethrown so paging can cancel the load; turning it into an Error page
                        // would hide the cancellation.
                        throw result.value
                    }
                    return LoadResult.Error(result.value)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }
}
