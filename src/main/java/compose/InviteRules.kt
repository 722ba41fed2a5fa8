/*
 * Rules for an invite action, offered only to members whose connection to the group is CONFIRMED.
 */
package compose

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.orgs.models.Group

class InviteRules : GroupActionRules() {
    /**
     * The caller's joinButtonText is ignored; the label is always the same fixed phrase.
     */
    override fun joinButtonLabel(group: Group, joinButtonText: String) = "Invite a colleague"

    override fun isJoinable(group: Group): Boolean {
        return group.getConnectionStatus() == ConnectionStatus.CONFIRMED
    }

    override fun isActionVisible(group: Group, isJoinButtonPropVisible: Boolean, showInviteButton: Boolean): Boolean {
        // Unlike isJoinable, visibility also needs the caller's showInviteButton flag.
        return group.getConnectionStatus() == ConnectionStatus.CONFIRMED && showInviteButton
    }
}
