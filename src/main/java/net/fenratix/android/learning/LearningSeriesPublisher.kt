/*
 * Holds a series publisher's title, subtitle and image URL, the last read from the image_url JSON
 * key. All three are lateinit and can be set only privately.
 */
package net.fenratix.android.learning

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningSeriesPublisher {

    lateinit var title: String
        private set

    lateinit var subtitle: String
        private set

    @SerializedName(value = "image_url")
    lateinit var imageUrl: String
        private set

    /**
     * Compares all three strings. Equal publishers also hash alike because hashCode folds the same
     * fields in the same order, and both methods throw if any field is still unset.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningSeriesPublisher) return false

        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (imageUrl != other.imageUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + imageUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "LearningSeriesPublisher(title=$title, subtitle=$subtitle, imageUrl=$imageUrl)"
    }

}
