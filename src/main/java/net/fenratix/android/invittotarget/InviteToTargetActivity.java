/*
 * Runs the screen where the user picks network members to invite to a case or group, while
 * InviteToTargetPresenter holds the selection state and logic. The intent carries the target as a
 * JSON string plus an upload flag; onCreate builds the presenter from them, onResume attaches it
 * as both the view's presenter and the listener of the four member adapters, and onPause detaches
 * both again. Search input is debounced on a Timer before it reaches the presenter, and the tab
 * and pager listeners keep each other in step while reporting the selected index. The presenter
 * drives the UI back through the view methods for tabs, pages, lists, subtitle, spinners and
 * errors.
 */
package net.fenratix.android.invittotarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.fenratix.android.R;
import net.fenratix.android.api.ApiClient;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.base.BaseActivity;
import net.fenratix.android.listeners.ButtonClickListener;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupEntry;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ProgressSpinner;
import net.fenratix.android.views.ServerButton;

public class InviteToTargetActivity extends BaseActivity implements ButtonClickListener, InviteToTargetView {

    /**
     * Both factory methods store their JSON under this one key, so a case or a group reaches the
     * presenter as the same plain string.
     */
    private static final String KEY_CASE = "net.fenratix.android.invitetotarget.InviteToTargetActivity.CaseJson";
    private static final String UPLOAD_CASE_WHEN_DONE = "net.fenratix.android.invitetotarget.InviteToTargetActivity.UploadWhenDone";

    /**
     * Serializes the entry's Group, not the entry itself, and sets the upload flag to true;
     * onCreate reads the flag as false when the extra is absent.
     */
    public static Intent createIntentForGroup(Context context, GroupEntry entry) {
        Intent intent = new Intent(context, InviteToTargetActivity.class);
        String groupJson = ApiClient.getGson().toJson(entry.getGroup(), Group.class);
        intent.putExtra(KEY_CASE, groupJson);
        intent.putExtra(UPLOAD_CASE_WHEN_DONE, true);
        return intent;
    }

    public static Intent createIntentForCase(Context context, Case matchingCase) {
        Intent intent = new Intent(context, InviteToTargetActivity.class);
        String caseJson = ApiClient.getGson().toJson(matchingCase, Case.class);
        intent.putExtra(KEY_CASE, caseJson);
        intent.putExtra(UPLOAD_CASE_WHEN_DONE, true);
        return intent;
    }

    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindView(R.id.done_button) ServerButton doneButton;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.case_members_search_in_progress_spinner) ProgressSpinner progressSpinner;
    @BindView(R.id.case_members_search_view) EditText etSearch;
    @BindView(R.id.ll_members_subtitle) LinearLayout llSubtitle;
    @BindView(R.id.case_members_subtitle) TextView subtitle;
    @BindView(R.id.case_members_subtitle_action) TextView subtitleButton;
    @BindView(R.id.progress_bar_invite_to_target) ProgressBar progressBar;

    private InviteToTargetPresenter presenter;
    /**
     * The Timer is created with isDaemon false, so its thread stays alive until onDestroy cancels
     * it; searchTimerTask keeps the pending search so the next keystroke can cancel it.
     */
    private Timer searchTimer = new Timer(false);
    private TimerTask searchTimerTask;
    /**
     * Selecting a tab moves the pager, which fires onPageSelected and selects the same tab again;
     * that second selection only reaches the empty onTabReselected, so the loop stops, but
     * selectTab can receive the same index twice.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
            presenter.selectTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    private PagerAdapter pagerAdapter = null;
    private View.OnClickListener subtitleButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.toggleSelectAll();
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // getTabAt returns null for a position without a tab, for example if the pager has
            // pages before setTabs has run.
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
            presenter.selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.save();
        }
    };
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // searchTimer is null after onDestroy, and a cancelled Timer cannot schedule new
            // tasks, so keystrokes after that point are dropped.
            if (searchTimer == null) {
                return;
            }
            if (searchTimerTask != null) {
                searchTimerTask.cancel();
            }
            // Debounce: only pass the query on after typing pauses
            searchTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        showSpinner();
                        presenter.setSearchQuery(charSequence.toString());
                        if (TextUtils.isEmpty(charSequence)) {
                            hideSpinner();
                        }
                    });
                }
            };

            searchTimer.schedule(searchTimerTask, 500);
            // This runs on every keystroke, not after the delay, so the subtitle row disappears as
            // soon as the search box has text.
            updateSubtitleVisibility();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * The four adapters live as long as the activity and are shared by the pager pages, so their
     * data survives pages being destroyed and rebuilt.
     */
    private MemberAdapter colleaguesAdapter = new MemberAdapter(InviteToTargetPresenter.InviteToTargetAdapterType.Colleagues);
    private MemberAdapter groupsAdapter = new MemberAdapter(InviteToTargetPresenter.InviteToTargetAdapterType.Groups);
    private MemberAdapter allMembersAdapter = new MemberAdapter(InviteToTargetPresenter.InviteToTargetAdapterType.AllMembers);
    private MemberAdapter invitedAdapter = new MemberAdapter(InviteToTargetPresenter.InviteToTargetAdapterType.Invited);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.visibility_invite);

        setContentView(R.layout.activity_case_members);
        ButterKnife.bind(this);

        String caseJson = getIntent().getStringExtra(KEY_CASE);
        // The JSON string is handed over unparsed, and a missing upload extra means false.
        presenter = new InviteToTargetPresenter(caseJson, getIntent().getBooleanExtra(UPLOAD_CASE_WHEN_DONE, false));

        doneButton.setOnClickListener(doneClickListener);

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        viewPager.addOnPageChangeListener(pageChangeListener);

        etSearch.addTextChangedListener(searchTextWatcher);

        subtitleButton.setOnClickListener(subtitleButtonListener);

        VectorDrawableCompat searchIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_search, null);

        etSearch.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The presenter renders into the view first; only after that do the adapters get it as
        // their listener.
        presenter.attachAndRender(this);

        colleaguesAdapter.setListener(presenter);
        groupsAdapter.setListener(presenter);
        allMembersAdapter.setListener(presenter);
        invitedAdapter.setListener(presenter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        presenter.onDetach();

        // Clearing the listeners keeps item events from reaching the presenter while it is
        // detached.
        colleaguesAdapter.setListener(null);
        groupsAdapter.setListener(null);
        allMembersAdapter.setListener(null);
        invitedAdapter.setListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling drops any pending search task and ends the Timer thread, and the null makes
        // the text watcher ignore later changes.
        searchTimer.cancel();
        searchTimer = null;
    }

    @Override
    public void onPresenterDetached() {

    }

    public void showSpinner() {
        progressSpinner.show();
    }

    @Override
    public void hideSpinner() {
        progressSpinner.hide();
    }

    @Override
    public void showDoneWorking() {
        doneButton.setWorking(true);
    }

    @Override
    public void hideDoneWorking() {
        doneButton.setWorking(false);
    }

    /**
     * The whole subtitle row is hidden while searching or when the subtitle is empty, and the
     * action is also hidden when its own text is empty. Example: subtitle "3 selected", action
     * text null, empty search: row visible, action gone.
     */
    private void updateSubtitleVisibility() {
        boolean isSearching = !TextUtils.isEmpty(etSearch.getText());
        llSubtitle.setVisibility(isSearching || TextUtils.isEmpty(subtitle.getText()) ? View.GONE : View.VISIBLE);
        subtitleButton.setVisibility(isSearching || TextUtils.isEmpty(subtitleButton.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The secondary title becomes the search hint, and the action text is parsed as HTML; passing
     * null clears it so updateSubtitleVisibility hides the action.
     */
    @Override
    public void showSubtitle(String secondaryTitle, String subtitleText, String subtitleButtonText) {
        etSearch.setHint(secondaryTitle);
        subtitle.setText(subtitleText);
        if (subtitleButtonText != null) {
            //noinspection deprecation
            subtitleButton.setText(Html.fromHtml(subtitleButtonText));
        } else {
            //noinspection ConstantConditions
            subtitleButton.setText(null);
        }
        updateSubtitleVisibility();
    }

    @Override
    public String getStringResource(int resId) {
        return getString(resId);
    }

    @Override
    public void setTabs(List<String> tabTitles) {
        tabLayout.removeAllTabs();
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
    }

    @Override
    public void setTabTitle(int index, String title) {
        // index must name a tab created by the last setTabs call, since getTabAt is not
        // null-checked here.
        tabLayout.getTabAt(index).setText(title);
    }

    @Override
    public void setInvitedMembers(List<NetworkMember> invited) {
        // The invited list is filled through setInvitedMembers here, while setMembers with the
        // Invited type uses setItems on the same adapter.
        invitedAdapter.setInvitedMembers(invited);
    }

    @Override
    public void setMembers(InviteToTargetPresenter.InviteToTargetAdapterType type, List<NetworkMember> members) {
        switch (type) {
            case Colleagues:
                colleaguesAdapter.setItems(members);
                break;
            case Groups:
                groupsAdapter.setItems(members);
                break;
            case AllMembers:
                allMembersAdapter.setItems(members);
                break;
            case Invited:
                invitedAdapter.setItems(members);
                break;
        }
    }

    /**
     * With showGroups the pages are 0 Colleagues, 1 Groups, 2 All members, 3 Invited; without it
     * they are 0 Colleagues, 1 All members, 2 Invited. The tab titles come separately from
     * setTabs, so their count must match getCount for the tab and page sync to line up. Each call
     * replaces the adapter and starts a new page cache.
     */
    @Override
    public void setupPager(boolean showGroups) {
        pagerAdapter = new PagerAdapter() {
            // One RecyclerView is cached per position, so a page that is destroyed and rebuilt
            // reuses its view and layout manager.
            private RecyclerView[] pageViews = new RecyclerView[4];

            @Override
            public int getCount() {
                return showGroups ? 4 : 3;
            }

            @Override
            @NonNull
            public Object instantiateItem(ViewGroup container, int position) {
                if (pageViews[position] == null) {
                    RecyclerView recyclerView = new RecyclerView(InviteToTargetActivity.this);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(InviteToTargetActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    pageViews[position] = recyclerView;
                }
                RecyclerView recyclerView = pageViews[position];
                MemberAdapter adapter;
                switch (position) {
                    case 0:
                        adapter = colleaguesAdapter;
                        break;
                    case 1:
                        adapter = showGroups ? groupsAdapter : allMembersAdapter;
                        break;
                    case 2:
                        adapter = showGroups ? allMembersAdapter : invitedAdapter;
                        break;
                    default:
                        adapter = invitedAdapter;
                        break;
                }
                recyclerView.setAdapter(adapter);
                container.addView(recyclerView);
                return recyclerView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaching the adapter frees the shared adapter from an off-screen page before
                // the view is removed; the cached view is kept for reuse.
                pageViews[position].setAdapter(null);
                container.removeView(pageViews[position]);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity works because instantiateItem returns the page view itself as the key
                // object.
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onSecondaryClicked(ServerButton button) {

    }

    /**
     * The done button's own click goes to presenter.save through doneClickListener; this
     * ButtonClickListener callback simply closes the screen.
     */
    @Override
    public void onDoneClicked(ServerButton doneButton) {
        finish();
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig buildActionBar() {
        FenraTixActionBar.ActionBarConfig actionBarConfig = super.buildActionBar();
        // A close icon is shown when the upload flag is set, otherwise a back arrow.
        actionBarConfig.icon = getIntent().getBooleanExtra(UPLOAD_CASE_WHEN_DONE, false) ? "{md-close}" : "{md-arrow-back}";
        actionBarConfig.title = getString(R.string.visibility_invite);
        return actionBarConfig;
    }

    @Override
    public void showError(String message) {
        // A null or empty message falls back to the generic retry text.
        if (TextUtils.isEmpty(message)) {
            showErrorMessage(getString(R.string.error_happened_try_again));
        } else {
            showErrorMessage(message);
        }
    }

    @Override
    public void showTimeoutError() {
        showErrorMessage(getString(R.string.error_timeout));
    }

    @Override
    public void showGenericError() {
        showErrorMessage(getString(R.string.error_happened_try_again));
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);

    }
}
