/*
 * Holds one case group's fixed target, name, id and optional group kind, plus mutable entry,
 * followers and like and comment counts.
 */
package app.casedetails

import net.fenratix.android.api.BasicUser
import net.fenratix.android.api.models.BaseTarget
import net.fenratix.android.feed.models.CommentedFeedEntry
import net.fenratix.android.orgs.GroupsRepository

class CaseGroupState(
    val target: BaseTarget,
    val name: String?,
    val groupId: String,
    val callback: GroupsRepository.GroupKind?
) {

    var entry: CommentedFeedEntry? = null
    val followers: MutableList<BasicUser> = mutableListOf()
    var likeCount: Int = 0
    var commentCount: Int = 0

}
