/*
 * Models the feed targets the API can return as one sealed hierarchy: a post, three sponsored
 * variants, a group, and a learning series or module, each a data class. Callers branch on the
 * subtype with an exhaustive when, or read the shared createdBy and imageUrl without knowing the
 * subtype. AdCard, AdImage and Group have the same fields. AdCase adds its pre-poll and routing
 * fields on top of that set. LearningSeries and LearningModule also match each other, and keep
 * url, size and reason reassignable after construction.
 */
package net.fenratix.android.feed.models

import java.util.Date

import net.fenratix.android.cases.models.Poll
import net.fenratix.android.learning.LearningModuleAuthor
import net.fenratix.android.learning.LearningModuleLibrary
import net.fenratix.android.learning.LearningSeriesPublisher
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
sealed class ApiTargetType {
    /**
     * Every subclass overrides both. The ad and Group types narrow imageUrl to a non-null String,
     * which Kotlin allows for a val, so reading it through the base type still yields String?.
     */
    abstract val createdBy: String?
    abstract val imageUrl: String?

    data class PostItem(
        val id: String,
        val type: String,
        override val createdBy: String?,
        val avatarUrl: String?,
        val allowComments: Boolean,
        val title: String,
        val createdAs: String,
        val createdAt: Date,

        override val imageUrl: String?,

        val poll: Poll?,
        val author: String,
        val authorJobTitle: String,
        val status: FeedTarget.PublishingStatus,
        val visibility: DefaultPost.Visibility,
        val fileCount: Int,
        val description: String?,
        val descriptionHtml: String?,
        val category: List<String>?,
        val consentCutoff: Date?,
        val commentCount: Int,
        val viewsCount: Long,
        val followerCount: Int,
        val followers: List<String>?,
        val followsTarget: Boolean,
        val canShare: Boolean,
        val canUnverifiedView: Boolean,
        val reason: String?,
        val reasonHtml: String?,
        val recommendedFor: List<String>,
        val textOnly: Boolean,
        val sensitiveContent: Boolean,
        val url: String,
        val screenId: String,
        val card: Card?
    ) : ApiTargetType() {
        // An empty companion, so code elsewhere can attach factory or parsing functions as
        // extensions on PostItem.Companion.
        companion object
    }

    /**
     * As with all these data classes, equals and hashCode cover every constructor field. Two cards
     * with the same id but a different width or status are therefore unequal.
     */
    data class AdCard(
        val id: String,
        val type: String,
        override val createdBy: String?,
        val avatarUrl: String?,

        val author: String?,
        val authorJobTitle: String?,
        val title: String,
        val reason: String,
        val reasonHtml: String?,
        val url: String,
        val hasImage: Boolean,
        override val imageUrl: String,
        val cta: String,
        val status: FeedTarget.PublishingStatus,
        val screenId: String,

        val width: Int,
        val height: Int,

        val isGroupAd: Boolean,

        val canUnverifiedView: Boolean,
    ) : ApiTargetType()

    /**
     * The trailing three parameters have defaults. Construction that omits them yields no pre-poll
     * text, canOpenDirectly false and no group id, and the other variants need no change.
     */
    data class AdCase(
        val id: String,
        val type: String,
        override val createdBy: String?,

        val title: String,
        val avatarUrl: String?,
        val author: String?,
        val authorJobTitle: String?,
        val reason: String,
        val reasonHtml: String?,
        val url: String,
        val hasImage: Boolean,
        override val imageUrl: String,
        val cta: String,
        val status: FeedTarget.PublishingStatus,
        val screenId: String,

        val width: Int,
        val height: Int,

        val isGroupAd: Boolean,

        val canUnverifiedView: Boolean,

        // The sponsored case's pre-poll text, and the group it opens (directly, or through the
        // promo router).
        val prePollText: String? = null,
        val canOpenDirectly: Boolean = false,
        val groupId: String? = null,
    ) : ApiTargetType() {
        // The author row shows the author's job title under the title and opens the author.
        val userId: String? get() = createdBy
        /**
         * Both are computed getters outside the constructor. They are not part of equals,
         * hashCode, toString or copy, and always mirror createdBy and authorJobTitle.
         */
        val subtitle: String? get() = authorJobTitle
    }

    /**
     * Same fields as AdCard. It is kept as a separate subtype so a when over ApiTargetType can
     * tell image ads apart.
     */
    data class AdImage(
        val id: String,
        val type: String,
        override val createdBy: String?,

        val title: String,
        val avatarUrl: String?,
        val author: String?,
        val authorJobTitle: String?,
        val reason: String,
        val reasonHtml: String?,
        val url: String,
        val hasImage: Boolean,
        override val imageUrl: String,
        val cta: String,
        val status: FeedTarget.PublishingStatus,
        val screenId: String,

        val width: Int,
        val height: Int,

        val isGroupAd: Boolean,

        val canUnverifiedView: Boolean,
    ) : ApiTargetType()

    /**
     * Shares the ad field set, including cta and isGroupAd, so group cards and sponsored cards can
     * be sized with width and height in the same way.
     */
    data class Group(
        val id: String,
        val type: String,
        override val createdBy: String?,

        val avatarUrl: String?,
        val author: String?,
        val authorJobTitle: String?,
        val title: String,
        val reason: String,
        val reasonHtml: String?,
        val url: String,
        val hasImage: Boolean,
        override val imageUrl: String,
        val cta: String,
        val status: FeedTarget.PublishingStatus,
        val screenId: String,

        val width: Int,
        val height: Int,

        val isGroupAd: Boolean,

        val canUnverifiedView: Boolean,
    ) : ApiTargetType()

    /**
     * url, width, height and reason are var, so they can be set after parsing. Because they feed
     * equals and hashCode, changing one alters the instance's hash. An instance already stored in
     * a hashed set or used as a map key can then no longer be found.
     */
    data class LearningSeries(
        val id: String,
        val type: String,
        override val createdBy: String?,
        val avatarUrl: String?,
        val author: LearningModuleAuthor?,
        val authorJobTitle: String?,
        val typeLabel: String,
        val ctaLabel: String,
        val modulesLabel: String?,
        val credits: String?,
        val rating: Float?,
        val publisher: LearningSeriesPublisher?,
        val library: LearningModuleLibrary?,
        var url: String?,

        var width: Int,
        var height: Int,

        var reason: String?,

        val canUnverifiedView: Boolean,
        override val imageUrl: String?,
    ) : ApiTargetType()

    /**
     * Field-for-field identical to LearningSeries. Only the subtype tells a module from a series.
     */
    data class LearningModule(
        val id: String,
        val type: String,
        override val createdBy: String?,
        val avatarUrl: String?,
        val author: LearningModuleAuthor?,
        val authorJobTitle: String?,
        val typeLabel: String,
        val ctaLabel: String,
        val modulesLabel: String?,
        val credits: String?,
        val rating: Float?,
        val publisher: LearningSeriesPublisher?,
        val library: LearningModuleLibrary?,
        var url: String?,

        var width: Int,
        var height: Int,

        var reason: String?,

        val canUnverifiedView: Boolean,
        override val imageUrl: String?,
    ) : ApiTargetType()

    /**
     * An empty companion on the base type, which serves as the place for extension functions
     * declared as ApiTargetType.Companion members.
     */
    @ProguardKeep
    companion object
}
