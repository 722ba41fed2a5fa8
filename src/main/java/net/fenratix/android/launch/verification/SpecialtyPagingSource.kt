package net.fenratix.android.launch.verification

import app.camera.OptionData
import net.fenratix.android.signup.CategoriesRepository
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.App

class SpecialtyPagingSource(
    private val model: SignupViewModel
) : ba.k0_2<Int, OptionData>() {

    private class NameComparator : Comparator<OptionData> {
        override fun compare(a: OptionData, b: OptionData): Int =
            compareValues(a.title, b.title)
    }

    private fun filterSpecialties(list: List<OptionData>, query: String): List<OptionData> =
        list.mapNotNull { option ->
            val filtered = option.children?.let { filterSpecialties(it, query) } ?: emptyList()
            if (option.title.contains(query, true) || filtered.isNotEmpty()) {
                option.copy(children = filtered)
            } else null
        }

    private fun buildSpecialtyItems(specialties: List<Specialty>?): List<OptionData> {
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



    override suspend fun e(
        params: ba.k0_2.a_2<Int>
    ): ba.k0_2.b_2<Int, OptionData> {

        val allSpecialties = buildSpecialtyItems(
            CategoriesRepository
                .loadCategories(App.getContext())
                ?.response
                ?.specialties
        )

        val additional = model.uiState.value.additionalSpecialties
        val main = model.uiState.value.specialty

        val excluded = buildList {
            add(main)
            addAll(additional)
        }

        val filtered =
            allSpecialties
                .filterNot { it in excluded }
                .let { filterSpecialties(it, model.searchQuery) }
                .sortedWith(NameComparator())

        return ba.k0_2.b_2.b_3(
            filtered,
            null,
            null
        )
    }

    override fun c(
        state: ba.l0<Int, OptionData>
    ): Int? =
        state.c()?.let { state.b(it)?.g() }
}
