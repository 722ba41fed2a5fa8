/*
 * Carries a server reply about a Group target: an optional generic payload plus permission flags
 * and follow, mute and restriction state, each flag mapped from a snake_case JSON key. Some flags
 * have public getters with private setters, others are private with hand-written getters, and a
 * few are readable nowhere outside. Nothing here assigns target, so it must come from the JSON
 * before getTarget, equals, hashCode or toString run.
 */
package net.fenratix.android.api.responses

import com.google.gson.annotations.SerializedName
import net.fenratix.android.orgs.models.Group
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
open class Resource<T> {
    /**
     * The payload of a reply that wraps one object.
     */
    private var data: T? = null

    @SerializedName("can_create_case")
    var canCreateCase: Boolean = false
        private set

    @SerializedName("can_invite")
    private var canInvite: Boolean = false

    @SerializedName("can_join")
    var canJoin: Boolean = false
        private set

    @SerializedName("can_leave")
    private var canLeave: Boolean = false

    @SerializedName("can_post_to_feed")
    var canPostToFeed: Boolean = false
        private set

    @SerializedName("can_share")
    var canShare: Boolean = false
        private set

    @SerializedName("can_share_learning")
    private var canShareLearning: Boolean = false

    @SerializedName("follows_target")
    private var followsTarget: Boolean? = null

    @SerializedName("muted_target")
    private var mutedTarget: Int = 0

    @SerializedName("restricted_reason")
    private var restrictedReason: String? = null

    private lateinit var target: Group

    /**
     * Equality leaves out data, and the Resource<*> check ignores the type argument, so replies
     * with different payloads compare equal when their flags and target match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Resource<*>) return false

        if (target != other.target) return false
        if (mutedTarget != other.mutedTarget) return false
        if (canShare != other.canShare) return false
        if (canShareLearning != other.canShareLearning) return false
        if (canInvite != other.canInvite) return false
        if (canJoin != other.canJoin) return false
        if (canLeave != other.canLeave) return false
        if (canCreateCase != other.canCreateCase) return false
        if (canPostToFeed != other.canPostToFeed) return false
        if (restrictedReason != other.restrictedReason) return false
        // followsTarget is nullable, so null and false count as different.
        return followsTarget == other.followsTarget
    }

    override fun hashCode(): Int {
        var result = target.hashCode()
        // mutedTarget is an Int, so its value is added to the hash directly.
        result = 31 * result + mutedTarget
        result = 31 * result + canShare.hashCode()
        result = 31 * result + canShareLearning.hashCode()
        result = 31 * result + canInvite.hashCode()
        result = 31 * result + canJoin.hashCode()
        result = 31 * result + canLeave.hashCode()
        result = 31 * result + canCreateCase.hashCode()
        result = 31 * result + canPostToFeed.hashCode()
        // Null optional fields contribute 0, matching the null-safe comparisons in equals.
        result = 31 * result + (restrictedReason?.hashCode() ?: 0)
        result = 31 * result + (followsTarget?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Resource(target=$target, mutedTarget=$mutedTarget, canShare=$canShare, canShareLearning=$canShareLearning, canInvite=$canInvite, canJoin=$canJoin, canLeave=$canLeave, canCreateCase=$canCreateCase, canPostToFeed=$canPostToFeed, restrictedReason=$restrictedReason, followsTarget=$followsTarget)"
    }

    fun getCanInvite(): Boolean {
        return canInvite
    }

    fun getCanLeave(): Boolean {
        return canLeave
    }

    fun getTarget(): Group {
        return target
    }

    fun getData(): T? {
        return data
    }

    /**
     * Unlike the other fields, data has a public setter, so callers can replace the payload after
     * parsing.
     */
    fun setData(data: T?) {
        this.data = data
    }
}
