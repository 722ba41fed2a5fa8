/*
 * Hosts the invite screen: a search field, a row of tabs over a ViewPager of member lists, a
 * subtitle row with an optional select-all action, and a done button. onCreate builds an
 * InviteToTargetPresenter from the intent's target and upload flag. The presenter then drives the
 * screen through the InviteView callbacks, such as showTabs, setGroupsEnabled, showMembers and
 * setActionLabels. The presenter and the four list adapters are linked only between onResume and
 * onPause, so list events and view callbacks reach each other only while the activity is in the
 * foreground. Typing is forwarded to the presenter on a delay, through a Timer whose task hops
 * back to the UI thread.
 */
package net.fenratix.android.invitetotarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import listeners.ServerButtonListener;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.fenratix.android.R;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.BaseCase;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupEntry;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ProgressSpinner;
import net.fenratix.android.views.ServerButton;

public class InviteToTargetActivity extends ActionBarFrameActivity implements ServerButtonListener, InviteView {
    @BindView(R.id.tab_layout)         TabLayout tabLayout;
    @BindView(R.id.done_button)        ServerButton doneButton;
    @BindView(R.id.view_pager)         ViewPager viewPager;
    @BindView(R.id.case_members_search_in_progress_spinner)
    ProgressSpinner progressSpinner;
    @BindView(R.id.case_members_search_view) TextInputLayout etSearch;
    @BindView(R.id.ll_members_subtitle) LinearLayout llSubtitle;
    @BindView(R.id.case_members_subtitle) TextView subtitle;
    @BindView(R.id.case_members_subtitle_action) TextView subtitleButton;
    @BindView(R.id.progress_bar_invite_to_target) ProgressBar progressBar;
    InviteToTargetPresenter presenter;

    /**
     * Non-daemon timer thread that runs the delayed search tasks; it is cancelled and set to null
     * in onDestroy.
     */
    Timer searchTimer = new Timer(false);
    /**
     * The pending search task, kept so that each keystroke can cancel the previous one before it
     * fires.
     */
    TimerTask searchTask;

    /**
     * Tab clicks move the pager and tell the presenter the new position. pageListener does the
     * reverse for swipes, so both paths report a position to the presenter.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
            presenter.onTabSelected(tab.getPosition());
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * All four factories store the target under the same CASE key, since onCreate reads it back as
     * a single BaseTarget. The two group variants always set UploadWhenDone to true.
     */
    public static Intent createIntentForCase(Context context, Case caze, boolean uploadWhenDone) {
        Intent intent = new Intent(context, InviteToTargetActivity.class);
        intent.putExtra("net.fenratix.android.cases.CASE", caze);
        intent.putExtra("net.fenratix.android.invitetotarget.InviteToTargetActivity.UploadWhenDone", uploadWhenDone);
        return intent;
    }

    public static Intent createIntentForBaseCase(Context context, BaseCase baseCase, boolean uploadWhenDone) {
        Intent intent = new Intent(context, InviteToTargetActivity.class);
        intent.putExtra("net.fenratix.android.cases.CASE", baseCase);
        intent.putExtra("net.fenratix.android.invitetotarget.InviteToTargetActivity.UploadWhenDone", uploadWhenDone);
        return intent;
    }

    public static Intent createIntentForGroup(Context context, Group group) {
        Intent intent = new Intent(context, InviteToTargetActivity.class);
        intent.putExtra("net.fenratix.android.cases.CASE", group);
        intent.putExtra("net.fenratix.android.invitetotarget.InviteToTargetActivity.UploadWhenDone", true);
        return intent;
    }

    /**
     * Passes the entry's own target rather than the entry itself.
     */
    public static Intent createIntentForGroupEntry(Context context, GroupEntry groupEntry) {
        Intent intent = new Intent(context, InviteToTargetActivity.class);
        intent.putExtra("net.fenratix.android.cases.CASE", groupEntry.getTarget());
        intent.putExtra("net.fenratix.android.invitetotarget.InviteToTargetActivity.UploadWhenDone", true);
        return intent;
    }

    private PagerAdapter pagerAdapter = null;

    /**
     * The action text is parsed as HTML. A null action clears the button, so
     * updateSubtitleVisibility hides it.
     */
    @Override
    public void setActionLabels(String searchHint, String subtitle, String subtitleAction) {
        etSearch.setHint(searchHint);
        this.subtitle.setText(subtitle);
        if (subtitleAction != null) {
            this.subtitleButton.setText(Html.fromHtml(subtitleAction));
        } else {
            this.subtitleButton.setText(null);
        }
        updateSubtitleVisibility();
    }

    /**
     * The subtitle row shows only while the search field is empty and the subtitle has text; the
     * action button also needs its own text. E.g. typing one character hides both, and clearing
     * the field restores them if they have text.
     */
    final void updateSubtitleVisibility() {
        boolean noSearch = TextUtils.isEmpty(etSearch.getEditText().getText());
        llSubtitle.setVisibility(noSearch && !TextUtils.isEmpty(subtitle.getText()) ? View.VISIBLE : View.GONE);
        subtitleButton.setVisibility(noSearch && !TextUtils.isEmpty(subtitleButton.getText()) ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener subtitleButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.toggleSelectAll();
        }
    };
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // getTabAt returns null for a position with no tab, so the check avoids a crash when
            // there are fewer tabs than pages.
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null)
                tab.select();
            presenter.onTabSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.saveInvites();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.visibility_invite);
        setContentView(R.layout.activity_case_members);
        ButterKnife.bind(this);
        // The target is read back as a Parcelable BaseTarget under the CASE key, and the upload
        // flag defaults to false when the extra is missing.
        presenter = new InviteToTargetPresenter(getApplication(),
                (BaseTarget) getIntent().getParcelableExtra("net.fenratix.android.cases.CASE"),
                getIntent().getBooleanExtra("net.fenratix.android.invitetotarget.InviteToTargetActivity.UploadWhenDone", false));
        doneButton.setOnClickListener(doneClickListener);
        tabLayout.addOnTabSelectedListener(tabListener);
        viewPager.addOnPageChangeListener(pageListener);
        // requireNonNull fails fast here if the TextInputLayout holds no EditText, since both the
        // watcher and updateSubtitleVisibility need it.
        Objects.requireNonNull(etSearch.getEditText()).addTextChangedListener(searchWatcher);
        subtitleButton.setOnClickListener(subtitleButtonListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending search task. Setting the field to null makes later text
        // changes return early instead of scheduling on a cancelled timer, which would throw.
        searchTimer.cancel();
        searchTimer = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here and dropping the adapter listeners mirrors onResume, so neither side
        // calls the other while paused.
        presenter.detachView();
        colleaguesList.setListener(null);
        groupsList.setListener(null);
        allMembersList.setListener(null);
        invitedList.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.attachView(this);
        colleaguesList.setListener(presenter);
        groupsList.setListener(presenter);
        allMembersList.setListener(presenter);
        invitedList.setListener(presenter);
    }

    @Override
    public void hideLoading() {
    }

    public void clearSearchResults() {
    }

    @Override
    public void showLoading() {
        // Loading state is shown on the done button itself, which hideSaving resets.
        this.doneButton.setWorking(true);
    }

    @Override
    public void hideSaving() {
        this.doneButton.setWorking(false);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // Falls back to a generic message when the given text is null or empty.
        if (TextUtils.isEmpty(errorMessage)) {
            showError(getString(R.string.error_happened_try_again));
        } else {
            showError(errorMessage);
        }
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        // Shows a close icon when invites are uploaded on done, otherwise a back arrow; either one
        // finishes the activity through onLeftActionClick.
        config.leftButtonText = getIntent().getBooleanExtra("net.fenratix.android.invitetotarget.InviteToTargetActivity.UploadWhenDone", false) ? "{md-close}" : "{md-arrow-back}";
        config.titleText = getString(R.string.visibility_invite);
        return config;
    }

    @Override
    public void onRightActionClick(ServerButton serverButton) {

    }

    @Override
    public void onLeftActionClick(ServerButton serverButton) {

        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    // Debounces search input: the query is sent 500 ms after the last change
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
            // Null once the activity is destroyed.
            if (searchTimer == null)
                return;
            if (searchTask != null)
                searchTask.cancel();
            searchTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer thread, so the presenter call is posted back
                    // to the UI thread.
                    runOnUiThread(() -> {
                        clearSearchResults();
                        presenter.onQueryChanged(charSequence.toString());
                        if (TextUtils.isEmpty(charSequence))
                            hideLoading();
                    });
                }
            };
            // Each change restarts the delay. For example, typing three letters 200 ms apart sends
            // one query, 500 ms after the third.
            searchTimer.schedule(searchTask, 500);
            // Runs at once, not after the delay, so the subtitle row hides as soon as the field
            // has text.
            updateSubtitleVisibility();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    /**
     * One adapter per tab kind, created with the activity and reused across pager rebuilds;
     * setGroupsEnabled decides which adapter goes on which page.
     */
    private MembersAdapter colleaguesList = new MembersAdapter(InviteToTargetPresenter.Tab.Colleagues);
    private MembersAdapter groupsList = new MembersAdapter(InviteToTargetPresenter.Tab.Groups);
    private MembersAdapter allMembersList = new MembersAdapter(InviteToTargetPresenter.Tab.AllMembers);
    private MembersAdapter invitedList = new MembersAdapter(InviteToTargetPresenter.Tab.Invited);

    @Override
    public void showTabs(List<String> tabNames) {
        // Clears before adding, so repeated calls replace the tabs instead of appending to them.
        tabLayout.removeAllTabs();
        for (String tabName : tabNames)
            tabLayout.addTab(tabLayout.newTab().setText(tabName));
    }

    @Override
    public void showGenericError() {
        showError(getString(R.string.error_happened_try_again));
    }

    @Override
    public void showTimeoutError() {
        showError(getString(R.string.error_timeout));
    }

    @Override
    public void setGroupsEnabled(boolean groupsEnabled) {

        // A new adapter replaces any earlier one; its page count and its page-to-list mapping both
        // depend on groupsEnabled.
        pagerAdapter = new PagerAdapter() {

            // Caches one RecyclerView per position, so a page recreated after destroyItem reuses
            // its list and layout manager.
            private RecyclerView[] views = new RecyclerView[4];

            @Override
            public int getCount() {
                return groupsEnabled ? 4 : 3;
            }
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the list view itself as the page key, so an identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (views[position] == null) {
                    RecyclerView list = new RecyclerView(InviteToTargetActivity.this);
                    list.setLayoutManager(new LinearLayoutManager(InviteToTargetActivity.this));
                    views[position] = list;
                }
                RecyclerView list = views[position];
                // With groups enabled the pages are Colleagues, Groups, All members and Invited.
                // Without groups, position 1 shows All members and 2 shows Invited, and position 3
                // is never requested because getCount is 3.
                switch (position) {
                    case 0: // Colleagues
                        list.setAdapter(colleaguesList);
                        break;
                    case 1: // Groups or all members if groups feature not enabled
                        list.setAdapter(groupsEnabled ? groupsList : allMembersList);
                        break;
                    case 2: // All members, or invited if groups feature not enabled
                        list.setAdapter(groupsEnabled ? allMembersList : invitedList);
                        break;
                    default: // Invited
                        list.setAdapter(invitedList);
                        break;
                }
                container.addView(list);
                return list;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The list stays in the cache without an adapter until instantiateItem binds one
                // again.
                views[position].setAdapter(null);  // unbind list adapter
                container.removeView(views[position]);
            }
        };

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public String getStringResource(int id) {
        return getString(id);
    }

    @Override
    public void showMembers(InviteToTargetPresenter.Tab tab, List<NetworkMember> users) {
        // Routes each tab's list to its own adapter, whichever page currently shows it.
        switch (tab) {
            case Colleagues:
                colleaguesList.setItems(users);
                break;
            case AllMembers:
                allMembersList.setItems(users);
                break;
            case Groups:
                groupsList.setItems(users);
                break;
            case Invited:
                invitedList.setItems(users);
                break;
        }
    }

    @Override
    public void setTabTitle(int tabIndex, String title) {
        tabLayout.getTabAt(tabIndex).setText(title);

    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showInvited(List<NetworkMember> users) {
        // Passes the users to the Invited adapter's setSelected, unlike showMembers, which calls
        // setItems.
        invitedList.setSelected(users);
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void addMenuProvider(MenuProvider provider, LifecycleOwner owner, Lifecycle.State state) {
        super.addMenuProvider(provider, owner, state);
    }
}
