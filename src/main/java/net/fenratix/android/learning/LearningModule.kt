/*
 * Holds one learning module's labels, author, rating, series, publisher and revision, extending
 * LearningItemImage. Annotated fields take their values from the JSON keys named in
 * SerializedName, and every public property has a private setter, so outside code can only read.
 * Equality and hashing cover the eleven fields declared here and none from the superclass.
 */
package net.fenratix.android.learning

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningModule : LearningItemImage() {
    /**
     * With no getter, typeLabel shows only through equals, hashCode and toString, and each of
     * those throws if it was never filled; the same holds for seriesTypeLabel.
     */
    @SerializedName("type_label")
    private lateinit var typeLabel: String

    @SerializedName("series_type_label")
    lateinit var seriesTypeLabel: String
        private set

    @SerializedName("cta_label")
    var ctaLabel: String? = null
        private set

    @SerializedName("modules_label")
    var modulesLabel: String? = null
        private set

    var author: LearningModuleAuthor? = null
        private set

    /**
     * Private with no accessor, yet it still counts toward equality and the hash.
     */
    private var credits: String? = null

    var rating: Float? = null
        private set

    @SerializedName("series_title")
    var seriesTitle: String? = null
        private set

    var series: LearningModuleSeries? = null
        private set

    var publisher: LearningSeriesPublisher? = null
        private set

    var revision: LearningModuleRevision? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningModule) return false

        if (typeLabel != other.typeLabel) return false
        if (seriesTypeLabel != other.seriesTypeLabel) return false
        if (ctaLabel != other.ctaLabel) return false
        if (modulesLabel != other.modulesLabel) return false
        if (author != other.author) return false
        if (credits != other.credits) return false
        if (rating != other.rating) return false
        if (seriesTitle != other.seriesTitle) return false
        if (series != other.series) return false
        if (publisher != other.publisher) return false
        if (revision != other.revision) return false

        return true
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, with 0 for a
     * null field; equal objects give equal hashes because equals compares the same eleven fields.
     */
    override fun hashCode(): Int {
        var result = typeLabel.hashCode()
        result = 31 * result + seriesTypeLabel.hashCode()
        result = 31 * result + (ctaLabel?.hashCode() ?: 0)
        result = 31 * result + (modulesLabel?.hashCode() ?: 0)
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + (credits?.hashCode() ?: 0)
        result = 31 * result + (rating?.hashCode() ?: 0)
        result = 31 * result + (seriesTitle?.hashCode() ?: 0)
        result = 31 * result + (series?.hashCode() ?: 0)
        result = 31 * result + (publisher?.hashCode() ?: 0)
        result = 31 * result + (revision?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "LearningModule(typeLabel=$typeLabel, seriesTypeLabel=$seriesTypeLabel, ctaLabel=$ctaLabel, modulesLabel=$modulesLabel, author=$author, credits=$credits, rating=$rating, seriesTitle=$seriesTitle, series=$series, publisher=$publisher, revision=$revision)"


}
