/*
 * Holds a link's url and label with value equality over both; neither has a public setter, and
 * both are lateinit, so equals, hashCode and toString throw UninitializedPropertyAccessException
 * if either was never assigned.
 */
package net.fenratix.android.learning

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningLink {
    lateinit var url: String
        private set

    lateinit var label: String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningLink) return false

        if (url != other.url) return false
        if (label != other.label) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    override fun toString(): String = "LearningLink(url=$url, label=$label)"
}
