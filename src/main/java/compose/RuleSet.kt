/*
 * Collects GroupActionRules in the order they are added and answers two questions over them. One
 * is whether any rule makes the group action visible. The other is which join label the first
 * joinable rule gives, with Join as the fallback when the group has no label.
 */
package compose

import net.fenratix.android.orgs.models.Group

/**
 * The group action rules of the group details screen, asked together.
 */
class RuleSet {
    /**
     * Order matters, because firstErrorMessage takes the first rule that finds the group joinable.
     * With no rules, evaluate returns false and firstErrorMessage returns null.
     */
    private val rules = mutableListOf<GroupActionRules>()

    fun addRule(rule: GroupActionRules) {
        rules.add(rule)
    }

    /**
     * True when any rule shows its action for the group.
     */
    fun evaluate(group: Group, canInvite: Boolean, canJoin: Boolean): Boolean =
        rules.any { it.isActionVisible(group, canJoin, canInvite) }

    /**
     * The action label of the first rule that lets the user join the group, or null when none
     * does.
     */
    fun firstErrorMessage(group: Group): String? =
        rules.firstOrNull { it.isJoinable(group) }?.joinButtonLabel(group, group.joinLabel ?: "Join")
}
