/*
 * Fragment showing a group's description and members in a RecyclerView, driven by a
 * GroupMembersPresenter built from the group_entry_json argument and the host
 * GroupDetailsActivity. The presenter is attached in onResume and detached in onPause, and it
 * calls back through the GroupMembersView methods to fill the adapter and toggle the progress bar.
 * A String posted on EventBus channel 3 opens a profile for result, and a returned profile updates
 * both presenter and adapter. Scrolling near the end asks the presenter for the next page.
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

import java.util.List;

import events.EventBus;
import net.fenratix.android.R;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.views.EndlessScrollListener;

public class GroupDetailsInfoFragmentLegacy extends Fragment implements GroupMembersView {
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    private GroupMembersAdapter adapter;
    private Unbinder unbinder;
    private RecyclerView recyclerView;
    private GroupMembersPresenter presenter;
    private String groupEntryJson;
    private GroupDetailsActivity activity;

    @Override
    public void showMembers(List<NetworkMember> members) {
        adapter.setItems(members);
    }

    @Override
    public void showError(String error) {
        // The message argument is not used; the only effect is telling the host activity that its
        // data was refreshed.
        activity.onDataRefreshed();
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2216 is the request code onResume uses for profile launches; the returned
        // user_profile_json is parsed with the shared Gson instance and pushed to presenter and
        // adapter so both hold the same updated user.
        if (requestCode == 2216 && resultCode == Activity.RESULT_OK && data != null) {
            String profileJson = data.getStringExtra("user_profile_json");
            BasicUser user = BaseRepository.getGson2().fromJson(profileJson, BasicUser.class);
            presenter.updateMember(user);
            adapter.updateItem(user);
        }

        else if (requestCode == 2216 && resultCode == 2217 && data != null && data.getStringExtra("user_key")!=null){
            // Result code 2217 carrying a user_key extra is treated as a missing profile.
            showError(getString(R.string.Profile_not_found));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosting this fragment in any activity other than GroupDetailsActivity fails here with a
        // ClassCastException.
        activity = (GroupDetailsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set with this key before the fragment is created, or getArguments() is
        // null here.
        groupEntryJson = getArguments().getString("group_entry_json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_group_details_info, container, false);
        unbinder = ButterKnife.bind(this, root);
        // The presenter is rebuilt on every view creation, after binding and before onResume
        // attaches it.
        presenter = new GroupMembersPresenter(groupEntryJson, activity);
        recyclerView = root.findViewById(R.id.recyclerview);
        adapter = new GroupMembersAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        int avatarAndMarginSize = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) +
                                  getResources().getDimensionPixelSize(R.dimen.list_avatar_width) +
                                  getResources().getDimensionPixelSize(R.dimen.view_margin_large);
        // The inset is horizontal margin plus avatar width plus large margin, so dividers between
        // consecutive members start past those three widths.
        recyclerView.addItemDecoration(new DividerDecoration(activity, avatarAndMarginSize));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, 1) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount, RecyclerView view) {
                presenter.loadPage(nextPage);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unsubscribe(this);
        presenter.detachView();
    }

    @Override
    public void onResume() {
        // Registered on every resume and removed on every pause, so profile launches from row
        // events happen only while the fragment is resumed.
        EventBus.subscribe(3, this, obj -> {
            if (obj instanceof String) {
                startActivityForResult(ProfileActivity.createIntentForResult((String) obj, activity), 2216);
            }
        });
        super.onResume();
        presenter.attachView(this);
    }
}
