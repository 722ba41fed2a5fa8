/*
 * Answers specialty and poll-duration lookups. Specialties come from a JSON category reply cached
 * in a file under the given directory, and that reply is kept in memory once parsed.
 * filterSpecialties walks the specialty tree to pick entries by id, either as a flat list or as
 * trimmed parent copies. Professional-id labels and duration presets come from CategoryRepository,
 * and duration presets fall back to a built-in list.
 */
package net.fenratix.android.signup

import android.content.Context
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import net.fenratix.android.api.BaseRepository
import net.fenratix.android.api.responses.CategoryReply
import net.fenratix.android.api.responses.PlainCategory
import net.fenratix.android.api.responses.PollDurationPreset
import net.fenratix.android.specialties.Specialty
import net.fenratix.android.utils.Logger

class SpecialtyCatalog(private val filesDirectory: File) {

    /**
     * Once non-null it is never reloaded; while null, every call reads the file again.
     */
    private var cachedReply: CategoryReply<PlainCategory>? = null

    private fun cacheFile() = File(filesDirectory, "seniorityAndSpecialties.json")

    private fun loadCachedReply(): CategoryReply<PlainCategory>? {
        cachedReply?.let { return it }
        try {
            // An empty file or an IOException leaves the cache null, so the next call tries again.
            val cachedFileContents: String = Logger.readText(cacheFile())
            if (!TextUtils.isEmpty(cachedFileContents)) {
                val type = object : TypeToken<CategoryReply<PlainCategory>>() {}.type
                cachedReply = BaseRepository.helper.gson.fromJson<CategoryReply<PlainCategory>>(cachedFileContents, type)
            }
        } catch (e: IOException) {
        }
        return cachedReply
    }

    private fun defaultDurationOptions(): Pair<List<PollDurationPreset>, List<String>> {
        val presets = durationPresets()
        // Labels are listed in the same order as the presets.
        return presets to presets.map { it.label }
    }

    private fun addPreset(presets: ArrayList<PollDurationPreset>, label: String, value: String) {
        val preset = PollDurationPreset()
        preset.label = label
        preset.value = value
        presets.add(preset)
    }

    /**
     * Values are ISO 8601 durations, for example P7D for seven days and P1M for one month; each
     * label is shown as written here.
     */
    private fun durationPresets(): ArrayList<PollDurationPreset> {
        val presets = ArrayList<PollDurationPreset>()
        addPreset(presets, "3 days", "P3D")
        addPreset(presets, "5 days", "P5D")
        addPreset(presets, "1 weeks", "P7D")
        addPreset(presets, "2 weeks", "P14D")
        addPreset(presets, "3 weeks", "P21D")

        addPreset(presets, "1 month", "P1M")
        addPreset(presets, "3 month", "P3M")
        addPreset(presets, "6 month", "P6M")
        return presets
    }

    /**
     * With flatten true, the result is flat: a matching specialty is added as a copy without
     * children, and each matching child is added as it is. With flatten false, a copy is added
     * once, holding only the matching children, if the specialty itself or any child matched.
     */
    private fun addMatchingSpecialties(targetIds: List<String>, specialty: Specialty, result: MutableList<Specialty>, flatten: Boolean) {

        // The copy gets a new, empty children list, so adding matched children never changes the
        // catalog's own tree.
        val specialtyNew = Specialty().apply {
            this.id = specialty.id
            this.label = specialty.label
            this.children = ArrayList()
        }

        // Example: for X with children a and b, targets [b] without flatten add one copy of X
        // holding [b]. Targets [X, b] with flatten add a childless copy of X, then b itself.
        var isNewSpecialtyRequired = false
        if (targetIds.contains(specialty.id)) {
            if (!flatten) {
                isNewSpecialtyRequired = true
            } else {
                result.add(specialtyNew)
            }
        }
        for (child in specialty.children) {
            if (targetIds.contains(child.id)) {
                if (flatten) {
                    result.add(child)
                } else {
                    specialtyNew.children.add(child)
                    isNewSpecialtyRequired = true
                }
            }
        }
        // The copy is added once, after the loop, so a specialty that matches both by itself and
        // through a child appears only once.
        if (isNewSpecialtyRequired) {
            result.add(specialtyNew)
        }
    }

    /**
     * Returns null when there is no cache or the cached reply has no response.
     */
    fun getSpecialties(): List<Specialty>? {
        loadCachedReply()?.let {
            if (it.response != null) {
                return it.response.specialties
            }
        }
        return null
    }

    fun getProfessionalIdLabel(context: Context?, professionalId: String?): String? {
        // Reads CategoryRepository, not this file cache. The first type whose id equals
        // professionalId supplies the label, and the result is null when nothing matches.
        val categoryReply = CategoryRepository.getCategoryReply(context)
        val response = categoryReply?.response
        val professionalIdTypes = response?.professionalIdTypes
        if (professionalIdTypes != null && professionalId != null) {
            return professionalIdTypes.filter { it.id.contentEquals(professionalId) }
                .firstOrNull()?.label
        }
        return null
    }

    @Suppress("unused")
    fun getSpecialtiesFor(targetIds: List<String>?): List<Specialty>? {
        // An empty result is turned into null.
        return filterSpecialties(targetIds, false).ifEmpty { null }

    }

    /**
     * Top-level entries are never matched themselves; each of their children, and its direct
     * children, are checked. Null targetIds become an empty list, so the result is empty.
     */
    fun filterSpecialties(targetIds: List<String>?, flatten: Boolean): List<Specialty> {
        val specialties = getSpecialties()
        val result = ArrayList<Specialty>()
        fun addToResult(targetIds: List<String>?, specialty: Specialty) {
            val childTargetIds = targetIds ?: ArrayList()
            for (child in specialty.children) {
                addMatchingSpecialties(childTargetIds, child, result, flatten)
            }
        }
        specialties?.forEach { specialty ->
            if (specialty != null) {
                addToResult(targetIds, specialty)
            }
        }
        return result
    }

    fun loadDurationOptions(context: Context): Pair<List<PollDurationPreset>, List<String>> {
        val pollDurationOptions = CategoryRepository.getDurationPresets(context)

        // Only a null repository value uses the defaults; an empty list gives no options.
        return if (pollDurationOptions == null) {
            defaultDurationOptions()
        } else {
            pollDurationOptions to pollDurationOptions.map { it.label }
        }
    }


}
