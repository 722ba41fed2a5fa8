/*
 * Holds an optional id and slug and gives value equality over both, so two instances with the same
 * id and slug are equal and hash alike.
 */
package net.fenratix.android.learning

import net.fenratix.android.utils.ProguardKeep

/**
 * The module a revision belongs to, as embedded in the revision; filled by Gson.
 */
@ProguardKeep
class LearningRevisionModule {
    private var id: String? = null
    private var slug: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningRevisionModule) return false

        if (id != other.id) return false
        if (slug != other.slug) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        // Combines the two hashes with the usual factor 31, with null counting as 0; for example,
        // a null id and a null slug give 0.
        result = 31 * result + (slug?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "LearningRevisionModule(id=$id, slug=$slug)"
}
