/*
 * Builds the group or institution search screen and defines the contract of the screen that hosts
 * it. GroupSelectionListener turns the search screen's callbacks into its own: the selected check
 * asks canSelectGroup, a toggle becomes a click from search, and Done clears the selection.
 */
package net.fenratix.android.signup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.search.SearchGroupFrag;

/**
 * Opens the group and institution search for a screen that lists them.
 */
public final class SearchNavigator {

    /**
     * Only static members, so the class is never instantiated.
     */
    private SearchNavigator() {
    }

    /**
     * A screen that hosts the search: it decides which groups can be picked and what a click does.
     * The search screen reports to it through {@link SearchGroupFrag.GroupSearchListener}.
     */
    public interface GroupSelectionListener extends SearchGroupFrag.GroupSearchListener {
        boolean canSelectGroup(Group group);

        void onGroupClicked(Group group, boolean fromSearch);

        void onSelectionCleared();

        @Override
        default boolean isGroupSelected(Group group) {
            // In the search, a group counts as selected exactly when the host says it can be
            // selected.
            return canSelectGroup(group);
        }

        @Override
        default void onGroupToggled(Group group, boolean isAdd) {
            // isAdd is not passed on, so adding and removing both arrive as the same click with
            // fromSearch true.
            onGroupClicked(group, true);
        }

        @Override
        default void onDoneClicked() {
            onSelectionCleared();
        }
    }

    /**
     * The search for groups, or for institutions when groupsMode is false, started with the term.
     */
    public static Fragment createSearchFragment(boolean groupsMode, String searchTerm) {
        SearchGroupFrag frag = new SearchGroupFrag();
        Bundle args = new Bundle();
        // groupsMode true searches groups and false searches institutions.
        args.putBoolean("key_is_groups", groupsMode);
        args.putString("key_search_term", searchTerm);
        frag.setArguments(args);
        return frag;
    }
}
