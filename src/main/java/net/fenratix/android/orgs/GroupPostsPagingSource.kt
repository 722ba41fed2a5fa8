/*
 * Loads numbered pages of a group's feed for Paging 3. load fetches page N through
 * GroupsRepository3.Requests.fetchResult, copies each entry's target with author details from the
 * response's users map, and returns a Page keyed by N-1 and N+1. Any failure becomes
 * LoadResult.Error, apart from cancellation, which is rethrown so the coroutine can stop.
 * getRefreshKey maps a scroll position back to one of those page numbers.
 */
package net.fenratix.android.orgs

import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.io.IOException
import java.util.concurrent.CancellationException
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.responses.ApiError
import net.fenratix.android.api.responses.ApiSuccess
import net.fenratix.android.api.responses.apiCall
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.learning.LearningModuleAuthor

class GroupPostsPagingSource(
    val type: String,
    val id: String
) : PagingSource<Int, ApiTargetType>() {

    override fun getRefreshKey(state: PagingState<Int, ApiTargetType>): Int? {
        // On refresh, paging restarts from the key of the page closest to the anchor; with no
        // anchor position yet, null lets Paging fall back to the initial key.
        return state.anchorPosition?.let { anchor ->
            val anchorPage = state.closestPageToPosition(anchor)
            // Worked example: an anchor page with prevKey 2 gives refresh key 3, and the first
            // page (prevKey null, nextKey 2) gives 1.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ApiTargetType> {
        return try {
            // A null key means the initial load, so paging starts at page 1.
            val page = params.key ?: 1
            val apiResult = apiCall {
                GroupsRepository3.Requests.fetchResult(type, id, page)
            }

            when (apiResult) {
                is ApiError -> when (apiResult.throwable) {
                    is IOException ->
                        LoadResult.Error(apiResult.throwable)

                    else -> {
                        // The coroutine CancellationException is this same JVM type, so
                        // cancellation propagates instead of turning into an error page.
                        if (apiResult.throwable is CancellationException) throw apiResult.throwable
                        LoadResult.Error(apiResult.throwable)
                    }
                }

                is ApiSuccess -> {
                    val result = apiResult.value
                    // entries drives the page keys, while users is a lookup table keyed by creator
                    // id, shared by every entry on the page.
                    val items = result.response.entries
                    val users = result.response.users
                    val list = mutableListOf<ApiTargetType>()

                    items.forEach {
                        when (val target = it.target) {
                            is ApiTargetType.Group -> {
                                // When the creator is not in users, avatarUrl becomes null and
                                // author and authorJobTitle become empty strings, so a missing
                                // user never fails the page.
                                val user = users[target.createdBy]

                                list.add(
                                    target.copy(
                                        avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                        author = user?.getDisplayName() ?: "",
                                        authorJobTitle = user?.jobTitle ?: ""
                                    )
                                )
                            }

                            is ApiTargetType.PostItem -> {
                                // Only this branch and the two ad branches resize the target's
                                // image to FEED_IMAGE; the other types keep their image URL
                                // unchanged.
                                val profileImageUrl =
                                    ImageUrlSizer.applySizeToUrl(target.imageUrl, ImageUrlSizer.FEED_IMAGE)
                                val user = users[target.createdBy]

                                // Engagement data such as counts, followers, reason and card is
                                // taken from the wrapping entry (it), not from the target, so the
                                // copy merges both objects.
                                list.add(
                                    target.copy(
                                        avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                        imageUrl = profileImageUrl,
                                        author = user?.getDisplayName() ?: "",
                                        authorJobTitle = user?.jobTitle ?: "",
                                        commentCount = it.commentCount,
                                        viewsCount = it.viewCount,
                                        followerCount = it.followerCount,
                                        followers = it.users,
                                        followsTarget = it.followsTarget,
                                        reason = it.reason,
                                        reasonHtml = it.reasonHtml,
                                        card = it.card
                                    )
                                )
                            }

                            is ApiTargetType.AdImage -> {
                                val user = users[target.createdBy]

                                list.add(
                                    target.copy(
                                        avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                        author = user?.getDisplayName() ?: "",
                                        authorJobTitle = user?.jobTitle ?: "",
                                    )
                                )
                            }

                            is ApiTargetType.AdCard -> {
                                // If the resize returns null, the !! throws, and the outer catch
                                // turns the whole page into LoadResult.Error.
                                val profileImageUrl =
                                    ImageUrlSizer.applySizeToUrl(target.imageUrl, ImageUrlSizer.FEED_IMAGE)!!
                                val user = users[target.createdBy]

                                list.add(
                                    target.copy(
                                        reasonHtml = it.reasonHtml,
                                        imageUrl = profileImageUrl,
                                        avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                        author = user?.getDisplayName() ?: "",
                                        authorJobTitle = user?.jobTitle ?: ""
                                    )
                                )
                            }

                            is ApiTargetType.AdCase -> {
                                val profileImageUrl =
                                    ImageUrlSizer.applySizeToUrl(target.imageUrl, ImageUrlSizer.FEED_IMAGE)!!
                                val user = users[target.createdBy]

                                list.add(
                                    target.copy(
                                        reasonHtml = it.reasonHtml,
                                        imageUrl = profileImageUrl,
                                        avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                        author = user?.getDisplayName() ?: "",
                                        authorJobTitle = user?.jobTitle ?: ""
                                    )
                                )
                            }

                            is ApiTargetType.LearningModule -> {
                                val user = users[target.createdBy]

                                // Learning items hold the author as a LearningModuleAuthor built
                                // with id 0 and the display name, or null when the creator is
                                // unknown.
                                list.add(
                                    target.copy(
                                        avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                        author = user?.getDisplayName()?.let { name -> LearningModuleAuthor(0, name) },
                                        authorJobTitle = user?.jobTitle ?: ""
                                    )
                                )
                            }

                            is ApiTargetType.LearningSeries -> {
                                val user = users[target.createdBy]

                                list.add(
                                    target.copy(
                                        avatarUrl = user?.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB),
                                        author = user?.getDisplayName()?.let { name -> LearningModuleAuthor(0, name) },
                                        authorJobTitle = user?.jobTitle ?: ""
                                    )
                                )
                            }

                            else -> {}
                        }
                    }
                    // nextKey depends on the raw entries rather than on list, so a page whose
                    // entries were all skipped is still empty and still offers the next page.
                    // Paging ends only when the server returns no entries. Page 1 has no prevKey.
                    LoadResult.Page(
                        data = list,
                        prevKey = if (page > 1) page - 1 else null,
                        nextKey = if (items.isNotEmpty()) page + 1 else null
                    )
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // This catches exceptions thrown during mapping as well as during the call, for
            // example the !! above.
            LoadResult.Error(e)
        }
    }
}
