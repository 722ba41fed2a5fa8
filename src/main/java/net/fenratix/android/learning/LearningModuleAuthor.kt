/*
 * Holds a module author's id and name, with id readable only inside the class; equality needs both
 * to match, and id 7 with name "a" hashes to 31*7+97 = 314.
 */
package net.fenratix.android.learning

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningModuleAuthor(
    private val id: Int,
    val name: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningModuleAuthor) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String = "LearningModuleAuthor(id=$id, name=$name)"
}
