/*
 * Builds an UpdateTarget from another one by copying its own fields and the GroupCase fields it
 * inherits. Every value is taken from the source in init, so the new object starts as a copy
 * except where noted below.
 */
package net.fenratix.android.feed.models

import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupCase
import net.fenratix.android.utils.ProguardKeep

@ProguardKeep
open class UpdateTarget(updateTarget: UpdateTarget) : GroupCase() {
    var access: GroupAccessType
        private set
    private val slug: String
    val hasImage: Boolean
    private val verificationStatus: String
    val followsTarget: Boolean
    val body: String
    val name: String

    init {
        access = updateTarget.access
        url = updateTarget.url
        slug = updateTarget.slug
        hasImage = updateTarget.hasImage
        verificationStatus = updateTarget.verificationStatus
        avatarUrl = updateTarget.avatarUrl
        followsTarget = updateTarget.followsTarget
        recommendedFor = updateTarget.recommendedFor
        fileCount = updateTarget.fileCount
        createdBy = updateTarget.createdBy
        visibility = updateTarget.visibility
        description = updateTarget.description
        createdAt = updateTarget.createdAt
        // A null status is skipped, which leaves whatever value GroupCase gives status.
        updateTarget.status?.let { status = it }
        type = updateTarget.type
        // Filled from the source's imageOrAvatarUrl, not from its imageUrl.
        imageUrl = updateTarget.imageOrAvatarUrl
        title = updateTarget.title
        category = updateTarget.category
        id = updateTarget.id
        body = updateTarget.body
        name = updateTarget.name
        access = updateTarget.access
    }
}
