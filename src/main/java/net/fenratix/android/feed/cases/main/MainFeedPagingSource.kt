/*
 * Loads the main feed one numbered page at a time for the Paging library. `load` asks `fetchPage`
 * for a page using the `filter`, then fills each entry's target with data about its creator, taken
 * from the response's `users` map. Each mapped page becomes a `LoadResult.Page` with keys for the
 * pages on either side. Failures become `LoadResult.Error`, and cancellation is thrown on.
 * `getRefreshKey` picks which page to load again from the user's scroll position.
 */
package net.fenratix.android.feed.cases.main

import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.io.IOException
import java.util.concurrent.CancellationException
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.responses.ApiFailure
import net.fenratix.android.api.responses.ApiSuccess
import net.fenratix.android.api.responses.GeneralApiResult
import net.fenratix.android.api.responses.apiCall
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.feed.models.ApiTargetType.AdCard
import net.fenratix.android.feed.models.ApiTargetType.AdCase
import net.fenratix.android.feed.models.ApiTargetType.AdImage
import net.fenratix.android.feed.models.ApiTargetType.Group
import net.fenratix.android.feed.models.ApiTargetType.LearningModule
import net.fenratix.android.feed.models.ApiTargetType.LearningSeries
import net.fenratix.android.feed.models.ApiTargetType.PostItem
import net.fenratix.android.learning.LearningModuleAuthor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * `filter` is non-null, so calls from `load` always take the request-body branch of `fetchPage`.
 */
class MainFeedPagingSource(val filter: String) : PagingSource<Int, ApiTargetType>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ApiTargetType> {
        return try {
            // Pages are numbered from 1, and the first load has no key.
            val page = params.key ?: 1

            // `apiCall` wraps the request into one of two results: `ApiSuccess` with the parsed
            // feed, or `ApiFailure` with the exception.
            when (val result = apiCall { fetchPage(filter,page) }) {
                is ApiSuccess -> {
                    val feed  = result.value
                    val entries = feed.response.entries
                    val users = feed.response.users

                    // The mapping is one to one with `entries`, so the page size matches the
                    // server's entry count. The creator is found by the target's `createdBy`. When
                    // that user is missing from the map, the avatar is null and the author and job
                    // title are empty strings.
                    val mappedItems = entries.map { entry ->
                        val user = users[entry.target!!.createdBy]
                        // Each target type needs its own `copy` because the subtypes are distinct
                        // classes. `PostItem` also takes the comment, view and follower counts,
                        // the followers and the reason from the entry itself.
                        when (val target = entry.target!!) {
                            is AdCard -> target.copy(
                                avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                author = user?.getDisplayName() ?: "",
                                authorJobTitle = user?.jobTitle ?: ""
                            )

                            is AdCase -> target.copy(
                                avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                author = user?.getDisplayName() ?: "",
                                authorJobTitle = user?.jobTitle ?: ""
                            )

                            is AdImage -> target.copy(
                                avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                author = user?.getDisplayName() ?: "",
                                authorJobTitle = user?.jobTitle ?: ""
                            )

                            is Group -> target.copy(
                                avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                author = user?.getDisplayName() ?: "",
                                authorJobTitle = user?.jobTitle ?: ""
                            )

                            is LearningModule -> target.copy(
                                avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                author = user?.getDisplayName()?.let {
                                    // Learning types hold the author as a `LearningModuleAuthor`
                                    // with id 0 and the display name. The author is null, not
                                    // empty, when no user is found.
                                    LearningModuleAuthor(0, name = it) },
                                authorJobTitle = user?.jobTitle ?: ""
                            )

                            is LearningSeries -> target.copy(
                                avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                author = user?.getDisplayName()?.let {
                                    // Same author handling as for `LearningModule`.
                                    LearningModuleAuthor(0, name = it) },
                                authorJobTitle = user?.jobTitle ?: ""
                            )

                            is PostItem -> target.copy(
                                avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                author = user?.getDisplayName() ?: "",
                                authorJobTitle = user?.jobTitle ?: "",
                                commentCount = entry.commentCount,
                                viewsCount = entry.viewCount,
                                followerCount = entry.followerCount,
                                followers = entry.users,
                                reason = entry.reason
                            )
                        }
                    }

                    // Worked example: page 1 has no previous key, and page 3 has prevKey 2 and
                    // nextKey 4. A page with no entries sets nextKey to null, which ends
                    // appending.
                    LoadResult.Page(
                        data = mappedItems,
                        prevKey = if (page > 1) page - 1 else null,
                        nextKey = if (entries.isNotEmpty()) page + 1 else null
                    )
                }
                is ApiFailure -> {
                    // I/O errors and other errors both become `LoadResult.Error`, which the Paging
                    // UI can offer to retry. Cancellation is thrown on so the coroutine stops
                    // instead of reporting an error.
                    when(result.exception) {
                        is IOException -> LoadResult.Error(result.exception)
                        is CancellationException -> throw result.exception
                        else -> LoadResult.Error(result.exception)
                    }
                }
            }
        } catch (e: CancellationException) {
            // This must come before the `Exception` catch, because `CancellationException` is
            // itself an `Exception` and would otherwise be turned into an error result.
            throw e
        }catch (e: Exception) {
            // Any other exception, including one thrown while mapping entries, becomes an error
            // page instead of crashing the load.
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, ApiTargetType>): Int? {
        // Refresh resumes from the page nearest the anchor. For example, an anchor
        // inside page 3 refreshes with key 3.
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // For the first page, prevKey is null, so nextKey 2 minus 1 gives 1. If neither key
            // exists, the result is null, and `load` then starts again from page 1.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }


    suspend fun fetchPage(filter: String?, page: Int): GeneralApiResult {
        // A null filter asks for the feed without a body. Otherwise the filter string is sent as
        // the JSON request body.
        return if (filter == null) {
            BaseRepository.oAuthServiceInstance.getFeedContentSuspend(page)
        } else {
            // The filter string is sent unchanged with the media type `application/json`.
            BaseRepository.oAuthServiceInstance
                .getFilteredFeedContentSuspend(RequestBody.create("application/json".toMediaTypeOrNull(), filter), page)
        }
    }
}
