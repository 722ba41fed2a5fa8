/*
 * Holds menu rules in insertion order. build concatenates the items of every rule whose isAllowed
 * matches, in that order, so items appear twice if two matching rules both return them.
 */
package net.fenratix.android.utils

import net.fenratix.android.orgs.models.GroupEntryData

class GroupMenuRegistry {
    private val rules: MutableList<MenuItemProvider> = ArrayList()

    fun add(menuRule: MenuItemProvider) {
        this.rules.add(menuRule)
    }

    fun build(
        groupEntry: GroupEntryData,
        isAdmin: Boolean
    ): List<IdTitleItem> {
        return rules
            .filter {
                it.isAllowed(groupEntry)
            }
            .map { it.getMenuItems(isAdmin, groupEntry) }
            .flatten()
            .toList()
    }
}
