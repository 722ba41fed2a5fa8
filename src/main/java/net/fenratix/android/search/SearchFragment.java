/*
 * Runs a two-tab search screen: a SearchView above a two-page ViewPager, where each page is a
 * RecyclerView (0 for content and cases, 1 for the network). Each change to the query text goes to
 * a SearchPresenter along with the current page. The SearchView2 methods implemented here are the
 * callbacks passed to that presenter through attach(this) in onResume: they swap adapters, feed in
 * members and toggle loading. Queries shorter than two characters skip the presenter and show
 * history or a default adapter instead. onAttach creates the presenter, onResume attaches it and
 * reloads the user's targets, onPause detaches it and onDestroy releases it.
 */
package net.fenratix.android.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.rx.ReplyObserver;

import app.analytics.Provider2;
import app.casesearch.CaseSearchFragment;
import app.feed.TabsChooserViewHolder;
import app.feed.promo.VerifyDialogDelegate;
import app.learning.InAppUrlRouter;
import app.learning.WebViewUrlOpener;
import app.specialty.feed.SpecialtyFeedFragment;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.SpacingItemDecoration;
import net.fenratix.android.UserCache;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.feed.models.GenericEntry;
import net.fenratix.android.feed.models.GenericFeedEntry;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixBaseFragment;
import net.fenratix.android.learning.LearningModule;
import net.fenratix.android.learning.LearningSeries;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.orgs.details.InstitutionDetailsActivity;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.profile.UserTargetResponse;
import net.fenratix.android.signup.InviteSomeoneFragment;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.ProguardKeepForTesting;

public class SearchFragment
        extends FenraTixBaseFragment
        implements TabsChooserViewHolder.TabSelectionListener, View.OnFocusChangeListener, SearchAdapter.SearchAdapterCallbacks, SearchResultsAdapter.OnQueryClickListener, MemberResultsAdapter.ResultsHolderCallbacks, SearchAdapter.SearchResultsListener, SearchView2 {

    /**
     * This flag is static, so it is shared by every instance. MemberResultsAdapter reads it when
     * it creates its spinner row.
     */
    public static boolean showLoadingProgress = true;
    /**
     * Recorded in showFragment and reused when the content view is built again, so the pager and
     * tab chooser reopen on the last tab.
     */
    private int selectedTab = 0;
    /**
     * Holds the last screen name sent to analytics, so trackScreen can drop repeats. onResume
     * resets it to null so that each resume logs the screen again.
     */
    private String lastScreenName = null;
    /**
     * restoreQuery turns this into a tab: true selects tab 0 and false selects tab 1.
     */
    private boolean queryIsPlaceholder = false;
    /**
     * An empty string means no query is waiting. onResume restores any other value once and then
     * resets it to empty.
     */
    private String pendingQuery = "";
    /**
     * Only page 0 allows submitting. onPageSelected updates this flag, and it starts out true.
     */
    private boolean submitEnabled = true;
    private FragmentActivity hostActivity;
    private VerifyDialogDelegate analyticsStore;

    public void setPendingQuery(boolean isPlaceholder, String query) {
        // The stored values are applied in the next onResume through restoreQuery.
        this.queryIsPlaceholder = isPlaceholder;
        // an empty query is stored as a marker so that it is not restored into the search view
        this.pendingQuery = TextUtils.isEmpty(query) ? "placeholder_for_null_query" : query;
    }

    @ProguardKeepForTesting
    public void setShouldShowLoadingProgress(boolean show) {
        showLoadingProgress = show;
    }

    private SearchAdapter contentSearch;

    private SearchCategoryAdapter networkResults;

    private SearchResultsAdapter caseHistory, networkHistory;

    private SpecialtySearchAdapter caseResults;

    private SearchPresenter presenter;

    private boolean needsReload = false;

    /**
     * Indexed by pager position. An entry stays null until SearchPagerAdapter creates that page,
     * so readers must check for null.
     */
    private RecyclerView[] recyclerViews = new RecyclerView[2];

    private SearchView searchView;
    private ViewPager pager;

    private TabsChooserViewHolder categoryChooser;

    private SpinnerAdapter spinnerAdapter = new SpinnerAdapter();

    private MemberResultsAdapter memberAdapter;

    /**
     * Compares by identity and returns -1 when the view is not one of the pages.
     */
    private int indexOfRecyclerView(RecyclerView rv) {
        for (int i = 0; i < recyclerViews.length; i++) {
            if (recyclerViews[i] == rv) {
                return i;
            }
        }
        return -1;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Index 0 returns the case history, and any other index returns the network history.
     */
    private RecyclerView.Adapter<?> historyFor(int index) {
        if (index == 0) {
            return caseHistory;
        } else {
            return networkHistory;
        }

    }

    /**
     * The bounds check skips the -1 that indexOfRecyclerView returns for a view it does not know.
     */
    private void trackTab(int index) {
        if (index < recyclerViews.length && index >= 0 && recyclerViews.length != 0) {
            String screen;
            if (index == 0) {
                screen = "Search cases";
                // The length is checked on the search view's text, but the text added to the name
                // comes from contentSearch.getQuery(). Example: once three or more characters are
                // typed, the name becomes "Search cases - query " followed by that value.
                if (searchView.getQuery().length() >= 3) {
                    screen += " - query " + contentSearch.getQuery();
                }
            } else {
                screen = "Search network";
            }
            trackScreen(screen);

        }
    }

    /**
     * The same name twice in a row is logged only once.
     */
    private void trackScreen(String s) {
        if (lastScreenName != null && lastScreenName.equals(s)) {
            return;
        }

        lastScreenName = s;
        AnalyticsTracker.logScreen(getActivity(), s);
        AnalyticsTracker.sanitizeScreenName(getActivity(), s);
    }

    /**
     * Needs hostActivity, so it must run while the fragment is attached. It is called on every
     * resume, and again on becoming visible after a failed load.
     */
    private void loadUserTarget() {
        String userKey = UserRepository.getCachedUser2(hostActivity.getApplication()).getId();
        UserRepository.getUserTargetResponse(userKey).subscribe(new ReplyObserver<ResponseReply<UserTargetResponse>>() {
            @Override
            public void onError(Throwable e) {
                // The flag makes onVisibilityChanged try again the next time the fragment becomes
                // visible.
                needsReload = true;
                showError(e.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ResponseReply<UserTargetResponse> response) {
                // Replaces the spinner-backed default for tab 0 with the loaded adapter. Tab 0 is
                // refreshed only if its page already exists, and otherwise instantiateItem picks
                // the new adapter up later.
                needsReload = false;
                caseResults = new SpecialtySearchAdapter(response.getResponse(), (RootNavigationActivity) getActivity());
                if (recyclerViews[0] != null) {
                    refreshResults(0);
                }
            }
        });
    }

    /**
     * Runs from onResume only after categoryChooser and searchView exist.
     */
    private void restoreQuery() {
        int tabIndex = queryIsPlaceholder ? 0 : 1;
        categoryChooser.selectTab(tabIndex);
        if (!pendingQuery.equals("placeholder_for_null_query")) {
            // Passing false sets the text without submitting. The text change still reaches
            // onQueryTextChange, which forwards it to the presenter.
            searchView.setQuery(pendingQuery, false);
        }
    }

    private void notifyAdapters() {
        for (RecyclerView recyclerView : recyclerViews) {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Example: "ca" goes to the presenter, while "c" or an empty query shows the tab's default
     * adapter directly without consulting history.
     */
    private void refreshResults(int selectedTabPosition) {
        if (searchView.getQuery().length() >= 2) {
            presenter.updateSearch(searchView.getQuery().toString(), selectedTabPosition);
        } else {
            showAdapter(getAdapterForType(selectedTabPosition), recyclerViews[selectedTabPosition]);
        }

    }

    @Override
    public void onConnectClick(NetworkMember member) {
        presenter.openMember(member);
    }

    @Override
    public void onSearchFinished() {


    }

    @Override
    public void showGroup(Group group) {
        startActivity(GroupDetailsActivity.createIntentFromGroup(group, "Search"));
    }

    @Override
    public void onItemClick() {
        if (getActivity() instanceof FenraTixBaseActivity) {
            InviteSomeoneFragment invitePeersFragment = new InviteSomeoneFragment();
            ((FenraTixBaseActivity) getActivity()).showOverlay(invitePeersFragment);
        }
    }

    /**
     * A null list becomes an empty list, so the adapter falls back to its empty state. The notify
     * is needed because setMembers does not refresh the view.
     */
    @Override
    public void showMembers(List<NetworkMember> members) {
        if (members != null) {
            memberAdapter.setMembers(members);
        } else {
            memberAdapter.setMembers(new ArrayList<>());
        }

        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSpecialtySelected(Specialty specialty) {
        FragmentActivity activity = getActivity();

        hideKeyboard();
        SpecialtyFeedFragment fragmentToShow = SpecialtyFeedFragment.Companion.newInstance(specialty);
        ((FenraTixBaseActivity) activity).showFragment(fragmentToShow);
    }

    @Override
    public void openWebPage(String url) {
        InAppUrlRouter.Companion.handleUrl(requireContext(), url);
    }


    @Override
    public void onLearningEntryClicked(GenericFeedEntry<?> entry) {
        // Only learning modules and series are routed, and any other target is ignored.
        // requireNonNull throws if the module or series has no URL.
        if (entry.getTarget() instanceof LearningModule) {
            InAppUrlRouter.Companion.handleUrl(requireContext(), Objects.requireNonNull(((LearningModule) entry.getTarget()).getUrl()));
        } else if (entry.getTarget() instanceof LearningSeries) {
            InAppUrlRouter.Companion.handleUrl(requireContext(), Objects.requireNonNull(((LearningSeries) entry.getTarget()).getUrl()));
        }
    }

    /**
     * Returns early when the page does not exist yet or already shows this adapter. Otherwise,
     * before replacing an existing adapter, it logs the screen for that page's tab.
     */
    @Override
    public void showAdapter(RecyclerView.Adapter<?> model, RecyclerView view) {
        if (view == null || view.getAdapter() == model) {
            // nothing to do
        } else {
            if (view.getAdapter() != null) {
                int oldTabIndex = indexOfRecyclerView(view);
                trackTab(oldTabIndex);
            }

            view.setAdapter(model);
        }
    }

    /**
     * The user is cached before the presenter opens it.
     */
    @Override
    public void onUserClicked(BasicUser user, int position) {
        UserCache.cacheUser(user);
        presenter.open(user);


    }

    @Override
    public View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.frag_search, container, false);
        // Keeps the keyboard hidden when the screen opens. The search view is also made
        // non-focusable, and a tap expands it instead.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        pager = view.findViewById(R.id.search_view_pager);

        searchView = view.findViewById(R.id.search_search_view);
        searchView.setOnClickListener(view1 -> searchView.onActionViewExpanded());
        searchView.setFocusable(false);

        pager.setAdapter(new SearchPagerAdapter());

        // Adapters are created only when missing, so they and their data survive a rebuild of the
        // fragment's view.
        if (contentSearch == null) {
            contentSearch = new SearchAdapter(this, this, hostActivity);
        }

        if (networkResults == null) {
            networkResults = new SearchCategoryAdapter((FenraTixBaseActivity) getActivity());
        }

        if (memberAdapter == null) {
            memberAdapter = new MemberResultsAdapter(this);
        }

        if (caseHistory == null) {
            // Each history adapter supplies its own query key and header string. One serves case
            // searches and the other network searches.
            caseHistory = new SearchResultsAdapter(this) {
                @Override
                protected String getQuery() {
                    return "case_search_key";
                }

                @Override
                protected int getHeaderResId() {
                    return R.string.search_recent_case_searches;
                }
            };
        }

        if (networkHistory == null) {
            networkHistory = new SearchResultsAdapter(this) {
                @Override
                protected String getQuery() {
                    return "members_search_key";
                }

                @Override
                protected int getHeaderResId() {
                    return R.string.search_recent_network_searches;
                }
            };
        }

        searchView.setOnQueryTextFocusChangeListener(this);

        // searchView must already be assigned here and before refreshResults below, because both
        // read its query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FenraTixBaseActivity activity = (FenraTixBaseActivity) getActivity();
                // Returns false when the fragment has no activity, so the submit is not treated as
                // handled.
                if (activity == null) {
                    return false;
                }

                // A case search opens only for a non-empty query, on page 0, and when
                // contentSearch is not empty. The keyboard is hidden either way.
                if (!TextUtils.isEmpty(query) && submitEnabled && !contentSearch.isEmpty()) {
                    activity.showFragment(CaseSearchFragment.Companion.newInstance(query));
                }

                hideKeyboard();
                searchView.clearFocus();
                return true;
            }

            // Every change, including clearing the text, goes to the presenter with the page
            // currently shown.
            @Override
            public boolean onQueryTextChange(String newText) {
                presenter.updateSearch(newText, pager.getCurrentItem());
                return true;
            }
        });

        String[] textTabs = {
                getString(R.string.search_content),
                getString(R.string.search_network)
        };

        // A non-null caseResults means targets were already loaded before this view was built, so
        // the chooser is restored to the saved tab.
        if (caseResults == null) {
            categoryChooser = new TabsChooserViewHolder(this, view.findViewById(R.id.search_category_chooser), textTabs);
        } else {
            categoryChooser = new TabsChooserViewHolder(this, view.findViewById(R.id.search_category_chooser), textTabs, selectedTab);
        }

        pager.setCurrentItem(selectedTab);

        categoryChooser.syncWithViewPager(pager);

        // Builds the initial content for the saved tab. If its page does not exist yet,
        // showAdapter returns early, and instantiateItem refreshes the page once it is created.
        refreshResults(selectedTab);

        return view;
    }

    /**
     * Only logs an analytics event with the query. The two flags are ignored.
     */
    @Override
    public void showQuery(String query, boolean isNetworkQuery, boolean isQueryWithResults) {
        AnalyticsTracker.trackEventWithTargets("Search", "Query network", query, Provider2.DEFAULT);
    }

    /**
     * Tab 0 shows the one-row spinner until loadUserTarget supplies caseResults. Any other index
     * returns the network results.
     */
    @Override
    public RecyclerView.Adapter getAdapterForType(int type) {

        if (type == 0) {
            if (caseResults != null) {
                return caseResults;
            }
            return spinnerAdapter;
        } else return networkResults;
    }

    /**
     * Logging tab 0 again after a query runs records a new screen name when the query text has
     * changed.
     */
    @Override
    public void onQueryExecuted(String query) {


        if (pager.getCurrentItem() == 0) {
            trackTab(0);
        }
    }

    /**
     * May return null when that page has not been created yet.
     */
    @Override
    public RecyclerView getRecyclerView(int selectedTabPosition) {
        return recyclerViews[selectedTabPosition];
    }

    /**
     * History replaces the default adapter only when it has more than one row.
     */
    @Override
    public void onShortQuery(int selectedTabPosition) {
        if (historyFor(selectedTabPosition).getItemCount() > 1) {
            showAdapter(historyFor(selectedTabPosition), recyclerViews[selectedTabPosition]);
        } else {
            showAdapter(getAdapterForType(selectedTabPosition), recyclerViews[selectedTabPosition]);
        }
    }

    @Override
    public MemberResultsAdapter getMembersModel() {
        return memberAdapter;

    }

    @Override
    public void onFeedEntryClicked(GenericFeedEntry<?> entry) {
        presenter.open(entry);
    }

    @Override
    public void showErrorMessage(String message) {
        showError(message);
    }

    @Override
    public void hideLoading() {
        memberAdapter.setLoading(false);
    }

    /**
     * Reloads only if the last target load failed, and clears the flag first so the reload is not
     * triggered twice.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible && needsReload) {
            needsReload = false;
            loadUserTarget();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2216 is the profile opened from onResultClicked. A successful result
        // carries the user as JSON, and that user replaces the member row with the same id.
        if (requestCode == 2216 && resultCode == Activity.RESULT_OK && data != null) {
            String userJson = data.getStringExtra("user_profile_json");
            BasicUser user = BaseRepository.getGson2().fromJson(userJson, BasicUser.class);
            memberAdapter.updateUser(user);

        } else if (requestCode == 2216 && resultCode == 2217 && data != null) {
            String memberKey = data.getStringExtra("user_key");

            if (memberKey != null) {
                showError(getString(R.string.Profile_not_found));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoading() {
        memberAdapter.setLoading(true);
    }

    /**
     * A new presenter is created on each attach. hostActivity stays null when the context is not a
     * FragmentActivity, and that null is still passed to VerifyDialogDelegate.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity) context;
        }
        presenter = new SearchPresenter();
        analyticsStore = new VerifyDialogDelegate(hostActivity);
    }

    @Override
    public void onDetach() {
        hostActivity = null;
        analyticsStore = null;
        super.onDetach();
    }

    @Override
    public VerifyDialogDelegate getAnalyticsStore() {
        return this.analyticsStore;
    }

    /**
     * Users open a profile for a result, which onActivityResult handles under 2216. Feed entries
     * are routed by their target's screen id.
     */
    @Override
    public void onResultClicked(Object o) {
        if (o instanceof BasicUser) {
            Intent intent = ProfileActivity.createIntentForResult(((BasicUser) o).getId(), this.getActivity());
            startActivityForResult(intent, 2216);
        } else if (o instanceof GenericFeedEntry) {
            GenericEntry entry = (GenericFeedEntry) o;
            String screen = ((BaseTarget) entry.getTarget()).getScreenId();

            // Targets whose screen id is "resource" open case details. Any other target is treated
            // as a URL, which is opened only if its host is a FenraTix host and is otherwise just
            // logged.
            if (screen != null && screen.contentEquals("resource")) {
                Intent i = new Intent(getActivity(), CaseDetailsActivity.class);
                i.putExtra("net.fenratix.android.cases.CASE", (Parcelable) entry.getTarget());

                // Started from the host activity, so the result for request 3315 goes to that
                // activity rather than to this fragment's onActivityResult.
                hostActivity.startActivityForResult(i, 3315);
            } else {
                final String url = ((BaseTarget) entry.getTarget()).getUrl();

                try {
                    final URI uri = new URI(url);
                    InAppUrlRouter urlRouter = new InAppUrlRouter(new WebViewUrlOpener(requireContext()));
                    if (urlRouter.matchesInAppHost(uri)) {
                        urlRouter.open(uri);
                    } else {
                        // log URLs we can't handle
                        Logger.warn(uri.getHost() + " is not an internal url");
                    }
                } catch (URISyntaxException e) {
                    Logger.error("Unable to pass URL to URI", e);
                }
            }
        }
    }

    @Override
    public void onFeedEntryViewed(GenericFeedEntry<?> entry) {

    }

    /**
     * The view is refreshed whenever the search view gains or loses focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == searchView) {
            refreshResults(pager.getCurrentItem());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.detach();
    }

    @Override
    public void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    /**
     * The presenter is attached before anything here can trigger a search through trackTab,
     * loadUserTarget or restoreQuery.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.attach(this);

        lastScreenName = null;
        trackTab(pager.getCurrentItem());

        loadUserTarget();

        // The page listener is installed again on every resume. submitEnabled changes only when a
        // page is selected.
        categoryChooser.setPageListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                submitEnabled = position == 0;
                trackTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Redraws both pages so that any data changed while the fragment was paused is shown.
        notifyAdapters();

        // pendingQuery starts as "" and is cleared after each restore, so the restore runs only
        // once per setPendingQuery call.
        if (!TextUtils.isEmpty(pendingQuery)) {
            restoreQuery();
            pendingQuery = "";
        }
    }

    @Override
    public SearchAdapter getQueryModel() {
        return contentSearch;
    }

    /**
     * The page is refreshed first and the tab is recorded afterwards. The source argument is not
     * used.
     */
    @Override
    public void showFragment(RecyclerView.ItemAnimator source, int position) {

        refreshResults(position);

        selectedTab = position;
    }

    @Override
    public void showSpecialtyGroup(Group group) {
        startActivity(InstitutionDetailsActivity.Companion.createIntentFromGroup(group, "Search"));
    }

    /**
     * The text is set without submitting, but the change still runs a search through
     * onQueryTextChange.
     */
    @Override
    public void onQueryClick(String query) {
        searchView.setQuery(query, false);
    }

    /**
     * A single spinner row that tab 0 shows while the user's targets are loading. Binding does
     * nothing because the row has no data.
     */
    class SpinnerAdapter extends RecyclerView.Adapter<SearchItemViewHolder> {

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onBindViewHolder(SearchItemViewHolder holder, int position) {

        }

        @Override
        public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new SearchItemViewHolder(getActivity().getLayoutInflater().inflate(R.layout.row_spinner, parent, false)) {
            };
        }
    }

    /**
     * Two pages, each a fresh RecyclerView. The view itself is the page key, so isViewFromObject
     * compares by identity.
     */
    private class SearchPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setId(R.id.search_recycler_view);

            // Stored before refreshResults, because refreshResults and showAdapter look up the
            // page by its index.
            recyclerViews[position] = recyclerView;

            refreshResults(position);

            // Converts 1 dp to whole pixels for the spacing between rows. For example, a density
            // of 2.0 gives 2 px.
            int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, getResources().getDisplayMetrics());

            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));

            container.addView(recyclerView);
            return recyclerView;

        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
