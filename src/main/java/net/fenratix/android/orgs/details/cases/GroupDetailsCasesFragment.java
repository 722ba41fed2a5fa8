/*
 * Shows a group's cases in a scrolling list. The group entry JSON arrives through arguments, a
 * GroupCasesPresenter is created with it in onCreateView, attached in onResume and detached in
 * onPause. Scroll movement and idle state are reported to the host GroupDetailsActivity, and an
 * endless scroll listener asks the presenter for further pages. loadCases turns feed entries into
 * their targets for the adapter. Opening a case starts ViewFeedEntryActivity, and its result
 * either removes the case or fetches it again and updates it.
 */
package net.fenratix.android.orgs.details.cases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.SpacesItemDecoration;
import net.fenratix.android.api.ApiClient;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.base.verify.VerificationHelper;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.feed.FeedRepository;
import net.fenratix.android.feed.ViewFeedEntryActivity;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.orgs.details.GroupDetailsActivity;
import net.fenratix.android.views.EndlessScrollListener;

public class GroupDetailsCasesFragment extends Fragment implements VerifiableView {

    /**
     * Key that newInstance writes and onCreate reads.
     */
    private static final String KEY_GROUP_ENTRY_JSON = "group_entry_json";
    /**
     * Created in onAttach and cleared in onDetach, so getVerifier returns null while the fragment
     * is detached.
     */
    public VerificationHelper verifier;
    private GroupCasesPresenter presenter;
    private String groupEntryJson;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    private RecyclerView recyclerView;
    private GroupCasesAdapter adapter;
    private LinearLayoutManager layoutManager;
    private GroupDetailsActivity activity;
    private Unbinder unbinder;

    /**
     * Passing the JSON through the argument bundle lets it survive when the system recreates the
     * fragment.
     */
    public static GroupDetailsCasesFragment newInstance(String groupEntryJson) {
        GroupDetailsCasesFragment fragment = new GroupDetailsCasesFragment();
        Bundle args = new Bundle();
        args.putString(KEY_GROUP_ENTRY_JSON, groupEntryJson);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // unpack input from arguments
        groupEntryJson = getArguments().getString(KEY_GROUP_ENTRY_JSON);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            // Cast to GroupDetailsActivity because scroll, refresh and message calls go to that
            // activity's methods.
            activity = (GroupDetailsActivity) context;
            verifier = new VerificationHelper(activity);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host here keeps the fragment from holding the activity after detach; the
        // later isAdded checks guard the calls that use it.
        activity = null;
        verifier = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the progressBar binding; calling unbind twice would throw.
        unbinder.unbind();
    }


    @Override
    public void onResume() {
        // The presenter already exists here because onCreateView runs before onResume.
        super.onResume();
        // attach presenter here
        presenter.attachView(this);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Detached on pause so the presenter stops driving a view that is not showing.
        presenter.detachView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_group_details_cases, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A new presenter is built for each view, from the JSON read in onCreate and the activity
        // set in onAttach.
        presenter = new GroupCasesPresenter(groupEntryJson, activity);

        adapter = new GroupCasesAdapter(activity);
        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimension(R.dimen.view_margin_large)));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Any vertical movement counts, for example dy of 5 or -12; a purely horizontal
                // scroll with dy 0 is not reported.
                if (dy > 0 || dy < 0) {
                    activity.onListScrolled();
                }
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    activity.onListScrollIdle();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Each further page the listener asks for is passed to the presenter by number.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                presenter.loadPage(page);
            }
        });

        return view;
    }


    /**
     * The data argument is unused; the host activity performs the refresh.
     */
    public void onRefreshRequested(String data) {
        activity.requestRefresh();
    }


    public void loadCases(List<FeedEntry> cases) {

        // The chain maps each entry to its target, keeping order, and collects them into one list.
        // No scheduler is set, so it completes on the calling thread; an empty input gives the
        // adapter an empty list.
        Observable.fromIterable(cases)
                .map(FeedEntry::getTarget).toList()
                .subscribe(new SingleObserver<List<BaseTarget>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }


                    public void showTargets(List<BaseTarget> baseTargets) {
                        adapter.setItems(baseTargets);
                    }


                    @Override
                    public void onError(Throwable e) {

                    }


                    @Override
                    public void onSuccess(List<BaseTarget> baseTargets) {
                        showTargets(baseTargets);
                    }
                });
    }


    @Override
    public void onTargetSelected(Object data) {
        // The data is expected to be feed target JSON in a String.
        openPrinoNo((String) data);
    }


    public void openPrinoNo(String feedTargetJson) {

        // Starting an activity from a fragment that is not added throws, so the launch is skipped
        // then.
        if (isAdded()) {
            Intent intent = new Intent(activity, ViewFeedEntryActivity.class);
            intent.putExtra("target_json", feedTargetJson);
            // 3315 is the request code that onActivityResult checks for.
            startActivityForResult(intent, 3315);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result codes 2 and 3 for that request are handled here; every result still reaches
        // super at the end.
        if (requestCode == 3315 &&
                (resultCode == 2 || resultCode == 3)) {

            // Back from viewing a case: remove it if deleted, otherwise fetch it again and update the view
            String caseJson = data.getStringExtra("net.fenratix.android.cases.CASE");
            // The returned case JSON is parsed with the shared Gson into a FeedTarget.
            FeedTarget target = ApiClient.getGson().fromJson(caseJson, FeedTarget.class);


            // Result 3 removes the case by wrapping the target in a FeedCase; result 2 fetches the
            // case again by type and id.
            if (resultCode == 3) {
                if (adapter != null) {
                    adapter.removeCase(new FeedCase(target));
                }
            } else {

                FeedRepository.getCommentedCase(target.getType().toString(), target.getId())
                        .subscribeWith(new DisposableObserver<ResponseReply<CommentedFeedEntry>>() {
                            @Override
                            public void onComplete() {

                            }


                            @Override
                            public void onNext(ResponseReply<CommentedFeedEntry> commentedFeedEntryResponseReply) {

                                // The reply can come after the fragment has left its activity, so
                                // it is dropped then.
                                if (!isAdded()) {
                                    return;
                                }

                                if (adapter != null) {
                                    adapter.updateCase(new FeedCase(commentedFeedEntryResponseReply.getResponse().getTarget()));
                                }
                            }


                            @Override
                            public void onError(Throwable e) {

                                // getString and activity need an attached fragment, so the message
                                // is skipped after detach.
                                if (!isAdded()) {
                                    return;
                                }

                                // error happened
                                activity.showMessage(getString(R.string.error_happened_try_again));
                            }
                        });
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }


    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Reloading is left to the presenter.
     */
    public void reload() {
        presenter.refresh();
    }


    @Override
    public VerificationHelper getVerifier() {
        return verifier;
    }
}
