/*
 * Shows a group's update feed in a RecyclerView driven by GroupUpdatesPresenter. onCreate reads
 * the group JSON from the arguments. onCreateView then builds a new presenter, which starts
 * loading page 1 at once, along with the adapter and an endless scroll listener that asks the
 * presenter for further pages. The presenter is attached in onResume and detached in onPause. Taps
 * on items open case, profile or group screens through intents. The long-press menu either opens
 * the same kinds of screens or asks the presenter to hide the item.
 */
package net.fenratix.android.orgs.details.updates;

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

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.activities.updates.UpdatesAdapter;
import net.fenratix.android.feed.models.UpdateItem;
import net.fenratix.android.feed.models.UpdateType;
import net.fenratix.android.feed.models.UpdatesEntry;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.views.DividerItemDecoration;
import net.fenratix.android.views.EndlessScrollListener;

import app.feed.promo.VerifyDialogDelegate;

public class GroupDetailsUpdatesFragment extends Fragment
        implements GroupUpdatesView {

    /**
     * Bound by ButterKnife in onCreateView and set back to null by the unbinder in onDestroyView.
     */
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GroupUpdatesPresenter presenter;
    private UpdatesAdapter adapter;
    /**
     * The host must be a GroupDetailsActivity, because the cast in onAttach throws otherwise.
     */
    private GroupDetailsActivity activity;
    private Unbinder unbinder;
    private String groupJson;
    VerifyDialogDelegate connectHelper;

    @Override
    public void updateItem(UpdateItem updateItem) {
        this.adapter.updateItem(updateItem);
    }

    @Override
    public void showError(String errorMessage) {
        // The message is not shown; the activity is only told that the refresh has ended.
        this.activity.onDataRefreshed();
    }

    @Override
    public void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showItems(List<UpdateItem> items) {
        // The list passed in is the presenter's own accumulated list, which grows with each page.
        this.adapter.setItems(items);
    }

    @Override
    public void removeItem(UpdateItem updateItem) {
        this.adapter.removeItem(updateItem);
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (GroupDetailsActivity) context;
        this.connectHelper = new VerifyDialogDelegate(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be present, because a null bundle throws here; the JSON under
        // this key is parsed by the presenter.
        this.groupJson = getArguments().getString("group_entry_json");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(
                R.layout.frag_group_details_updates, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new presenter is built each time the view is created, and its constructor already
        // requests page 1 before attachView runs in onResume.
        this.presenter = new GroupUpdatesPresenter(this.groupJson);
        this.adapter = new UpdatesAdapter(this.activity);

        this.recyclerView = view.findViewById(R.id.recyclerview);
        this.layoutManager = new LinearLayoutManager(recyclerView.getContext());
        this.recyclerView.setLayoutManager(layoutManager);

        // The divider inset lines up with the text after the avatar: margin + avatar width +
        // margin. For example, with a 16 px margin and a 40 px avatar, the inset is 72 px.
        int dividerPadding = getResources().getDimensionPixelSize(
                R.dimen.view_margin_large) +
                getResources().getDimensionPixelSize(R.dimen.list_avatar_width) +
                getResources().getDimensionPixelSize(R.dimen.view_margin_large);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(
                this.activity, dividerPadding));

        this.recyclerView.setAdapter(this.adapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, 1) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The presenter skips page numbers above the page count it last received.
                GroupDetailsUpdatesFragment.this.presenter.loadPage(page);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding, which sets progressBar to null.
        this.unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.attachView(this);
    }

    @Override
    public void showItemMenu(UpdateItem updateItem) {
        // Returns when the fragment is not attached to an activity, because the dialog and the
        // intents need one.
        if (getActivity() == null) return;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        int arrayId = updateItem.getExtrasArrayRes();

        builder.setTitle(updateItem.getTargetTitle());
        builder.setItems(arrayId, (dialog, which) -> {
            // Index 0 of every extras array is the open action; any other choice hides the update.
            if (which != 0) {
                this.presenter.hideItem(updateItem);
                return;
            }

            // The extras array resource chosen for the item decides what "open" does.
            switch (arrayId) {
                case R.array.updates_extras_for_case:
                    Case c = new Case();
                    c.setId(updateItem.getTargetId());
                    Intent caseDetailsIntent = new Intent(getActivity(),
                            CaseDetailsActivity.class);
                    caseDetailsIntent.putExtra("net.fenratix.android.cases.CASE", c);
                    startActivity(caseDetailsIntent);
                    break;
                case R.array.updates_extras_for_actor:
                    // Profiles are started for a result with request code 2216.
                    startActivityForResult(
                            ProfileActivity.createIntentForResult(updateItem.getActor().getId(),
                            getActivity()), 2216);
                    break;
                case R.array.updates_extras_for_resource_user:
                    startActivityForResult(
                            ProfileActivity.createIntentForResult(
                                    updateItem.getResource().getResource().getId(), getActivity()),
                            2216);
                    break;
                case R.array.updates_extras_for_joined_group:
                case R.array.updates_extras_for_joined_institution:
                    startActivity(GroupDetailsActivity.createIntentFromIds(updateItem.getTargetId(),
                            updateItem.getName(), updateItem.getType(), "Update feed"));
                    break;
                default:
                    // For any other array, even the first entry hides the item.
                    this.presenter.hideItem(updateItem);
                    break;
            }
        });
        builder.create().show();
    }

    @Override
    public void onItemClicked(Object target) {
        if (getActivity() == null) return;

        if (target instanceof UpdateItem) {
            UpdateItem updateItem = (UpdateItem) target;


            // TARGET updates open a screen based on the target type; a type not listed in the
            // switch does nothing.
            if (updateItem.getUpdateType() == UpdateType.TARGET) {
                switch (updateItem.getType()) {
                    case CASE:
                        Case c = new Case();
                        c.setId(updateItem.getTargetId());
                        Intent caseDetails = new Intent(getActivity(), CaseDetailsActivity.class);
                        caseDetails.putExtra("net.fenratix.android.cases.CASE", c);
                        startActivity(caseDetails);
                        break;
                    case GROUP:
                    case INSTITUTION:
                        startActivity(GroupDetailsActivity.createIntentFromIds(
                                updateItem.getTargetId(), updateItem.getName(),
                                updateItem.getType(), "Update feed"));
                        break;
                    case USER:
                        startActivity(ProfileActivity.createIntent(updateItem.getTargetId(), getActivity()));
                        break;
                }
            } else if (updateItem.getUpdateType() == UpdateType.ACTOR) {
                // ACTOR updates open the actor's profile for a result, with the same request code
                // 2216.
                startActivityForResult(ProfileActivity.createIntentForResult(updateItem.getActor().getId(),
                        getActivity()), 2216);
            }
        } else if (target instanceof UpdatesEntry) {
            UpdatesEntry updateEntry = (UpdatesEntry) target;

            // Only GROUP and INSTITUTION targets open a screen here, using the entry's own id
            // together with the target's name and type.
            if (updateEntry.getTarget().getType() == Typeable.TargetType.GROUP ||
                    updateEntry.getTarget().getType() == Typeable.TargetType.INSTITUTION) {
                startActivity(GroupDetailsActivity.createIntentFromIds(
                        updateEntry.getId(), updateEntry.getTarget().getName(),
                        updateEntry.getTarget().getType(), "Update feed"));
            }
        }
    }

    public VerifyDialogDelegate getConnectHelper() {
        return this.connectHelper;
    }

}
