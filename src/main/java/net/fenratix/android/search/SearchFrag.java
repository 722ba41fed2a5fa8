/*
 * Runs a two-page search screen: page 0 searches content (cases) and page 1 searches the network,
 * each page being a RecyclerView that SearchPagerAdapter creates and stores in lists. Typing in
 * the SearchView forwards the query and current page index to the presenter, which is attached in
 * onResume and detached in onPause. The overridden navigator and adapter-host methods swap
 * adapters, fill the member list and open tapped targets. While a query is shorter than two
 * characters, a page shows its default adapter: a spinner row until the user's targets load and
 * specialty results afterwards, or the network category adapter. Analytics screen names are logged
 * only when they change.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fullstory.FS;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.search.SearchCategoryChooser;
import app.learning.InAppUrlRouter;
import app.learning.WebViewUrlOpener;
import loading.LoaderHelper;
import observers.BaseObserver;
import app.analytics.Provider2;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.SpacingItemDecoration;
import net.fenratix.android.UserStore;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.UserSession;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.feed.cases.search.SearchCasesFrag;
import net.fenratix.android.feed.cases.specialty.SpecialtyCasesFrag;
import net.fenratix.android.feed.models.GenericFeedEntry;
import net.fenratix.android.global.FenraTixActivity;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FenraTixFragment;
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
import net.fenratix.android.utils.Preconditions;
import net.fenratix.android.utils.ProguardKeepForTesting;

public class SearchFrag extends FenraTixFragment implements SearchCategoryChooser.OnCategorySelectedListener, View.OnFocusChangeListener, SearchDataSource.Callbacks, RecentSearchesAdapter.Listener, MemberListAdapter.Listener, SearchDataSource.AdapterHost, SearchNavigator {

    /**
     * Static, so a value set through setShouldShowLoadingProgress is shared by every instance of
     * this fragment.
     */
    public static boolean showLoadingProgress = true;
    /**
     * One list per pager page, indexed by page position; an entry stays null until the pager
     * instantiates that page, so code that uses it checks for null first.
     */
    @SuppressWarnings("CanBeFinal")
    private RecyclerView[] lists = new RecyclerView[2];

    private ViewPager pager;

    private SearchCategoryChooser categoryChooser;
    private SearchCategoryAdapter networkSearchAdapter;
    private SpecialtySearchAdapter caseResultsAdapter;
    private MemberListAdapter memberAdapter;
    /**
     * Shows a single loading row on the cases page until caseResultsAdapter has been built from
     * the user's targets.
     */
    private SpinnerRowAdapter spinnerAdapter = new SpinnerRowAdapter();

    /**
     * refreshList shows these history adapters only when they hold more than one item.
     */
    private RecentSearchesAdapter networkHistoryAdapter;
    private RecentSearchesAdapter caseHistoryAdapter;

    @SuppressWarnings("FieldCanBeLocal")
    private SearchView searchView;
    /**
     * Last name sent to analytics; trackScreen drops repeats, and onResume clears it so the
     * current tab is logged again.
     */
    private String lastScreenName = null;
    /**
     * Kept across view recreation so the pager and chooser reopen on the tab chosen last.
     */
    private int selectedTab = 0;
    private SearchDataSource dataSource;
    /**
     * Set when loading user targets fails; onRootStateChanged retries the load when this fragment
     * becomes root again.
     */
    private boolean needsReload = false;
    private FragmentActivity activity;
    /**
     * Holds "placeholder_for_null_query" when an empty query was requested, so the string stays
     * non-empty and onResume still restores the tab.
     */
    private String pendingQuery = "";
    /**
     * Holds the visible argument of setPendingQuery; restoreQuery selects tab 0 when it is true
     * and tab 1 when it is false.
     */
    private boolean queryHidden = false;
    /**
     * Updated on every page change; a submitted query opens case search results only while this is
     * true.
     */
    private boolean isCaseTab = true;
    private LoaderHelper loaderHelper;
    private SearchPresenter presenter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.frag_search, container, false);
        // Keeps the soft keyboard hidden when the screen opens, until the user taps the search
        // box.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        pager = (ViewPager) view.findViewById(R.id.search_view_pager);

        searchView = (SearchView) view.findViewById(R.id.search_search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
        // Without focus of its own the search view stays collapsed until the click listener above
        // expands it.
        searchView.setFocusable(false);
        pager.setAdapter(new SearchPagerAdapter());

        // The data source and adapters are created only when null, so they and their contents are
        // reused when the view is recreated.
        if (dataSource == null) {
            dataSource = new SearchDataSource(this, this, activity);
        }
        if (networkSearchAdapter == null) {
            networkSearchAdapter = new SearchCategoryAdapter((FenraTixBaseActivity) getActivity());
        }
        if (memberAdapter == null) {
            memberAdapter = new MemberListAdapter(this);
        }
        if (caseHistoryAdapter == null) {
            // Both history adapters differ only in storage key and title, so each tab keeps its
            // own separate list of recent searches.
            caseHistoryAdapter = new RecentSearchesAdapter(this) {
                @Override
                protected String getStorageKey() {
                    return "case_search_key";
                }

                @Override
                protected int getTitleRes() {
                    return R.string.search_recent_case_searches;
                }
            };
        }
        if (networkHistoryAdapter == null) {
            networkHistoryAdapter = new RecentSearchesAdapter(this) {
                @Override
                protected String getStorageKey() {
                    return "members_search_key";
                }

                @Override
                protected int getTitleRes() {
                    return R.string.search_recent_network_searches;
                }
            };
        }

        searchView.setOnQueryTextFocusChangeListener(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FenraTixActivity activity = (FenraTixActivity) getActivity();
                if (activity == null) {
                    return false;
                }
                // Only a non-empty query on the cases tab opens a case search screen, and only
                // when the data source does not take the submit itself; the keyboard is hidden and
                // focus cleared in every case.
                if (!TextUtils.isEmpty(query) && isCaseTab && !dataSource.handlesSubmit()) {
                    activity.pushFragment(SearchCasesFrag.Companion.newInstance(query));
                }
                hideKeyboard();
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every text change goes to the presenter with the visible page, including empty
                // or one-character queries.
                presenter.search(query, pager.getCurrentItem());
                return true;
            }
        });

        View categoryChooserV = view.findViewById(R.id.search_category_chooser);
        String[] categories = new String[] {
                getString(R.string.search_content),
                getString(R.string.search_network)
        };
        // The saved tab is passed to the chooser only once case results have been built; before
        // that the chooser uses its own starting selection.
        if (caseResultsAdapter == null) {
            categoryChooser = new SearchCategoryChooser(this, categoryChooserV, categories);
        } else {
            categoryChooser = new SearchCategoryChooser(this, categoryChooserV, categories, selectedTab);
        }
        pager.setCurrentItem(selectedTab);
        categoryChooser.setViewPager(pager);
        // Fills the selected page; if the pager has not yet created that page's list, showAdapter
        // ignores the null list.
        runSearch(selectedTab);

        // Tags the search box, pager and chooser with the fs-unmask class of the FullStory SDK so
        // their content is recorded unmasked.
        FS.addClass(searchView, "fs-unmask");
        FS.addClass(pager, "fs-unmask");
        FS.addClass(view.findViewById(R.id.search_category_chooser), "fs-unmask");

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2216 is the profile opened by openTarget: RESULT_OK carries the user as JSON,
        // which replaces that member's row, while result code 2217 with a user_key shows a
        // not-found error.
        if (requestCode == 2216 && resultCode == Activity.RESULT_OK && data != null) {
            BasicUser user = BaseRepository.getGson().fromJson(data.getStringExtra("user_profile_json"), BasicUser.class);
            memberAdapter.updateUser(user);
        } else if (requestCode == 2216 && resultCode == 2217 && data != null && data.getStringExtra("user_key") != null) {
            showError(getString(R.string.Profile_not_found));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares by identity and returns -1 when the list is not one of the pages; trackTab ignores
     * -1.
     */
    private int indexOfList(RecyclerView list) {
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] == list) {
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
     * Index 0 maps to the case history and any other index to the network history.
     */
    private RecyclerView.Adapter<?> adapterAt(int idx) {
        switch (idx) {
            case 0:
                return caseHistoryAdapter;
            default:
                return networkHistoryAdapter;
        }
    }

    private void trackTab(int idx) {
        // Bounds guard that turns an out-of-range index, such as -1 from indexOfList, into a
        // no-op.
        if (idx >= lists.length || idx < 0 || lists.length == 0) {
            return;
        }
        String eventName = null;
        switch (idx) {
            case 0:
                // With three or more characters the event includes the data source's label, giving
                // "Search cases - query " plus the label; with "ab" it is just "Search cases".
                if (searchView.getQuery().length() >= 3) {
                    eventName = "Search cases - query " + dataSource.getQueryLabel();
                } else {
                    eventName = "Search cases";
                }
                break;
            case 1:
                eventName = "Search network";
                break;
        }
        trackScreen(eventName);
    }

    private void trackScreen(String eventName) {
        // Logs and sets the screen only when the name differs from the previous one, so repeated
        // tab checks do not produce duplicate events.
        if (lastScreenName == null || !lastScreenName.equals(eventName)) {
            lastScreenName = eventName;
            AnalyticsTracker.logScreenView(getActivity(), eventName);
            AnalyticsTracker.setCurrentScreen(getActivity(), eventName);
        }
    }

    /**
     * Called on every resume: success rebuilds caseResultsAdapter from the response and reruns the
     * cases search so the spinner row is replaced, and failure sets needsReload and shows the
     * error message.
     */
    private void loadUserTargets() {
        String userId = UserSession.getCurrentUser(activity.getApplication()).getId();
        UserSession.getUserTargets(userId).subscribeWith(new BaseObserver<ResponseReply<UserTargetResponse>>() {
            @Override
            public void onNext(ResponseReply<UserTargetResponse> replies) {
                needsReload = false;
                caseResultsAdapter = new SpecialtySearchAdapter<>(replies.getResponse(), (RootNavigationActivity) getActivity());
                if (lists[0] != null) {
                    runSearch(0);
                }
            }

            @Override
            public void onError(Throwable e) {
                needsReload = true;
                showError(e.getMessage());
            }

            @Override
            public void onComplete() { }
        });
    }

    private void restoreQuery() {
        // Maps queryHidden to a tab: false selects the network tab at index 1 and true selects the
        // cases tab at index 0.
        int startIndex = (!queryHidden)? 1 : 0;
        categoryChooser.selectCategory(startIndex);

        // For the placeholder only the tab changes and the search text is left as it is.
        if (!pendingQuery.equals("placeholder_for_null_query")) {
            searchView.setQuery(pendingQuery, false);
        }
    }

    private void notifyAdapters() {
        for (RecyclerView list : lists) {
            if (list != null && list.getAdapter() != null) {
                list.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void runSearch(int idx) {
        // Searches from two characters up, so "ab" goes to the presenter while "a" or an empty box
        // shows the page's default adapter.
        if (searchView.getQuery().length() >= 2) {
            presenter.search(searchView.getQuery().toString(), idx);
        } else {
            showAdapter(getDefaultAdapter(idx), lists[idx]);
        }
    }

    @SuppressWarnings("unused")
    @ProguardKeepForTesting
    public void setShouldShowLoadingProgress(boolean value) {
        showLoadingProgress = value;
    }

    @Override
    public void onNetworkMemberClicked(NetworkMember member) {
        presenter.openMember(member);
    }

    @Override
    public void onSearchStarted() {
    }

    @Override
    public void onUserClicked(BasicUser user, int position) {
        // Saves the user to UserStore before the presenter handles the selection.
        UserStore.save(user);
        presenter.onTargetSelected(user);
    }

    @Override
    public void refreshList(int idx) {
        // Show recent searches when there are any, otherwise the default content
        if (adapterAt(idx).getItemCount() > 1) {
            showAdapter(adapterAt(idx), lists[idx]);
        } else {
            showAdapter(getDefaultAdapter(idx), lists[idx]);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Both gaining and losing focus rerun the search for the visible page.
        if (view == searchView) {
            runSearch(pager.getCurrentItem());
        }
    }

    @Override
    public void onRootStateChanged(boolean isRoot) {
        super.onRootStateChanged(isRoot);
        // The flag is cleared before retrying; loadUserTargets sets it again if the retry also
        // fails.
        if (isRoot && needsReload) {
            needsReload = false;
            loadUserTargets();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept only when the context is a FragmentActivity; the LoaderHelper below
        // is built from that field.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        // A new presenter is made on each attach; it is bound to this fragment in onResume.
        presenter = new SearchPresenter();
        loaderHelper = new LoaderHelper(activity);
    }

    @Override
    public void onDetach() {
        activity = null;
        loaderHelper = null;
        super.onDetach();
    }

    @Override
    public void onCategorySelected(RecyclerView.ItemAnimator tab, int index) {
        runSearch(index);
        // Stored so a recreated view reopens this tab.
        selectedTab = index;
    }

    @Override
    public void setSearchQuery(String query) {
        searchView.setQuery(query, false);
    }

    @Override
    public void openInvite() {
        if (getActivity() instanceof FenraTixActivity) {
            ((FenraTixActivity) getActivity()).presentFragment(new InviteSomeoneFragment());
        }
    }

    @Override
    public void showAdapter(RecyclerView.Adapter<?> adapter, RecyclerView list) {
        // Swaps only when the adapter actually changes, and logs the tab only when an adapter is
        // being replaced, not on a list's first assignment.
        if (list != null && list.getAdapter() != adapter) {
            if (list.getAdapter() != null) {
                trackTab(indexOfList(list));
            }
            list.setAdapter(adapter);
        }
    }

    @Override
    public RecyclerView.Adapter getDefaultAdapter(int idx) {
        switch (idx) {
            case 0:
                // The cases page shows the spinner row until user targets have loaded.
                if (caseResultsAdapter == null) {
                    return spinnerAdapter;
                } else {
                    return caseResultsAdapter;
                }
            default:
                return networkSearchAdapter;
        }
    }

    @Override
    public SearchDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public MemberListAdapter getMemberAdapter() {
        return memberAdapter;
    }

    @Override
    public void onNetworkQuery(String membersQuery, boolean append, boolean silent) {
        AnalyticsTracker.logEvent("Search", "Query network", membersQuery, Provider2.DEFAULT);
    }

    @Override
    public void onCaseQueryChanged(String query) {
        // Logs only while the cases page is visible; trackTab then adds the query label for
        // queries of three or more characters.
        if (pager.getCurrentItem() == 0) {
            trackTab(0);
        }
    }

    @Override
    public void openLearningEntry(GenericFeedEntry<?> entry) {
        // Only learning modules and series have URLs routed; entries with other targets are
        // ignored.
        if (entry.getTarget() instanceof LearningModule) {
            InAppUrlRouter.Companion.handleUrl(requireContext(), ((LearningModule) entry.getTarget()).getUrl());
        } else if (entry.getTarget() instanceof LearningSeries) {
            InAppUrlRouter.Companion.handleUrl(requireContext(), ((LearningSeries) entry.getTarget()).getUrl());
        }
    }

    @Override
    public void showMembersLoading() {
        memberAdapter.setLoading(true);
    }

    @Override
    public void showMembers(List<NetworkMember> items) {
        // A null result is replaced with an empty list so the adapter always holds a list,
        // followed by a full refresh.
        if (items != null) {
            memberAdapter.setMembers(items);
        } else {
            memberAdapter.setMembers(new ArrayList<NetworkMember>());
        }
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideMembersLoading() {
        memberAdapter.setLoading(false);
    }

    @Override
    public void openGroup(Group group) {
        startActivity(GroupDetailsActivity.createIntentFromGroup(group, "Search"));
    }

    @Override
    public void openInstitution(Group institution) {
        startActivity(InstitutionDetailsActivity.Companion.newIntent(institution, "Search"));
    }

    @Override
    public void openSpecialty(Specialty item) {
        hideKeyboard();
        SpecialtyCasesFrag frag = SpecialtyCasesFrag.Companion.newInstance(item);
        ((FenraTixActivity) getActivity()).pushFragment(frag);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attach(this);
        // Cleared so trackTab logs the current tab even if it is unchanged since the last pause.
        lastScreenName = null;
        trackTab(pager.getCurrentItem());
        loadUserTargets();
        // Page changes keep isCaseTab in step with the visible page and log the new tab.
        categoryChooser.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
             @Override
             public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

             }

             @Override
             public void onPageSelected(int position) {
                 isCaseTab = (position == 0);
                 trackTab(position);
             }

             @Override
             public void onPageScrollStateChanged(int state) {

             }
         });
                // Refreshes every existing page's adapter after resuming.
                notifyAdapters();
        // A pending query is applied once and then cleared; the placeholder counts as non-empty,
        // so an empty request still selects its tab.
        if (!TextUtils.isEmpty(pendingQuery)) {
            restoreQuery();
            pendingQuery = "";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.detach();
    }

    @Override
    public void onDestroy() {
        // Released in onDestroy rather than with the view, because the data source is reused
        // across view recreation.
        if (dataSource != null) {
            dataSource.release();
        }
        super.onDestroy();
    }

    @Override
    public void openLink(String link) {
        InAppUrlRouter.Companion.handleUrl(requireContext(), link);
    }

    @Override
    public void onEntryClicked(@Nullable GenericFeedEntry<?> targetEntry) {
        presenter.onTargetSelected(targetEntry);
    }

    @Override
    public void onEntryDisplayed(GenericFeedEntry<?> entry) {
    }

    @Override
    public void onSearchError(String message) {
        showError(message);
    }

    @Override
    public void openTarget(Object target) {

        if (target instanceof BasicUser) {
            // Opens the profile for result, with request 2216 handled in onActivityResult.
            startActivityForResult(ProfileActivity.createIntentForResult(((BasicUser) target).getId(), getActivity()), 2216);
            return;
        } else if (target instanceof GenericFeedEntry) {
            // Open case details, or route the entry's link inside the app
            GenericFeedEntry<BaseTarget> feedEntry = (GenericFeedEntry<BaseTarget>) target;
            String type = feedEntry.getTarget().getScreenId();
            // Entries whose screen id is "resource" open case details, started through the host
            // activity with request 3315, so that result goes to the activity rather than this
            // fragment.
            if (type != null && type.contentEquals("resource")) {
                Intent intent = new Intent(getActivity(), CaseDetailsActivity.class);
                intent.putExtra("net.fenratix.android.cases.CASE", (Parcelable) feedEntry.getTarget());
                activity.startActivityForResult(intent, 3315);
                return;
            } else {
                // Other entries open their URL only when its host matches the in-app router; other
                // hosts are logged as a warning and unparsable URLs are logged as errors.
                String urlString = feedEntry.getTarget().getUrl();
                try {
                    URI uri = new URI(urlString);
                    WebViewUrlOpener urlOpener = new WebViewUrlOpener(requireContext());
                    InAppUrlRouter urlRouter = new InAppUrlRouter(urlOpener);

                    if (urlRouter.matchesInAppHost(uri)) {
                        urlRouter.open(uri);
                    } else {
                        Preconditions.logWarning(uri.getHost() + " is not an internal url");
                    }
                } catch (URISyntaxException e) {
                    Preconditions.logError("Unable to pass URL to URI", e);
                }
            }
        }
    }

    @Override
    public LoaderHelper getLoaderHelper() {
        return loaderHelper;
    }

    @Override
    public RecyclerView getList(int idx) {
        // Valid indexes are 0 and 1; the result is null until the pager has created that page.
        return lists[idx];
    }

    /**
     * Has two pages; each time a page is created it builds a new RecyclerView, records it in lists
     * at its position, fills it through runSearch and adds spacing.
     */
    private class SearchPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView list = new RecyclerView(SearchFrag.this.getActivity());
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setId(R.id.search_recycler_view);
            lists[position] = list;
            runSearch(position);
            // Converts 1dp to pixels and truncates to int, e.g. 3 pixels on a screen with density
            // 3.0.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            list.addItemDecoration(new SpacingItemDecoration(margin));
            container.addView(list);
            return list;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its RecyclerView itself.
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view but leaves the old entry in lists until the page is created again.
            container.removeView((View) object);
        }
    }

    /**
     * Always reports one row inflated from the spinner layout, with nothing to bind.
     */
    class SpinnerRowAdapter extends RecyclerView.Adapter<SearchRowHolder> {

        @NonNull
        @Override
        public SearchRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SearchRowHolder(getActivity().getLayoutInflater().inflate(R.layout.row_spinner, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(@NonNull SearchRowHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Stores an empty or null query as the placeholder so that onResume still restores the tab;
     * visible goes into queryHidden, so true selects tab 0 and false selects tab 1.
     */
    public void setPendingQuery(boolean visible, String query) {
        queryHidden = visible;
        pendingQuery = TextUtils.isEmpty(query) ? "placeholder_for_null_query" : query;
    }
}
