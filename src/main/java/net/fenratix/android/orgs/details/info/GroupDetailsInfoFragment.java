/*
 * Shows a group's member list, with paging and a progress bar, inside a GroupDetailsActivity. It
 * acts as the view for a GroupDetailsPresenter. The presenter is built from group JSON passed in
 * the arguments, attached in onResume and detached in onPause. Scrolling near the end asks the
 * presenter for more members, which come back through showMembers. Profile requests arrive over
 * the event bus and open ProfileActivity. The profile screen's result is parsed and pushed into
 * both the presenter and the adapter.
 */
package net.fenratix.android.orgs.details.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import events.EventBus;

import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.GsonProvider;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.views.PagingScrollListener;

/**
 * @see {@link GroupDetailsActivity}
 */

public class GroupDetailsInfoFragment extends Fragment implements GroupDetailsInfoView {

    //region Screen Passing Keys
    private static final String KEY_GROUP_ENTRY_JSON = "group_entry_json";
    /**
     * Request code for the profile screen; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int RQ_PROFILE = 2216;
    //endregion

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private GroupMembersAdapter membersAdapter;
    private GroupDetailsActivity activity;
    private Unbinder unbinder;
    private GroupDetailsPresenter presenter;
    /**
     * Read from the arguments in onCreate and passed to a new presenter each time the view is
     * built.
     */
    private String groupEntryJson;
    private RecyclerView recyclerView;

    public GroupDetailsInfoFragment() {
    }

    /**
     * Only this factory sets the arguments that onCreate reads. A fragment made with the bare
     * constructor has null arguments, so onCreate throws a NullPointerException.
     */
    public static GroupDetailsInfoFragment newInstance(String groupEntryJson) {
        GroupDetailsInfoFragment fragment = new GroupDetailsInfoFragment();
        Bundle args = new Bundle();
        args.putString(KEY_GROUP_ENTRY_JSON, groupEntryJson);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Event-bus callback, live only between onResume and onPause. A non-String result is ignored.
     * A String is handed to ProfileActivity.createIntentForResult, and the screen is started so
     * that its result returns to onActivityResult under RQ_PROFILE.
     */
    private void onProfileResult(Object result) {
        if (result instanceof String)
            startActivityForResult(ProfileActivity.createIntentForResult((String) result, activity), RQ_PROFILE);
    }

    /**
     * Delegates to the presenter, so onCreateView must have run first, or presenter is still null.
     */
    public void onRefresh() {
        presenter.refresh();
    }

    //region View Inflation
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a GroupDetailsActivity; any other host throws ClassCastException here.
        // This reference feeds the presenter, adapter, divider and error display.
        this.activity = (GroupDetailsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupEntryJson = getArguments().getString(KEY_GROUP_ENTRY_JSON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.frag_group_details_info, container, false);

        // Binds progressBar; the returned Unbinder is released once in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        // A fresh presenter is made on every view creation, so state held by a previous presenter
        // is not carried over.
        presenter = new GroupDetailsPresenter(groupEntryJson, activity);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        membersAdapter = new GroupMembersAdapter(activity);

        LinearLayoutManager lm = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(lm);
        // Sum of three dimensions, passed to DividerDecoration; for example 16 + 40 + 16 px gives
        // 72 px.
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                + getResources().getDimensionPixelSize(R.dimen.list_avatar_width) + getResources().getDimensionPixelSize(R.dimen.view_margin_large);
        recyclerView.addItemDecoration(new DividerDecoration(activity, horizontalPadding));
        recyclerView.setAdapter(membersAdapter);
        recyclerView.addOnScrollListener(new PagingScrollListener(lm, 1) {
            @Override
            public void onLoadMore(int currentTotalItemCount, int currentLastVisibleItem, RecyclerView view) {
                // Passes the item count currently in the list, so the presenter knows how many
                // members are already shown.
                presenter.loadMore(currentTotalItemCount);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears progressBar. A second unbind throws, so this pairs with the single bind in
        // onCreateView.
        unbinder.unbind();
    }
    //endregion

    //region Life Cycle
    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
        // Unregistering and detaching here, reversed in onResume, keeps events and presenter
        // callbacks from reaching a paused screen.
        presenter.detachView();
    }

    @Override
    public void onResume() {
        EventBus.register(3, this, this::onProfileResult);
        super.onResume();
        presenter.attachView(this);
    }
    //endregion

    //region View Contract
    @Override
    public void showError(String message) {
        // The message is ignored; the host activity shows its own load error instead.
        activity.showLoadError();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMembers(List<NetworkMember> members) {
        membersAdapter.addMembers(members);
    }
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the profile screen returns the user as JSON under user_profile_json. The JSON
        // is parsed with the shared Gson and given to both the presenter and the adapter, so the
        // stored and displayed member agree. If the extra is absent, Gson yields null and null is
        // passed on.
        if (requestCode == RQ_PROFILE && resultCode == Activity.RESULT_OK && data != null) {
            String json = data.getStringExtra("user_profile_json");
            BasicUser user = GsonProvider.getGson().fromJson(json, BasicUser.class);
            presenter.updateMember(user);
            membersAdapter.updateUser(user);
        } else if (requestCode == RQ_PROFILE && resultCode == 2217 && data != null && data.getStringExtra("user_key") != null) {
            // Result code 2217 with a user_key extra shows the profile-not-found text, which
            // showError routes to the activity's load error.
            showError(getString(R.string.Profile_not_found));
        }
        // Runs for every result, so the base class still sees requests not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
