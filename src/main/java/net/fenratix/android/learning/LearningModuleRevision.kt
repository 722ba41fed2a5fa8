/*
 * Holds a module revision's title, description, cover, card thumbnail, accreditor, quiz settings
 * and feedback form id, all nullable and filled from the JSON keys named in SerializedName where
 * one is given. Only coverAuthor can be read from outside; every other field is private and shows
 * only through equals, hashCode and toString. Equality and the hash cover all twelve fields in the
 * same order.
 */
package net.fenratix.android.learning

import com.google.gson.annotations.SerializedName
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class LearningModuleRevision {
    /**
     * Typed as String?, so module ids compare as text: "7" and "07" are different.
     */
    @SerializedName("module_id")
    private var moduleId: String? = null

    /**
     * Compared through LearningRevisionModule's own equals, so nested equality follows that class.
     */
    private var module: LearningRevisionModule? = null
    private var title: String? = null
    private var description: String? = null
    @SerializedName("cover_author")
    var coverAuthor: String? = null
        private set

    /**
     * Likewise compared through LearningCoverImage's equals and hashCode.
     */
    @SerializedName("cover_image")
    private var coverImage: LearningCoverImage? = null
    @SerializedName("cover_logo")
    private var coverLogo: String? = null

    @SerializedName("card_thumbnail")
    private var cardThumbnail: String? = null

    @SerializedName("cme_accreditor")
    private var cmeAccreditor: String? = null

    @SerializedName("mcq_settings_retry")
    private var mcqSettingsRetry: String? = null

    @SerializedName("mcq_settings_pass_mark_type")
    private var mcqSettingsPassMarkType: String? = null

    @SerializedName("feedback_form_id")
    private var feedbackFormId: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LearningModuleRevision) return false

        if (moduleId != other.moduleId) return false
        if (module != other.module) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (coverAuthor != other.coverAuthor) return false
        if (coverImage != other.coverImage) return false
        if (coverLogo != other.coverLogo) return false
        if (cardThumbnail != other.cardThumbnail) return false
        if (cmeAccreditor != other.cmeAccreditor) return false
        if (mcqSettingsRetry != other.mcqSettingsRetry) return false
        if (mcqSettingsPassMarkType != other.mcqSettingsPassMarkType) return false
        if (feedbackFormId != other.feedbackFormId) return false

        return true
    }

    /**
     * A null field adds 0 after the multiply, so a revision with all twelve fields null hashes to
     * 0. With only coverAuthor set to "a" (hash 97), the result is 97 multiplied by 31 seven more
     * times, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = moduleId?.hashCode() ?: 0
        result = 31 * result + (module?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (coverAuthor?.hashCode() ?: 0)
        result = 31 * result + (coverImage?.hashCode() ?: 0)
        result = 31 * result + (coverLogo?.hashCode() ?: 0)
        result = 31 * result + (cardThumbnail?.hashCode() ?: 0)
        result = 31 * result + (cmeAccreditor?.hashCode() ?: 0)
        result = 31 * result + (mcqSettingsRetry?.hashCode() ?: 0)
        result = 31 * result + (mcqSettingsPassMarkType?.hashCode() ?: 0)
        result = 31 * result + (feedbackFormId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "LearningModuleRevision(moduleId=$moduleId, module=$module, title=$title, description=$description, coverAuthor=$coverAuthor, coverImage=$coverImage, coverLogo=$coverLogo, cardThumbnail=$cardThumbnail, cmeAccreditor=$cmeAccreditor, mcqSettingsRetry=$mcqSettingsRetry, mcqSettingsPassMarkType=$mcqSettingsPassMarkType, feedbackFormId=$feedbackFormId)"


}
