/*
 * Feed entry targeting a GroupCase; getUserIds returns the JSON users list as read, which is null
 * when the key is absent.
 */
package net.fenratix.android.orgs.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.fenratix.android.feed.models.GenericFeedEntry;

public class GroupCaseEntry extends GenericFeedEntry<GroupCase> {

    @SerializedName("users")
    private List<String> userIds;

    private boolean canEdit = false;

    @Override
    public List<String> getUserIds() {
        return userIds;
    }
}
