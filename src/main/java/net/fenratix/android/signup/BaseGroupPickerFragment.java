/*
 * Maintains the picker's list of chosen groups, sorted so its current first entry stays pinned and
 * the rest follow by display name. The list is created lazily by getSelectedGroups or on the first
 * onResume, and onResume also seeds it with a copy of the subclass's getAvailableGroups. Selection
 * callbacks toggle entries, addGroupToFront pins one, and resetGroups reloads the list outside
 * search mode. resetGroups, addGroupToFront, removeMember and setGroupSelected use the list
 * directly, so one of the two initializers must run first.
 */
package net.fenratix.android.signup;

import app.groups.search.GroupSearchFragment;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;

public abstract class BaseGroupPickerFragment extends ActionBarFrameActivity implements GroupSearchFragment.SelectionListener {

    private List<Group> selectedGroups;
    private List<Group> createGroupsCopy() {
        return new ArrayList<>(getAvailableGroups());
    }

    protected abstract List<Group> getAvailableGroups();

    /**
     * Keeps the current head of the list first and orders the rest by display name; the head is
     * taken before the sort starts.
     */
    private void sortGroups() {
        final Group first = selectedGroups.isEmpty() ? null : selectedGroups.get(0);
        // Comparison is by reference, so only the captured instance stays first and an equal-named
        // copy sorts by name. Example: [Gamma, Beta, Alpha] becomes [Gamma, Alpha, Beta].
        Collections.sort(selectedGroups, (lhs, rhs) -> {
            if (lhs == first) {
                return rhs == first ? 0 : -1;
            }
            if (rhs == first) {
                return 1;
            }
            return lhs.getDisplayName().compareTo(rhs.getDisplayName());
        });
    }

    private void loadGroups() {
        List<Group> availableGroups = createGroupsCopy();

        if (availableGroups != null) {
            selectedGroups.addAll(availableGroups);
            sortGroups();
        }
    }

    @Override
    public void handleBack() {
        onBackPressed();
        // The top fragment is checked after the first pop, so this is the screen the user is
        // returning to.
        if (getTopFragment() instanceof SignupInstitutionsFragment && selectedGroups.size() == 0) {
            // Nothing was picked, so leave the institutions screen as well
            onBackPressed();
        }
    }

    /**
     * Creates the list lazily, so early callers get an empty list instead of null. The list
     * returned is the live one, so changes a caller makes alter the selection.
     */
    public final List<Group> getSelectedGroups() {
        if (selectedGroups == null) {
            selectedGroups = new ArrayList<>();
        }
        return selectedGroups;
    }

    public final void removeMember(NetworkMember member) {
        selectedGroups.remove(member);
    }
    /**
     * In search mode the selection is left as it is; otherwise it is emptied and refilled from
     * getAvailableGroups, which drops manual picks.
     */
    public void resetGroups(boolean searchMode) {
        if (!searchMode) {
            selectedGroups.clear();
            loadGroups();
        }
    }
    public void addGroupToFront(Group g) {
        if (selectedGroups.contains(g)) {
            selectedGroups.remove(g);
        }
        // Removing the group first avoids a duplicate, and index 0 makes it the head that
        // sortGroups pins.
        selectedGroups.add(0, g);
        sortGroups();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume seeds the list, so later resumes keep the user's choices.
        if (selectedGroups == null) {
            selectedGroups = new ArrayList<>();
            loadGroups();
        }
    }

    @Override
    public final void setGroupSelected(Group g, boolean selected) {
        if (selected) {
            // Use the already listed instance with the same name, if any
            for (Group group : selectedGroups) {
                // Matching by display name means the list's own instance is used for contains and
                // remove below.
                if (TextUtils.equals(group.getDisplayName(), g.getDisplayName())) {
                    g = group;
                    break;
                }
            }
        }
        // Membership is toggled whatever the flag says; the flag only enables the name lookup. For
        // example, selected=false on an unlisted group adds it.
        if (!selectedGroups.contains(g)) {
            selectedGroups.add(g);
        }
        else {
            selectedGroups.remove(g);
        }
        sortGroups();
    }
}
