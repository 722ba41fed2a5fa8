package net.fenratix.android.utils

import android.app.Application
import android.content.Context
import net.fenratix.android.api.responses.PollDurationPreset
import net.fenratix.android.signup.SpecialtyCatalog
import net.fenratix.android.specialties.Specialty

/**
 * App-wide resolver for specialty-related resources, backed by
 * [SpecialtyCatalog] in the app's files directory:
 *  - specialty name → [Specialty] list ([getSpecialties])
 *  - the text a specialty renders as ([lookupText])
 *  - the poll-duration presets ([getPollDurationPresets])
 */
open class SpecialtyCache(private val application: Application) : AppResources, ProfileFormatter {

    /**
     * Catalog data is read from the app's private files directory, so it persists across launches
     * and is removed on uninstall.
     */
    private val store = SpecialtyCatalog(application.filesDir)

    /**
     * Returns null when the catalog returns null; otherwise a copy as a mutable list.
     */
    override fun getSpecialties(specialtyNames: ArrayList<String>?): List<Specialty>? =
        store.getSpecialtiesFor(specialtyNames)?.toMutableList()

    /** The display text for [specialtyFull]. */
    open fun lookupText(context: Context?, specialtyFull: String?): String? =
        store.getProfessionalIdLabel(context, specialtyFull)

    override fun format(context: Context?, value: String?): String? = lookupText(context, value)

    /** Poll-duration presets together with their display labels. */
    open fun getPollDurationPresets(context: Context): Pair<List<PollDurationPreset>, List<String>> =
        store.loadDurationOptions(context)


}
