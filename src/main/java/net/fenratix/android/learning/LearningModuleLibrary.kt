/*
 * Holds a library's id, slug and title, with only title publicly readable; id starts at 0, and
 * since slug and title are lateinit, equals, hashCode and toString throw if either was never set.
 */
package net.fenratix.android.learning

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningModuleLibrary {
    private var id: Int = 0
    private lateinit var slug: String
    lateinit var title: String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningModuleLibrary) return false

        if (id != other.id) return false
        if (slug != other.slug) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + slug.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String = "LearningModuleLibrary(id=$id, slug=$slug, title=$title)"


}
