/*
 * Turns one updates-feed entry and its actor into the fields a feed row shows. The init block
 * reads the entry's verb, derives the update type from it, and picks the image, title, round-image
 * flag, target id and a secondary name for each update type. It then folds that name into the
 * verb's text to form subTitle. extrasArrayRes and targetTitle are recomputed on every read from
 * the entry's connection status, target type, access and update type, and both read
 * resource.resource.target, which the superclass call already requires to be non-null.
 */
package net.fenratix.android.feed.models

import java.util.Date
import net.fenratix.android.R
import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.Typeable.TargetType
import net.fenratix.android.api.UserRepository
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.utils.App

/**
 * Passing target!! makes construction throw when the entry has no target.
 */
open class UpdateItem(val resource: UpdatesResourceEntry, val actor: BasicUser) : UpdateTarget(resource.resource.target!!) {

    val verb: UpdateVerb
    val updateType: UpdateType
    var targetId: String? = null
        private set
    var roundImage: Boolean = false
        private set
    var subTitle: String? = ""
        private set

    private var score: Double? = null

    val ts: Date
    var isHidden: Boolean = false

    init {
        // This is the same target the superclass was built from, viewed as UpdateTarget for body,
        // title and name.
        val target = resource.resource.target as UpdateTarget?
        verb = resource.verb
        id = resource.id
        // Assigned after verb, since the update type comes from the verb.
        updateType = verb.updateType
        // Each branch sets the row fields and yields the secondary name used in the subtitle;
        // MESSAGE yields an empty one.
        val subsubTitle = when (updateType) {
            UpdateType.MESSAGE -> {
                imageUrl = actor.imageOrAvatarUrl
                title = target!!.body
                ""
            }
            UpdateType.TARGET -> {
                targetId = target!!.id
                // The target's own image wins when it is non-empty and is round only for user
                // targets; otherwise the actor's image is shown square.
                if (target.imageOrAvatarUrl != null && target!!.imageOrAvatarUrl != "") {
                    imageUrl = target.imageOrAvatarUrl
                    roundImage = target.type === TargetType.USER
                } else {
                    imageUrl = actor.imageOrAvatarUrl
                    roundImage = false
                }
                title = if (target!!.title != null) target.title else target.name
                actor.getDisplayName()
            }
            UpdateType.ACTOR_TARGET -> {
                targetId = target!!.id

                imageUrl = actor.imageOrAvatarUrl
                title = actor.getDisplayName()
                roundImage = true

                if (target!!.title != null) target.title else target.name
            }
            UpdateType.ACTOR -> {
                targetId = actor.id

                imageUrl = actor.imageOrAvatarUrl
                title = actor.getDisplayName()
                roundImage = true

                if (target!!.title != null) target.title else target.name
            }
            else -> {
                // Other update types, such as TARGET_ONLY, get the same fields as ACTOR.
                targetId = actor.id

                imageUrl = actor.imageOrAvatarUrl
                title = actor.getDisplayName()
                roundImage = true

                if (target!!.title != null) target.title else target.name
            }
        }
        subTitle = getVerbText(verb)

        // the verb text may carry a placeholder for the secondary name
        if (subTitle!!.contains("%1\$s"))
            // For a verb text of "joined %1$s" and a secondary name "Team", subTitle becomes
            // "joined Team".
            subTitle = String.format(subTitle!!, subsubTitle)

        ts = resource.ts
    }

    /**
     * Resolves the verb's string resource through the app context; subclasses may override it to
     * supply other text.
     */
    protected open fun getVerbText(verb: UpdateVerb): String {
        return App.appContext.getString(verb.updateString)
    }

    open val extrasArrayRes: Int
        get() {
            // Not-connected or received entries for open or approved groups and institutions get
            // join-style options before the update type is consulted.
            if (resource.resource.connectionStatus == ConnectionStatus.NOT_CONNECTED || resource.resource.connectionStatus == ConnectionStatus.RECEIVED) {
                if (type == TargetType.GROUP && resource.resource.target!!.access === GroupAccessType.OPEN) {
                    // canJoin must be exactly true, and false or null both pick the restricted
                    // array. For example, an open group with canJoin null gives
                    // updates_extras_for_open_group_restricted.
                    return if (resource.resource.canJoin == true) R.array.updates_extras_for_open_group else R.array.updates_extras_for_open_group_restricted
                } else if (type == TargetType.GROUP && resource.resource.target!!.access === GroupAccessType.APPROVED) {
                    return R.array.updates_extras_for_private_group
                } else if (type == TargetType.INSTITUTION && resource.resource.target!!.access === GroupAccessType.OPEN) {
                    return R.array.updates_extras_for_open_institution
                } else if (type == TargetType.INSTITUTION && resource.resource.target!!.access === GroupAccessType.APPROVED) {
                    return R.array.updates_extras_for_private_institution
                }
            }

            // An ACTOR case entry whose target is already followed matches no branch here and
            // drops to the default actor arrays.
            if (updateType === UpdateType.ACTOR) {
                if (type == TargetType.CASE && !resource.resource.target!!.followsTarget) {
                    return R.array.updates_extras_for_case
                } else if (type == TargetType.GROUP) {
                    return R.array.updates_extras_for_joined_group
                } else if (type == TargetType.INSTITUTION) {
                    return R.array.updates_extras_for_joined_institution
                } else if (type == TargetType.USER) {
                    // Reads the cached user on each access, so the result can change when
                    // hasPhoneNumber does.
                    return if (UserRepository.getCachedUser2(App.appContext).hasPhoneNumber())
                        R.array.updates_extras_for_resource_user
                    else
                        R.array.updates_extras_for_resource_user_unverified
                }
            } else if (updateType === UpdateType.TARGET_ONLY) {
                return R.array.updates_extras_for_target_only
            } else if (updateType === UpdateType.TARGET) {
                return if (UserRepository.getCachedUser2(App.appContext).hasPhoneNumber())
                    R.array.updates_extras_for_actor
                else
                    R.array.updates_extras_for_actor_unverified
            }

            // This is the default for all other combinations, chosen by the same phone-number
            // check.
            return if (UserRepository.getCachedUser2(App.appContext).hasPhoneNumber())
                R.array.updates_extras_for_actor
            else
                R.array.updates_extras_for_actor_unverified
        }

    open val targetTitle: String?
        get() {
            // Unlike extrasArrayRes, only NOT_CONNECTED entries take this early path, and the
            // group branches check the inherited access while the institution branches check the
            // target's.
            if (resource.resource.connectionStatus == ConnectionStatus.NOT_CONNECTED) {
                if (type == TargetType.GROUP && access === GroupAccessType.OPEN) {
                    return resource.resource.target!!.title
                } else if (type == TargetType.GROUP && access === GroupAccessType.APPROVED) {
                    return resource.resource.target!!.title
                } else if (type == TargetType.INSTITUTION && resource.resource.target!!.access === GroupAccessType.OPEN) {
                    return resource.resource.target!!.title
                } else if (type == TargetType.INSTITUTION && resource.resource.target!!.access === GroupAccessType.APPROVED) {
                    return resource.resource.target!!.title
                }
            }

            if (updateType === UpdateType.ACTOR) {
                if (type == TargetType.CASE && !resource.resource.target!!.followsTarget) {
                    return resource.resource.target!!.title
                } else if (type == TargetType.GROUP) {
                    return resource.resource.target!!.title
                } else if (type == TargetType.INSTITUTION) {
                    return resource.resource.target!!.title
                } else if (type == TargetType.USER) {
                    // User targets show their name rather than their title.
                    return resource.resource.target!!.name
                }
            } else if (updateType === UpdateType.TARGET) {
                return resource.resource.target!!.title
            }
            // The fallback, which includes MESSAGE and TARGET_ONLY updates, is the actor's display
            // name.
            return actor.getDisplayName()
        }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is UpdateItem) return false
        if (!super.equals(o)) return false

        val that = o
        // Compares the computed extrasArrayRes and targetTitle as well, so each equals call may
        // read the cached user.
        return if (resource != that.resource) false else if (actor != that.actor) false else if (updateType != that.updateType) false else if (verb != that.verb) false else if (ts != that.ts) false else if (subTitle != that.subTitle) false else if (score != that.score) false else if (roundImage != that.roundImage) false else if (isHidden != that.isHidden) false else if (targetId != that.targetId) false else if (extrasArrayRes != that.extrasArrayRes) false else targetTitle == that.targetTitle
    }

    override fun hashCode(): Int {
        // Only subtitle and title feed the hash; a null on either side becomes the text "null" in
        // the concatenation.
        return (subTitle + title).hashCode()
    }
}
