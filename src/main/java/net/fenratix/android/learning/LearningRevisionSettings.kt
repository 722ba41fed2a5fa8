/*
 * Holds two revision settings read from the JSON keys contents_page_active and
 * feedback_from_display, with value equality over both fields.
 */
package net.fenratix.android.learning

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningRevisionSettings {
    @SerializedName(value = "contents_page_active")
    private var contentsPageActive: Boolean = false

    @SerializedName(value = "feedback_from_display")
    private lateinit var feedbackFromDisplay: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningRevisionSettings) return false

        if (contentsPageActive != other.contentsPageActive) return false
        if (feedbackFromDisplay != other.feedbackFromDisplay) return false

        return true
    }

    override fun hashCode(): Int {
        // Boolean.hashCode gives 1231 for true and 1237 for false. With feedbackFromDisplay "a"
        // (hash 97), true yields 31 * 1231 + 97 = 38258. feedbackFromDisplay must be set first or
        // this throws.
        var result = contentsPageActive.hashCode()
        result = 31 * result + feedbackFromDisplay.hashCode()
        return result
    }

    override fun toString(): String {
        return "LearningRevisionSettings(contentsPageActive=$contentsPageActive, feedbackFromDisplay=$feedbackFromDisplay)"
    }
}
