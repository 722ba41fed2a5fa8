package net.fenratix.android.utils

import net.fenratix.android.specialties.Specialty

/**
 * App-wide resources that screens look up by name (see SpecialtyCache).
 */
interface AppResources {

    /**
     * The specialties with these names, or null when they cannot be resolved.
     */
    fun getSpecialties(specialtyNames: ArrayList<String>?): List<Specialty>?
}
