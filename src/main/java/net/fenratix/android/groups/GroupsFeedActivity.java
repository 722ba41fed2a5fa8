/*
 * Lists either groups or institutions, chosen by the boolean extra "key_start_frag_type", and can
 * open a search fragment pre-filled from "key_search_term". A clicked group opens
 * GroupDetailsActivity. The same mode flag picks the fragment in onCreate and the title in
 * getActionBarConfig.
 */
package net.fenratix.android.groups;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import net.fenratix.android.R;
import net.fenratix.android.base.BaseActionBarActivity;
import net.fenratix.android.institutions.InstitutionListFragment;
import net.fenratix.android.signup.SearchNavigator;
import net.fenratix.android.views.FenraTixActionBar;

public class GroupsFeedActivity extends BaseActionBarActivity implements SearchNavigator.GroupSelectionListener {

    private boolean groupsMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the extra is missing, the default true selects groups.
        groupsMode = intent.getBooleanExtra("key_start_frag_type", true);
        Fragment feed = groupsMode
                ? new GroupsFragment() : new InstitutionListFragment();
        showFragment(feed);
        String searchTerm = intent.getStringExtra("key_search_term");
        // The search fragment is shown only for a non-null, non-empty term.
        if (!TextUtils.isEmpty(searchTerm)) {
            showSearchFragment(SearchNavigator.createSearchFragment(groupsMode, searchTerm));
        }
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig getActionBarConfig() {
        FenraTixActionBar.ActionBarConfig config = super.getActionBarConfig();
        config.leftButtonText = "{md-close}";
        config.rightButtonText = "{md-search}";
        config.titleText = getString(groupsMode
                ? R.string.network_Groups
                : R.string.network_Institutions);
        return config;
    }

    @Override
    public boolean canSelectGroup(Group group) {
        return false;
    }

    @Override
    public void onGroupClicked(Group group, boolean fromSearch) {
        // A null group is ignored.
        if (group != null) {
            startActivity(GroupDetailsActivity.createIntentForGroup(group));
        }
    }

    @Override
    public void onSelectionCleared() {
    }
}
