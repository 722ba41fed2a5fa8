/*
 * Holds one error object whose id and title come from JSON keys of the same names; both are
 * lateinit, so equality, hashing and toString throw if either was absent.
 */
package net.fenratix.android.api.responses

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Errors {
    private lateinit var id: String
    lateinit var title: String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Errors) return false

        if (title != other.title) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "Errors(title=$title, id=$id)"
    }
}
