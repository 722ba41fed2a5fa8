/*
 * Keeps the state of one invite screen: the target being invited to, the loaded lists of
 * colleagues, group members, existing members and search results, the members picked so far, the
 * current tab and which tabs have loaded. Selection changes go through add and remove methods that
 * keep the selected list free of duplicates. hasChanges compares that list with the target's
 * current members to tell whether there is anything to save. Lists passed to the setters are
 * stored as given, not copied, while getSelectedMembers hands out a copy.
 */
package net.fenratix.android.invitetotarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.network.NetworkMember;

class InviteSelection {
    InviteSelection(BaseTarget target, boolean canInvite, boolean uploadWhenDone) {
        this.target = target;
        this.canInvite = canInvite;
        this.uploadWhenDone = uploadWhenDone;
        resetTabLoaded();
    }

    private BaseTarget target; // something that can have members: could be Case or Group
    private List<NetworkMember> allMembers = new ArrayList<>();
    private List<NetworkMember> selectedMembers = new ArrayList<>();
    private boolean canInvite;
    private List<NetworkMember> colleagues = new ArrayList<>();
    private List<NetworkMember> groupMembers = null;
    private List<NetworkMember> searchResults = null;
    private String searchText;
    private boolean uploadWhenDone;

    /**
     * Compares regardless of order: both lists are copied and sorted by NetworkMember's natural
     * order before equals. So [A,B] and [B,A] match, while [A,B] and [A,B,C] fail early on size.
     * Two nulls count as equal, one null as different.
     */
    private boolean sameMembers(List<NetworkMember> a, List<NetworkMember> b) {
        if ((a == null && b == null))
            return true;
        if ((a == null && b != null) || (a != null && b == null) || (a.size() != b.size()))
            return false;
        List<NetworkMember> sortedA = new ArrayList<>(a);
        List<NetworkMember> sortedB = new ArrayList<>(b);
        Collections.sort(sortedA);
        Collections.sort(sortedB);
        return sortedA.equals(sortedB);
    }

    void setSearchText(String searchText) {
        this.searchText = searchText;
    }
    void setSearchResults(List<NetworkMember> searchResults) {
        this.searchResults = searchResults;
    }

    void markTabLoaded(int index) {
        tabLoaded[index] = true;
    }

    boolean getCanInvite() {
        return canInvite;
    }

    void setTab(InviteToTargetPresenter.Tab tab) {
        this.tab = tab;
    }

    /**
     * Bulk add used for whole lists. It skips nulls, members already selected, and any BasicUser
     * whose isMember() is true, unlike addMember, which only skips nulls and duplicates.
     */
    void addMembers(List<? extends NetworkMember> users) {
        if (users == null || users.size() == 0)
            return;
        for (NetworkMember user : users)
            if (user != null && !selectedMembers.contains(user) && !(user instanceof BasicUser && ((BasicUser) user).isMember()))
                selectedMembers.add(user);
    }

    void addMember(NetworkMember user) {
        if (user != null && !selectedMembers.contains(user))
            selectedMembers.add(user);
    }

    private InviteToTargetPresenter.Tab tab = InviteToTargetPresenter.Tab.Colleagues;

    InviteToTargetPresenter.Tab getTab() {
        return tab;
    }

    public Case getCase() {
        if (target instanceof Case)
            return (Case) target;
        return null;
    }

    public List<NetworkMember> getColleagues() {
        return colleagues;
    }

    /**
     * Returns a copy, so callers can iterate or change it without altering the selection.
     */
    List<NetworkMember> getSelectedMembers() {
        return new ArrayList<>(selectedMembers);
    }

    public List<NetworkMember> getGroupMembers() {
        return groupMembers;
    }
    public List<NetworkMember> getAllMembers() {
        return allMembers;
    }
    public BaseTarget getTarget() {
        return target;
    }

    String getSearchText() {
        return searchText;
    }

    List<NetworkMember> getSearchResults() {
        return searchResults;
    }

    boolean isUploadWhenDone() {
        return uploadWhenDone;
    }

    /**
     * True when the selection holds different elements from allMembers, in any order; e.g.
     * removing one existing member or adding a new one makes it true.
     */
    public boolean hasChanges() {
        return !sameMembers(allMembers, selectedMembers);
    }

    /**
     * One flag per tab position 0 to 3; indices outside that range throw
     * ArrayIndexOutOfBoundsException in the mark, unmark and query methods.
     */
    private boolean[] tabLoaded = new boolean[4];

    void resetTabLoaded() {
        tabLoaded = new boolean[4]; // reset all to false
    }

    void unmarkTabLoaded(int index) {
        tabLoaded[index] = false;
    }

    boolean isSelected(NetworkMember user) {
        return selectedMembers.contains(user);
    }

    boolean isInAllMembers(NetworkMember user) {
        return allMembers.contains(user);
    }

    boolean isTabLoaded(int index) {
        return tabLoaded[index];
    }

    int getSelectedCount() {
        return selectedMembers.size();
    }

    void removeMembers(List<? extends NetworkMember> users) {
        if (users == null)
            return;
        // The contains check guards remove. Since the add methods never store duplicates, removing
        // one occurrence clears the member fully.
        for (NetworkMember user : users) {
            if (user != null && selectedMembers.contains(user))
                selectedMembers.remove(user);
        }
    }

    void removeMember(NetworkMember user) {
        if (user != null && selectedMembers.contains(user))
            selectedMembers.remove(user);
    }

    public void setColleagues(List<NetworkMember> colleagues) {
        this.colleagues = colleagues;
    }

    public void setGroupMembers(List<NetworkMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setAllMembers(List<NetworkMember> allMembers) {
        this.allMembers = allMembers;
    }

    public void setTarget(BaseTarget target) {
        this.target = target;
    }
}
