/*
 * Immutable holder of where a feed entry was opened from, used as FeedEntryPresenter's model.
 * navigateBack compares the source with the groups-feed constant and otherwise uses the group id
 * and org type to fetch the group.
 */
package net.fenratix.android.feed;

import net.fenratix.android.orgs.GroupsManager;

/**
 * Where a feed entry was opened from: the create-case source and, for a group or institution, the
 * group to go back to. A null source means the entry was not opened from a group.
 */
public class FeedEntryParams {

    private final String createCaseSource;
    private final String groupId;
    /**
     * Read only when the source is not the groups feed; navigateBack calls getSingularName on it,
     * so it must then be non-null.
     */
    private final GroupsManager.OrgType orgType;

    public FeedEntryParams(String createCaseSource, String groupId, GroupsManager.OrgType orgType) {
        this.createCaseSource = createCaseSource;
        this.groupId = groupId;
        this.orgType = orgType;
    }

    public String getCreateCaseSource() {
        return createCaseSource;
    }

    public String getGroupId() {
        return groupId;
    }

    public GroupsManager.OrgType getOrgType() {
        return orgType;
    }
}
