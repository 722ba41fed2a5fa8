/*
 * Bundles counters, a default post, flags and a promo into one value whose equality, hash and
 * string form all cover these four fields.
 */
package net.fenratix.android.api

import net.fenratix.android.feed.models.DefaultPost
import net.fenratix.android.feed.repo.FeedRepository
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class ActivityType(
    val counters: FeedRepository.Counters,
    val defaultPost: DefaultPost,
    val flags: ActivityFlags,
    val promo: FeedRepository.Promo
) {

    /**
     * Each field is compared with its own equals, and the identity check returns early when an
     * object is compared with itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActivityType) return false
        if (counters != other.counters) return false
        if (defaultPost != other.defaultPost) return false
        if (flags != other.flags) return false
        if (promo != other.promo) return false
        return true
    }

    /**
     * Combines the four field hashes with multiplier 31 in declaration order, so objects that are
     * equal under equals hash alike.
     */
    override fun hashCode(): Int {
        var result = counters.hashCode()
        result = 31 * result + defaultPost.hashCode()
        result = 31 * result + flags.hashCode()
        result = 31 * result + promo.hashCode()
        return result
    }

    override fun toString(): String =
        "ActivityType(counters=$counters, defaultPost=$defaultPost, flags=$flags, promo=$promo)"
}
