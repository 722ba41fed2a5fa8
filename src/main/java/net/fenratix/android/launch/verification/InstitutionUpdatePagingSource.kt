/*
 * Feeds Paging with institution options that match the view model's search term, one numbered page
 * per load, starting at 1. Results become OptionData items, and any that equal the profile's
 * primary or additional institutions are dropped. Any exception during a load becomes
 * LoadResult.Error.
 */
package net.fenratix.android.launch.verification

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.camera.OptionData
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.orgs.GroupsRepository3

class InstitutionUpdatePagingSource(private val model: SignupViewModel) :
    PagingSource<Int, OptionData>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OptionData> {
        return try {
            val currentPage = params.key ?: 1
            val reply =
                GroupsRepository3.Requests.fetchGroups(
                    500L, "institutions", model.getSearchTerm(), currentPage)
            // profileData must hold a TempSignupUser; anything else, including null, makes the
            // cast throw and the load return an error.
            val primaryInstitution = (model.profileData.value as TempSignupUser).institution
            val additionalInstitutions =
                (model.profileData.value as TempSignupUser).additionalInstitutions
            val blockedGroupList = mutableListOf<OptionData>()
            blockedGroupList.add(primaryInstitution)
            blockedGroupList.addAll(additionalInstitutions)
            // The subtitle is street and city joined by a space; a missing part becomes empty, so
            // with neither part it is a single space.
            val institutionList =
                reply.results.map { ins ->
                    OptionData(
                        ins.getSizedImageUrl(ImageUrlSizer.ORIGINAL),
                        ins.name.orEmpty(),
                        ins.address?.street.orEmpty() + " " + ins.address?.city.orEmpty(),
                        ins.id,
                        0,
                        null)
                }

            // Institutions the user has already picked are left out.
            val validInstitutionList = mutableListOf<OptionData>()

            for (item in institutionList) {
                // Relies on OptionData equality, so an institution is dropped only when it equals
                // the option built above.
                if (!blockedGroupList.contains(item)) {
                    validInstitutionList.add(item)
                }
            }

            LoadResult.Page(
                data = validInstitutionList,
                prevKey = if (currentPage > 1) currentPage - 1 else null,
                nextKey = if (reply.results.isNotEmpty()) currentPage + 1 else null)
        } catch (ex: Exception) {
            LoadResult.Error(ex)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, OptionData>): Int? {
        // Returns null while there is no anchor position yet.
        return state.anchorPosition?.let {
            val page: LoadResult.Page<Int, OptionData>? = state.closestPageToPosition(it)
            page?.nextKey
        }
    }
}
