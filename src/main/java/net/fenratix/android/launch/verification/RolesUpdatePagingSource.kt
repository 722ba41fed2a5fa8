/*
 * Loads job titles page by page as OptionData rows for a paged list, using the profession from the
 * view model's signup profile and the view model's current search term. Each load requests one
 * page, numbered from 1, from GroupsRepository3; an exception from the request is returned as
 * LoadResult.Error.
 */
package net.fenratix.android.launch.verification

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import app.camera.OptionData
import net.fenratix.android.orgs.GroupsRepository3

class RolesUpdatePagingSource(private val model: SignupViewModel) :
    PagingSource<Int, OptionData>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OptionData> {
        val currentPage = params.key ?: 1
        val profession = (model.profileData.value as TempSignupUser).profession
        return try {
            val response = GroupsRepository3.Requests.fetchJobTitles(
                id = 500,
                type = if (profession.startsWith("professional")) "professional" else profession,
                search = model.getSearchTerm(),
                pageIndex = currentPage
            )
            // Null items or fields become empty strings, and a null response gives an empty page.
            val data = response?.results?.map { OptionData(title = it?.name ?: "", subTitle = it?.seniority ?: "") } ?: emptyList()
            // An empty or missing result list ends forward paging.
            val nextKey = if (response?.results.isNullOrEmpty()) {
                null
            } else {
                currentPage + 1
            }
            // Page 1 has no previous key, so paging never goes below 1.
            val prevKey = if (currentPage > 1) currentPage - 1 else null
            LoadResult.Page(
                data = data,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    /**
     * Returns null when no anchor position is known, so load then falls back to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, OptionData>): kotlin.Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.nextKey
        }
    }
}
