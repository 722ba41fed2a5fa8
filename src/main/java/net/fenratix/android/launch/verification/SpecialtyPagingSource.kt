/*
 * Supplies the specialty choices for a paged picker as a single page. load reads the categories
 * through CategoriesRepository, flattens their second and third levels into OptionData with titles
 * from NameFormatter, drops whatever the profile already holds as main or additional specialty,
 * keeps what matches the model's search term and sorts by title. With no previous or next key, the
 * list is read once per source.
 */
package net.fenratix.android.launch.verification

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.camera.OptionData
import net.fenratix.android.signup.CategoriesRepository
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.App

class SpecialtyPagingSource(
    private val model: SignupViewModel
) : PagingSource<Int, OptionData>() {

    private class NameComparator : Comparator<OptionData> {
        override fun compare(a: OptionData, b: OptionData): Int =
            compareValues(a.title, b.title)
    }

    /**
     * Recurses into children first; an option stays if its title contains the query ignoring case
     * or any child stays, and it is copied with only the surviving children.
     */
    private fun filterSpecialties(list: List<OptionData>, query: String): List<OptionData> =
        list.mapNotNull { option ->
            val filtered = option.children?.let { filterSpecialties(it, query) } ?: emptyList()
            if (option.title.contains(query, true) || filtered.isNotEmpty()) {
                option.copy(children = filtered)
            } else null
        }

    /**
     * A null id is formatted from "null", which has no dot, so its title comes out empty.
     */
    private fun buildSpecialtyItems(specialties: List<Specialty>?): List<OptionData> {
        // The set keeps a single copy of identical entries listed under several groups.
        val result = mutableSetOf<OptionData>()

        // Top-level entries are only groups; their children and grandchildren become options.
        specialties?.forEach { group ->
            group.children.forEach { s ->
                result += OptionData(
                    title = NameFormatter.formatName(s.id ?: "null"),
                    id = s.id,
                    children = emptyList()
                )

                s.children.forEach { c ->

                    result += OptionData(
                        title = NameFormatter.formatName(c.id ?: "null"),
                        id = c.id,
                        children = emptyList()
                    )
                }
            }
        }

        return result.toList()
    }



    override suspend fun load(
        params: LoadParams<Int>
    ): LoadResult<Int, OptionData> {

        val allSpecialties = buildSpecialtyItems(
            CategoriesRepository
                .loadCategories(App.getContext())
                ?.response
                ?.specialties
        )

        val additional = model.profileData.value.additionalSpecialties
        val main = model.profileData.value.specialty

        // Membership uses equality, so only options equal in every field are removed.
        val excluded = buildList {
            add(main)
            addAll(additional)
        }

        val filtered =
            allSpecialties
                .filterNot { it in excluded }
                .let { filterSpecialties(it, model.getSearchTerm()) }
                .sortedWith(NameComparator())

        return LoadResult.Page(
            filtered,
            null,
            null
        )
    }

    override fun getRefreshKey(
        state: PagingState<Int, OptionData>
    ): Int? =
        state.anchorPosition?.let { state.closestPageToPosition(it)?.nextKey }
}
