/*
 * Builds a white column with a status text above a list of case titles, and reloads the list on
 * every resume from one of three sources chosen by its arguments: the followed feed entries, the
 * cases waiting on the device for upload, or the user's server cases filtered by status. Each
 * source ends either in showCases, which replaces the rows and turns the status text into an
 * empty-list note, or in showLoadError, which keeps the rows and shows an error. Tapping a row
 * opens the case for editing when the list is the local one and the item is a Case, and opens its
 * details otherwise.
 */
package net.fenratix.android.cases;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.CompositeDisposable;

import net.fenratix.android.R;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.casedetails.CaseDetailsActivity;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.FeedCaseEntry;

import retrofit.RetrofitError;

/**
 * One section of the user's cases: published, drafts, cases stored on the device ("local"), or
 * the cases the user follows. Server cases open their details, stored ones open for editing.
 */
public class CaseListFragment extends Fragment {

    /**
     * Argument keys: newInstance sets the status and size, while newFollowInstance sets only the
     * follow flag, so a follow list has no status.
     */
    private static final String KEY_STATUS = "net.fenratix.android.cases.KEY_STATUS";
    private static final String KEY_USE_LARGE = "net.fenratix.android.cases.KEY_USE_LARGE";
    private static final String KEY_FOLLOW = "net.fenratix.android.cases.KEY_FOLLOW";

    /**
     * The rows the adapter shows; only showCases changes them, and it replaces the whole list.
     */
    private final List<BaseTarget> cases = new ArrayList<>();
    /**
     * Holds only the follow-list subscription, because the other sources report through a callback
     * or return their cases at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecyclerView.Adapter<RowHolder> adapter;
    private TextView emptyView;

    public static CaseListFragment newInstance(String status, boolean useLarge) {
        CaseListFragment fragment = new CaseListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STATUS, status);
        args.putBoolean(KEY_USE_LARGE, useLarge);
        fragment.setArguments(args);
        return fragment;
    }

    public static CaseListFragment newFollowInstance() {
        CaseListFragment fragment = new CaseListFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FOLLOW, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null when there are no arguments or no status key; for a list that is not a follow list,
     * null means the server cases are not filtered.
     */
    private String getStatus() {
        return getArguments() == null ? null : getArguments().getString(KEY_STATUS);
    }

    private boolean isFollowList() {
        return getArguments() != null && getArguments().getBoolean(KEY_FOLLOW, false);
    }

    private boolean useLarge() {
        return getArguments() != null && getArguments().getBoolean(KEY_USE_LARGE, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A clickable root takes taps on its own empty area, and the white fill covers whatever
        // lies behind the fragment.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setClickable(true);

        emptyView = new TextView(inflater.getContext());
        // 16 dp in pixels, truncated by the cast: at density 1.5 this gives 24, and at 2.0 it
        // gives 32.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        emptyView.setPadding(padding, padding, padding, padding);
        // Keeps the loading text until the first result or error arrives.
        emptyView.setText(R.string.case_list_loading);
        root.addView(emptyView);

        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Binds straight from the cases field, so after that list is replaced,
        // notifyDataSetChanged is all a reload needs.
        adapter = new RecyclerView.Adapter<RowHolder>() {
            @NonNull
            @Override
            public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_default, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull RowHolder holder, int position) {
                holder.bind(cases.get(position));
            }

            @Override
            public int getItemCount() {
                return cases.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Placed below the status text, the list takes the remaining height, and all of it once
        // the text is gone.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded on every resume, so edits and finished uploads show up.
        loadCases();
    }

    @Override
    public void onDestroyView() {
        // clear rather than dispose keeps the container usable, so the next resume can subscribe
        // again after the view is created anew.
        disposables.clear();
        super.onDestroyView();
    }

    private void loadCases() {
        final String status = getStatus();
        // The follow flag is checked first, so a follow instance never reaches the status
        // branches.
        if (isFollowList()) {
            disposables.add(CaseRepository.loadAllFeedEntries().subscribe(entries -> {
                List<BaseTarget> followed = new ArrayList<>();
                for (FeedCaseEntry entry : entries) {
                    // Only followed entries that have a target become rows; an entry without a
                    // target is skipped.
                    if (entry.isFollowed() && entry.getTarget() != null) {
                        followed.add(entry.getTarget());
                    }
                }
                showCases(followed);
            }, error -> showLoadError(error.getMessage())));
        } else if ("local".equals(status)) {
            // The stored cases are returned directly, not through a callback, and are shown
            // without any filtering by status.
            showCases(new ArrayList<BaseTarget>(CaseUploadQueue.getUploadingCases()));
        } else {
            CaseManager.fetchCases(new ApiCallback<List<Case>>() {
                @Override
                public void onSuccess(List<Case> caseList) {
                    List<BaseTarget> matching = new ArrayList<>();
                    for (Case c : caseList) {
                        // Status names are lowercased with Locale.ROOT, so the match does not
                        // depend on the device language: a status of draft matches a case whose
                        // status constant is DRAFT. A null status keeps every case.
                        if (status == null || status.equals(c.getStatus().name().toLowerCase(Locale.ROOT))) {
                            matching.add(c);
                        }
                    }
                    showCases(matching);
                }

                @Override
                public void onError(@Nullable RetrofitError error, String errorMsg) {
                    showLoadError(errorMsg);
                }
            });
        }
    }

    private void showCases(List<BaseTarget> loaded) {
        // Results can arrive after the fragment has left its activity; they are then dropped and
        // no views are touched.
        if (!isAdded()) {
            return;
        }
        cases.clear();
        cases.addAll(loaded);
        adapter.notifyDataSetChanged();
        // From here on, the text serves only as the note for an empty list.
        emptyView.setText(R.string.case_select_no_case_created);
        emptyView.setVisibility(cases.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showLoadError(String message) {
        if (!isAdded()) {
            return;
        }
        // The rows from the last successful load stay in place, and the error text shows above
        // them.
        emptyView.setText(R.string.error_happened_try_again);
        emptyView.setVisibility(View.VISIBLE);
        // The toast is skipped when the failure carries no message.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void openCase(BaseTarget target) {
        // Once the fragment is detached there is no activity to start from, so a late tap does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        // Only the local list opens the editor; a Case in any other list goes to its details.
        if ("local".equals(getStatus()) && target instanceof Case) {
            // A stored case is not on the server yet, so it opens for editing.
            startActivity(CreateCaseActivity.createIntent((Case) target, getActivity()));
        } else {
            Intent intent = CaseDetailsActivity.Companion.createIntent(target, getActivity());
            startActivity(intent);
        }
    }

    /**
     * Being an inner class, it reads the fragment's arguments and strings and calls openCase.
     */
    private class RowHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        RowHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.row_title);
        }

        void bind(final BaseTarget target) {
            String title = target.getTitle();
            // A null or empty title shows a placeholder instead of a blank row.
            titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.case_list_untitled) : title);
            // Large rows give the title more room, for lists shown on their own.
            titleView.setTextSize(useLarge() ? 20 : 16);
            // The listener is set on every bind because a holder is reused for other positions,
            // and each bind replaces the earlier target.
            itemView.setOnClickListener(v -> openCase(target));
        }
    }
}
