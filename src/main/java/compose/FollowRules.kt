/*
 * Decides the label, joinability and visibility of a follow or join action on a Group; GROUP-typed
 * targets keep the caller's join text, and every other type is labelled Follow.
 */
package compose

import net.fenratix.android.orgs.models.Group

class FollowRules : GroupActionRules() {
    override fun joinButtonLabel(group: Group, joinButtonText: String) :String{
        if(isGroup(group)){
            return joinButtonText;
        }
        return "Follow";
    }

    override fun isJoinable(group: Group) :Boolean{
        // Joinability depends on isApprovalRequired rather than isOpen, and still requires that no
        // connection exists yet.
        return group.isApprovalRequired && isNotConnected(group)
    }

    override fun isActionVisible(group: Group, isJoinButtonPropVisible: Boolean, showInviteButton: Boolean) :Boolean {
        // Only the GROUP case honours isJoinButtonPropVisible, so an open, unconnected institution
        // shows the action even when that flag is false.
        val isVisibleForGroup = group.isOpen && isNotConnected(group) && isGroup(group) && isJoinButtonPropVisible;
        val isVisibleForInstituion = group.isOpen && isNotConnected(group) && isInstitution(
            group
        );
        return isVisibleForGroup || isVisibleForInstituion;
    }

}
