/*
 * Holds one feed entry: its target, view, follower and comment counts, whether the target is
 * followed, activity and reason text, a list of users, a score and an optional card. equals and
 * hashCode cover every field, so two entries are equal only when all of them match.
 */
package net.fenratix.android.feed.models

import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
class Entry {

    var target: ApiTargetType? = null
    var viewCount: Long = 0
    var followerCount: Int = 0
    var followsTarget: Boolean = false
    var commentCount: Int = 0
    var lastActivity: String? = null
    var reason: String? = null
    var reasonHtml: String? = null
    var users: List<String>? = null
    var score: Double = 0.0
    var card: Card? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Entry) return false
        if (target != other.target) return false
        if (viewCount != other.viewCount) return false
        if (followerCount != other.followerCount) return false
        if (followsTarget != other.followsTarget) return false
        if (commentCount != other.commentCount) return false
        if (lastActivity != other.lastActivity) return false
        if (reason != other.reason) return false
        if (reasonHtml != other.reasonHtml) return false
        if (users != other.users) return false
        // compareTo rather than == makes a NaN score equal to another NaN, in step with
        // score.hashCode().
        if (score.compareTo(other.score) != 0) return false
        if (card != other.card) return false

        return true
    }

    override fun hashCode(): Int {
        // Any nullable field may be null; a null field contributes 0.
        var result = target?.hashCode() ?: 0
        // Long.hashCode folds the 64-bit count into an int by XOR of its two halves.
        result = 31 * result + viewCount.hashCode()
        result = 31 * result + followerCount
        // A false flag hashes to 1237 and true to 1231; with all defaults the running result is
        // 1237 after this step, since the first three terms are 0.
        result = 31 * result + followsTarget.hashCode()
        result = 31 * result + commentCount
        result = 31 * result + (lastActivity?.hashCode() ?: 0)
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + (reasonHtml?.hashCode() ?: 0)
        result = 31 * result + (users?.hashCode() ?: 0)
        result = 31 * result + score.hashCode()
        result = 31 * result + (card?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Entry(target=$target, viewCount=$viewCount, followerCount=$followerCount, followsTarget=$followsTarget, commentCount=$commentCount, lastActivity=$lastActivity, reason=$reason, reasonHtml=$reasonHtml, users=$users, score=$score, card=$card)"
    }


}
