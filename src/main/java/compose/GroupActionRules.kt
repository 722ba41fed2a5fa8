/*
 * Base for rule sets that drive a group action button; subclasses decide label, joinability and
 * visibility, and share the type and connection checks below, which compare the group's fields
 * with fixed enum values.
 */
package compose

import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.Typeable
import net.fenratix.android.orgs.models.Group

abstract class GroupActionRules {

    fun isGroup(group: Group) :Boolean{
        return group.type == Typeable.TargetType.GROUP
    }

    fun isInstitution(group: Group) :Boolean{
        return group.type == Typeable.TargetType.INSTITUTION;
    }

    fun isNotConnected(group: Group):Boolean {
        return group.getConnectionStatus()  == ConnectionStatus.NOT_CONNECTED;
    }
    abstract fun joinButtonLabel(group: Group,joinButtonText:String) :String
    abstract fun isJoinable(group: Group) :Boolean
    /**
     * Both flags go to every rule set; FollowRules reads only isJoinButtonPropVisible and
     * InviteRules only showInviteButton.
     */
    abstract fun isActionVisible(group: Group, isJoinButtonPropVisible: Boolean, showInviteButton: Boolean): Boolean

}
