/*
 * Holds one module series record and its library. Gson SerializedName maps the library_type JSON
 * key onto a private field, and outside code can read only library. equals and hashCode use the
 * same five fields, so equal instances hash alike.
 */
package net.fenratix.android.learning

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningModuleSeries {
    private lateinit var id: String

    lateinit var library: LearningModuleLibrary
        private set

    @SerializedName(value = "library_type")
    private var libraryType: String? = null
    private lateinit var slug: String
    private var title: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningModuleSeries) return false

        if (id != other.id) return false
        if (slug != other.slug) return false
        if (title != other.title) return false
        if (libraryType != other.libraryType) return false
        if (library != other.library) return false

        return true
    }

    override fun hashCode(): Int {
        // Reading id, slug or library before they are set throws
        // UninitializedPropertyAccessException, so hash only fully populated instances. A null
        // title or libraryType adds 0.
        var result = id.hashCode()
        result = 31 * result + slug.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (libraryType?.hashCode() ?: 0)
        result = 31 * result + library.hashCode()
        return result
    }

    override fun toString(): String {
        return "LearningModuleSeries(id=$id, slug=$slug, title=$title, libraryType=$libraryType, library=$library)"
    }
}
