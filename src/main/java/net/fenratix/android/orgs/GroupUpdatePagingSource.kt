/*
 * Loads numbered pages of a group's updates for Paging 3. load fetches page N with
 * GroupsRepository3.Requests.fetchUpdates and pairs each entry with its actor from the users map
 * to build a GroupUpdateItem. It then sorts that page by createdAt and returns it keyed by N-1 and
 * N+1. Cancellation is rethrown and every other failure becomes LoadResult.Error.
 */
package net.fenratix.android.orgs

import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import net.fenratix.android.api.responses.ApiError
import net.fenratix.android.api.responses.ApiSuccess
import net.fenratix.android.api.responses.apiCall
import net.fenratix.android.feed.models.UpdateItem
import net.fenratix.android.orgs.models.GroupUpdateItem

class GroupUpdatePagingSource(
    val type: String,
    val id: String
) : PagingSource<Int, UpdateItem>() {

    private class UpdateItemComparator : Comparator<UpdateItem> {
        /**
         * This orders items by createdAt, oldest first. compareValues places a null createdAt
         * before any non-null value.
         */
        override fun compare(o1: UpdateItem, o2: UpdateItem): Int = compareValues(o1.createdAt, o2.createdAt)
    }

    override fun getRefreshKey(state: PagingState<Int, UpdateItem>): Int? {
        // Refresh restarts from the key of the page closest to the anchor.
        return state.anchorPosition?.let { anchor ->
            val anchorPage = state.closestPageToPosition(anchor)
            // Page 1 has prevKey null and nextKey 2, so it resolves to key 1.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, UpdateItem> {
        return try {
            val page = params.key ?: 1
            val apiResult = apiCall { GroupsRepository3.Requests.fetchUpdates(type, id, page) }
            when (apiResult) {
                is ApiError -> when (apiResult.throwable) {
                    is IOException ->
                        LoadResult.Error(apiResult.throwable)

                    else -> {
                        // Rethrowing cancellation lets the coroutine stop instead of producing an
                        // error page.
                        if (apiResult.throwable is CancellationException) throw apiResult.throwable
                        LoadResult.Error(apiResult.throwable)
                    }
                }

                is ApiSuccess -> {
                    val result = apiResult.value
                    val upd = result.response
                    // A null response makes entries null, which gives an empty page with nextKey
                    // null.
                    val entries = upd?.entries
                    val usersMap = upd?.users
                    val list = mutableListOf<UpdateItem>()
                    entries?.forEach { update ->
                        usersMap?.get(update.actor)?.let {
                            list.add(GroupUpdateItem(update, it))
                        }
                    }
                    // Sorting happens within each page only, so items are not reordered across
                    // page boundaries.
                    val sortedList = list.sortedWith(UpdateItemComparator()).toMutableList()
                    // The continuation is resumed at once inside the block, so this returns the
                    // Page without actually suspending.
                    suspendCoroutine<LoadResult<Int, UpdateItem>> { continuation ->
                        continuation.resume(
                            LoadResult.Page(
                                data = sortedList,
                                prevKey = if (page > 1) page - 1 else null,
                                nextKey = if (!entries.isNullOrEmpty()) page + 1 else null
                            )
                        )
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
