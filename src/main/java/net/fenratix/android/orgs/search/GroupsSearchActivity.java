/*
 * Search screen for groups or institutions. The kind and an optional starting term come from
 * intent extras, and every text change in the always-open SearchView goes to a
 * GroupsSearchPresenter. The presenter calls back through the GroupsSearchView methods to show
 * progress, messages and results. It is built in onCreate, attached in onResume and detached in
 * onPause. openGroupDetails sends a chosen group to a web route or a details screen, and a group
 * handed back from there is passed on to this screen's caller with result code 1.
 */
package net.fenratix.android.orgs.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import app.groups.search.GroupsSearchAdapter;
import app.analytics.Provider2;
import app.learning.InAppUrlRouter;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.global.BaseActivity;
import net.fenratix.android.orgs.GroupsRepository;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.details.InstitutionDetailsActivity;
import net.fenratix.android.orgs.feed.GroupsFeedActivity;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.utils.App;
import net.fenratix.android.views.EndlessScrollListener;

public class GroupsSearchActivity extends BaseActivity implements GroupsSearchView {


    /**
     * onActivityResult acts only on results returned under this code, which openGroupDetails uses
     * for both details screens.
     */
    public static int REQUEST_CODE = 104;

    /**
     * Built on the App context; the kind goes in as a Serializable under org_type, and onCreate
     * reads it back with getSerializableExtra.
     */
    public static Intent newIntent(GroupsRepository.GroupKind orgType) {
        Intent intent = new Intent(App.getAppContext(), GroupsSearchActivity.class);
        intent.putExtra("org_type", orgType);
        return intent;
    }

    /**
     * With a term, the presenter's first empty updateView puts it into the search box via
     * setSearchQuery. If the term has more than two characters, the resulting text change starts
     * the search.
     */
    public static Intent newIntentWithSearchTerm(GroupsRepository.GroupKind orgType, String searchTerm) {
        Intent intent = new Intent(App.getAppContext(), GroupsSearchActivity.class);
        intent.putExtra("org_type", orgType);
        intent.putExtra("key_search_term", searchTerm);
        return intent;
    }

    GroupsSearchAdapter adapter;
    GroupsSearchPresenter presenter;

    /**
     * Focus comes first so the keyboard has a target; SHOW_IMPLICIT lets the system decline the
     * request.
     */
    private void showKeyboard() {
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new GroupsSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard();
            }
        });
        // Loads the given page with no delay; requestPage treats page 1 as a new search and skips
        // pages above the last reply's page count.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, 1) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                presenter.requestPage(0, page);
            }
        });
    }

    private void setupSearchView() {

        searchView.setQueryHint("Search");

        //we want this to be open at all times
        searchView.setIconifiedByDefault(false);

        //to remove the searchicon in the searchview
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageDrawable(null);

        //change the hint text color
        TextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.fenratix_color_cloudy_white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clearing the box and the programmatic setQuery from setSearchQuery also arrive
                // here.
                presenter.onQueryChanged(s);
                return true;
            }
        });

        //Make keyboard hide after search
        searchTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
            }
            // Every editor action is consumed, not only search and done.
            return true;
        });
    }

    @Override
    public void clearMessage() {
        tvMessage.setVisibility(View.GONE);
    }

    @Override
    public void showSearchPrompt(String type) {
        tvMessage.setVisibility(View.VISIBLE);
        // The format string receives the plural kind name from the presenter, such as groups.
        tvMessage.setText(String.format(getResources().getString(R.string.groups_search_search_for_groups), type));
    }

    @Override
    public void showNoResults(String type) {
        tvMessage.setVisibility(View.VISIBLE);
        // The presenter passes the current query here, so the format string receives the search
        // text.
        tvMessage.setText(String.format(getResources().getString(R.string.search_no_items_matching), type));
    }

    /**
     * A failed search shows its error in the message line, where the prompt and "no results" go.
     */
    @Override
    public void showErrorMessage(String message) {
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(message);
    }

    @Override
    public void setSearchQuery(String query) {
        // Passing true also fires onQueryTextSubmit, which returns false; the text change is what
        // reaches the presenter.
        searchView.setQuery(query, true);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void openGroupDetails(Group org) {

        // A web_page screen id with a URL goes to the in-app URL router. Otherwise institutions,
        // and every other type, open their details screen for a result, tagged with the Group
        // search source.
        if ("web_page".equals(org.getScreenId()) && org.getUrl() != null) {
            InAppUrlRouter.Companion.handleUrl(this, org.getUrl());
        } else if (org.getType() == Typeable.TargetType.INSTITUTION) {
            this.startActivityForResult(InstitutionDetailsActivity.Companion.newIntent(org.getId(), org.getType(), "Group search"), REQUEST_CODE);
        } else {
            this.startActivityForResult(GroupDetailsActivity.createIntentFromIds(org.getId(), org.getDisplayName(), org.getType(), "Group search"), REQUEST_CODE);
        }
    }

    @Override
    public void hideLoadMoreProgress() {
        progressBarLoadMore.setVisibility(View.GONE);
    }

    @Override
    public void showGroups(List<Group> list) {
        // Receives the whole list gathered so far for this query, not just the newest page.
        adapter.setItems(list);
    }

    @Override
    public void showLoadMoreProgress() {
        progressBarLoadMore.setVisibility(View.VISIBLE);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 1 with a group in the intent is forwarded unchanged to this screen's
        // caller; other results are dropped, and super is not called.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            if (GroupsFeedActivity.Companion.getGroupFromIntent(data) != null) {
                setResult(1, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_search);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // These run after ButterKnife.bind has filled the view fields. Their listeners reach
        // presenter only when they fire, which is after it is created below.
        setupRecyclerView();
        setupSearchView();

        // Without the extras, the kind defaults to GROUPS and the term to an empty string.
        GroupsRepository.GroupKind orgType = GroupsRepository.GroupKind.GROUPS;

        if (getIntent().getSerializableExtra("org_type") != null) {
            orgType = (GroupsRepository.GroupKind) getIntent().getSerializableExtra("org_type");
        }


        String searchTerm = "";

        if (getIntent().getStringExtra("key_search_term") != null) {
            searchTerm = getIntent().getStringExtra("key_search_term");
        }

        presenter = new GroupsSearchPresenter(orgType, searchTerm);
        showKeyboard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching here, after onCreate has built the presenter, lets it reach the views again
        // after each pause.
        presenter.attachView(this);
    }

    @Override
    public void trackQuery(String query, String type) {

        // Any type other than groups is logged as an institutions query.
        AnalyticsTracker.trackEventWithTargets("Search", type.equals("groups") ? "Query groups" : "Query institutions", query, Provider2.DEFAULT);
    }

    @Override
    public void hideMessage() {
        tvMessage.setVisibility(View.GONE);
    }

    /**
     * Assigned by GroupsSearchActivity_ViewBinding during ButterKnife.bind; the fields are
     * package-private so that class can set them.
     */
    @BindView(R.id.groups_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.search_view)
    SearchView searchView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.progress_bar_load_more)
    ProgressBar progressBarLoadMore;

    @BindView(R.id.tv_message)
    TextView tvMessage;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
}
