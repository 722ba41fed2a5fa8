/*
 * Turns a feed filter selection into a short toolbar label: one chosen specialty or sub-specialty
 * name, followed by "+N" for the rest. buildLabel sorts the selected subjects by tier, counts
 * selected sub-specialties per parent specialty, and then picks one of the private helpers
 * according to how many parents and specialties are involved. The ordering helpers put the user's
 * own specialty ids first. The label starts as the caller's default and is overwritten by the
 * first chosen name.
 */
package net.fenratix.android.feed.cases.main

import android.content.Context

import java.util.Locale

import net.fenratix.android.signup.CategoryRepository
import net.fenratix.android.specialties.Specialty

/**
 * `label` is replaced by buildLabel, so a second call on the same instance falls back to the
 * previous result instead of the original default.
 */
internal class SpecialtyLabelBuilder(private var label: String) {

    /**
     * Only the first map entry is examined, which is exact for the single-entry maps buildLabel
     * passes here. For example, if the parent has 4 children and the count is 4, the result is
     * true; with 3, it is false. It is false for an empty map or a parent found under no top-level
     * specialty.
     */
    private fun hasMatchingCount(
        fullListOfSpecialties: List<Specialty>,
        specialtyCountMap: HashMap<Specialty, Int>
    ): Boolean {
        if (specialtyCountMap.size > 0) {
            val parent = specialtyCountMap.keys.toTypedArray<Specialty>()[0]
            for (i in fullListOfSpecialties.indices) {
                if (fullListOfSpecialties[i].containsCategory(parent)) {
                    val countOfParentSubSpecialties =
                        fullListOfSpecialties[i].findChild(parent)!!.children.size

                    return (countOfParentSubSpecialties == specialtyCountMap.values.toTypedArray<Int>()[0])
                }
            }
        }
        return false
    }

    /**
     * Entries are sorted first. Each label is added once if that specialty is itself selected,
     * plus once per counted sub-specialty, and then any selected specialties not yet present are
     * appended. For example, {P1=2, P2=1} with neither selected gives [P1, P1, P2], and the list
     * size drives the "+N" suffix.
     */
    private fun buildOrderedLabels(
        specialtyCountMap: HashMap<Specialty, Int>,
        specialtySpecialties: List<Specialty>,
        userPrefs: List<String>
    ): MutableList<String> {
        val labels: MutableList<String> = ArrayList()
        val specialtyCountsList = ArrayList<Pair<Specialty, Int>>(specialtyCountMap.toList())
        specialtyCountsList.sortWith { o1, o2 ->
            compareEntries(
                userPrefs,
                o1,
                o2
            )
        }

        for (pair in specialtyCountsList) {
            if (specialtySpecialties.contains(pair.first)) {
                labels.add(pair.first.label)
            }
            for (i in 0 until pair.second) {
                labels.add(pair.first.label)
            }
        }

        for (specialty in specialtySpecialties) {
            if (!labels.contains(specialty.label)) {
                labels.add(specialty.label)
            }
        }

        return labels
    }

    /**
     * User-preferred ids come first, then higher counts (counts 3 and 1 put the 3 first), and
     * equal counts are ordered alphabetically by label.
     */
    private fun compareEntries(
        userPrefs: List<String>,
        o1: Pair<Specialty, Int>,
        o2: Pair<Specialty, Int>
    ): Int {
        val o1Count = o1.second
        val o2Count = o2.second

        if (userPrefs.contains(o1.first.id) && !userPrefs.contains(o2.first.id)) {
            return -1
        }
        if (!userPrefs.contains(o1.first.id) && userPrefs.contains(o2.first.id)) {
            return 1
        }

        return if (o1Count.compareTo(o2Count) == 0) {
            o1.first.label.compareTo(o2.first.label!!)
        } else {
            o2Count.compareTo(o1Count)
        }
    }

    /**
     * Keeps the input order and drops every tier except SUB_SPECIALTY.
     */
    private fun subSpecialtyNames(
        fullListofSubjects: List<Specialty>
    ): MutableList<String> {
        val labelList = ArrayList<String>()
        for (specialty in fullListofSubjects) {
            if (specialty.tier == Specialty.Tier.SUB_SPECIALTY) {
                labelList.add(specialty.label)
            }
        }
        return labelList
    }

    /**
     * Sorts the caller's list in place. Each specialty id must be a key of filters, because the
     * lookup is forced non-null. FIELD-tier entries are skipped, and sub-specialty names are
     * appended after the specialties.
     */
    private fun selectedSpecialtyNames(
        filters: Map<String, Boolean>,
        userPrefs: List<String>,
        fullListOfSpecialties: MutableList<Specialty>,
        specialtyNamesList: MutableList<String>
    ): MutableList<String> {
        val labelList = ArrayList<String>()

        fullListOfSpecialties.sortWith { s1, s2 -> compareSpecialtyRank(userPrefs, s1, s2) }

        for (specialty in fullListOfSpecialties) {
            if (filters[specialty.id]!! && specialty.tier !== Specialty.Tier.FIELD) {
                labelList.add(specialty.label)
            }
        }

        labelList.addAll(specialtyNamesList)

        return labelList
    }

    /**
     * Returns 0 for otherwise equal entries, and sortWith is stable, so those entries keep their
     * input order.
     */
    private fun compareSpecialtyRank(
        userPrefs: List<String>,
        s1: Specialty,
        s2: Specialty
    ): Int {
        if (userPrefs.contains(s1.id) && !userPrefs.contains(s2.id)) {
            return -1
        }
        if (!userPrefs.contains(s1.id) && userPrefs.contains(s2.id)) {
            return 1
        }
        if (s1.tier == Specialty.Tier.SPECIALTY && s2.tier == Specialty.Tier.SUB_SPECIALTY) {
            return -1
        }
        return if ((s2.tier == Specialty.Tier.SUB_SPECIALTY) && (s1.tier == Specialty.Tier.SPECIALTY)) {
            1
        } else 0
    }

    fun buildLabel(
        context: Context,
        filters: Map<String, Boolean>?,
        fullListOfSpecialties: List<Specialty>,
        userSpecialties: List<String>,
        subjects: List<Specialty>
    ): String {

        var labelList: MutableList<String> = ArrayList()

        if (filters != null) {
            val specialtyCountMap = HashMap<Specialty, Int>()
            val specialtyNamesList = ArrayList<String>()
            val specialtySpecialties = ArrayList<Specialty>()
            var labelFromSpecialty: String
            var i = 0

            // For example, three selected sub-specialties under one parent leave that parent
            // counted 3; `i` is reset after each store, so counts never leak between parents.
            for (subject in subjects) {
                when {
                    subject.tier === Specialty.Tier.SUB_SPECIALTY -> {
                        specialtyNamesList.add(subject.label)

                        val specialty =
                            CategoryRepository.findParentSpecialty(context, subject)

                        if (specialtyCountMap.containsKey(specialty)) {
                            i = specialtyCountMap[specialty]!!
                        }

                        specialtyCountMap[specialty!!] = i + 1
                        i = 0
                    }
                    subject.tier === Specialty.Tier.SPECIALTY -> {
                        specialtySpecialties.add(subject)
                    }
                }
            }
            // No whole specialty is selected and the sub-specialties span several parents:
            // sub-specialty names in input order, with the first replaced by the last one
            // collected.
            if (specialtySpecialties.size == 0 && specialtyCountMap.size > 1) {
                labelList = subSpecialtyNames(subjects)
                specialtyNamesList.reverse()
                labelFromSpecialty = specialtyNamesList[0]
                labelList[0] = labelFromSpecialty

            } else if (specialtyCountMap.size > 1) {
                // Several parents are counted, whether or not whole specialties are also selected.
                labelList = buildOrderedLabels(specialtyCountMap, specialtySpecialties, userSpecialties)
            } else if (specialtySpecialties.size > 1) {
                // At most one parent is counted but several whole specialties are selected.
                labelList =
                    selectedSpecialtyNames(
                        filters,
                        userSpecialties,
                        specialtySpecialties,
                        specialtyNamesList
                    )
            } else if (hasMatchingCount(fullListOfSpecialties, specialtyCountMap)
                || specialtySpecialties.size == 1
            ) {
                labelList = subSpecialtyNames(subjects)
                if (labelList.size == 0) {
                    labelList = selectedSpecialtyNames(
                        filters,
                        userSpecialties,
                        specialtySpecialties,
                        specialtyNamesList
                    )
                } else if (specialtySpecialties.size > 0) {
                    labelFromSpecialty =
                        buildOrderedLabels(specialtyCountMap, specialtySpecialties, userSpecialties)[0]
                    labelList[0] = labelFromSpecialty
                    labelList.add("Botched")
                }
            } else if (specialtyCountMap.size > 0) {
                // One parent is only partly covered and no whole specialty is selected.
                labelList = subSpecialtyNames(subjects)
            }
        }

        var extension = ""

        if (labelList.size > 0) {
            label = labelList[0]
            if (labelList.size > 1) {
                // For example, three labels give "A +2"; with a single label, the result is the
                // label followed by a trailing space.
                extension = String.format(Locale.ENGLISH, "+%d", labelList.size - 1)
            }
        }

        return String.format("%s %s", label, extension)
    }
}
