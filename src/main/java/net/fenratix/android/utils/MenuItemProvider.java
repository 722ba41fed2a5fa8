/*
 * Abstract source of group menu items, chosen by admin status and the group entry, plus an
 * isAllowed check on a group entry.
 */
package net.fenratix.android.utils;

import java.util.List;

import net.fenratix.android.orgs.models.GroupEntryData;

public abstract class MenuItemProvider {
    public abstract List<IdTitleItem> getMenuItems(boolean isAdmin, GroupEntryData groupEntry);
    public abstract boolean isAllowed(GroupEntryData groupEntry);
}
