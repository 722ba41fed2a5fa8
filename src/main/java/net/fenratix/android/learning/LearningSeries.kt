/*
 * Describes a learning series for display: labels, credits, a rating, and an optional publisher
 * and library, on top of what LearningItemImage supplies. Properties are public to read but
 * private to set, so outside code cannot change them. equals, hashCode and toString cover only the
 * properties declared here, so two series that differ only in inherited members compare equal.
 */
package net.fenratix.android.learning

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningSeries : LearningItemImage() {
    @SerializedName(value = "type_label")
    lateinit var typeLabel: String
        private set

    @SerializedName(value = "cta_label")
    lateinit var ctaLabel: String
        private set

    @SerializedName(value = "modules_label")
    var modulesLabel: String? = null
        private set

    var credits: String? = null
        private set

    /**
     * Because the type is nullable, equals compares it with Float.equals, so NaN matches NaN and
     * 0.0 differs from -0.0.
     */
    var rating: Float? = null
        private set

    var publisher: LearningSeriesPublisher? = null
        private set

    var library: LearningModuleLibrary? = null
        private set


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningSeries) return false

        if (typeLabel != other.typeLabel) return false
        if (ctaLabel != other.ctaLabel) return false
        if (modulesLabel != other.modulesLabel) return false
        if (credits != other.credits) return false
        if (rating != other.rating) return false
        if (publisher != other.publisher) return false
        if (library != other.library) return false

        return true
    }

    override fun hashCode(): Int {
        // typeLabel and ctaLabel are lateinit, so hashing before they are set throws. Each
        // nullable property adds 0 when absent.
        var result = typeLabel.hashCode()
        result = 31 * result + ctaLabel.hashCode()
        result = 31 * result + (modulesLabel?.hashCode() ?: 0)
        result = 31 * result + (credits?.hashCode() ?: 0)
        result = 31 * result + (rating?.hashCode() ?: 0)
        result = 31 * result + (publisher?.hashCode() ?: 0)
        result = 31 * result + (library?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LearningSeries(typeLabel=$typeLabel, ctaLabel=$ctaLabel, modulesLabel=$modulesLabel, credits=$credits, rating=$rating, publisher=$publisher, library=$library)"
    }
}
