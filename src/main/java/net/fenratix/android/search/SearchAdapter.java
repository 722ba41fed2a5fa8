/*
 * Feeds a search list: a loading row while a query runs, then specialties whose labels contain the
 * query, then a footer row echoing the query, then the feed entries held by the base adapter. The
 * footer appears only when feed entries exist. setQuery waits 500 ms before searchRunnable runs.
 * That run records the query, matches specialties locally, and requests case and learning feed
 * entries, whose reply replaces the base items. A generation counter makes replies from older
 * queries be ignored. With no rows at all, a single empty-state row is shown.
 */
package net.fenratix.android.search;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Provider2;
import app.feed.EmptyStateViewHolder;
import app.feed.FeedCaseViewHolder;

import ui.ErrorDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.rx.ReplyObserver;

import adapters.BaseSearchAdapter;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;

class SearchAdapter extends BaseSearchAdapter {

    private final long searchDelayMs = 500; // delay in ms
    private String query = "";
    private boolean loading = false;
    private SearchAdapterCallbacks callbacks;
    private SearchResultsListener resultsListener;
    private androidx.fragment.app.FragmentActivity activity;
    /**
     * The constructor sets these to 3 to 6; any other view type is handled by the base adapter.
     */
    private int viewTypeSpinner;
    private int viewTypeFooter;

    private int viewTypeSpecialty;
    private int viewTypeEmpty;

    private Handler handler = new Handler();
    private List<Specialty> results = new ArrayList<>();
    /**
     * Raised once per search run; callbacks compare their captured value with it and ignore
     * replies once a newer search has started.
     */
    private int searchGeneration = 0;

    SearchAdapter(SearchAdapterCallbacks callbacks, SearchResultsListener resultsListener, androidx.fragment.app.FragmentActivity activity) {
        super(callbacks, activity);
        this.viewTypeSpinner = 3;
        this.viewTypeFooter = 4;
        this.viewTypeSpecialty = 5;
        this.viewTypeEmpty = 6;
        this.callbacks = callbacks;
        this.resultsListener = resultsListener;
        this.activity = activity;
    }

    /**
     * The footer follows the loading row and the specialties, and exists only when feed entries
     * exist; -1 means no footer. With 2 specialties while loading, the footer is at position 3.
     */
    private int getFooterPosition() {
        if (hasBaseItems()) {
            if (loading) {
                return results.size() + 1;
            } else {
                return results.size();
            }
        } else {
            return -1;
        }
    }

    /**
     * Counts the rows before the feed entries: specialties, plus the footer when feed entries
     * exist, plus the loading row. With 2 specialties, feed entries and loading, this gives 4, so
     * feed entry 0 sits at adapter position 4.
     */
    private int getExtraCount() {
        int count = results.size();
        if (hasBaseItems()) {
            count = count + 1;
        }
        if (loading) {
            count = count + 1;
        }
        return count;
    }

    /**
     * Walks the specialty tree depth-first and adds each matching node once. Children are searched
     * whether or not their parent matched, and a null or empty list ends that branch.
     */
    private void collectMatches(List<Specialty> found, List<Specialty> list, String query) {
        if (list != null && list.size() != 0) {
            for (Specialty s : list) {
                if (matches(s, query) && !found.contains(s)) {
                    found.add(s);
                }
                collectMatches(found, s.getChildren(), query);
            }
        }
    }

    /**
     * Top-level specialties are never matched themselves; only their descendants are searched.
     */
    private List<Specialty> findSpecialties(String query) {
        ArrayList<Specialty> specialties = new ArrayList<>();
        List<Specialty> sp = CategoryRepository.getSpecialties(activity);
        for (Specialty s : sp) {
            collectMatches(specialties, s.getChildren(), query);
        }
        return specialties;
    }

    private boolean matches(Specialty s, String query) {
        // Case-insensitive substring match, so an empty query matches every label.
        return s.getLabel().toLowerCase(Locale.getDefault()).equals(query.toLowerCase())
                || s.getLabel().toLowerCase(Locale.getDefault()).contains(query.toLowerCase());
    }

    private boolean hasBaseItems() {
        return super.getItemCount() > 0;
    }

    interface SearchResultsListener {

        void onSearchFinished();
    }

    interface SearchAdapterCallbacks extends ErrorDisplay, BaseSearchAdapter.Callbacks {

        void onSpecialtySelected(Specialty s);

        void onQueryExecuted(String query);
    }

    public String getQuery() {
        return query;
    }

    /**
     * True only with no specialties, no feed entries and no loading row; getItemCount then reports
     * the single empty-state row.
     */
    public boolean isEmpty() {
        return getExtraCount() + super.getItemCount() == 0;
    }

    /**
     * Calls notifyDataSetChanged only when the value actually changes.
     */
    public void setLoading(boolean loading) {
        if (loading != this.loading) {
            notifyDataSetChanged();
            this.loading = loading;
        }
    }

    public void setQuery(String q) {
        // q must be non-null. An identical query is ignored; otherwise any pending run is
        // cancelled and a new one is scheduled, so only the last query typed within 500 ms is
        // searched.
        if (q.equals(query)) {
            return;
        }
        query = q;
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, searchDelayMs);
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {

            // Runs on the handler after the delay and reads whatever query is current at that
            // moment.
            SearchHistory.addRecentSuggestion("case_search_key", query);
            setLoading(true);
            final String currentQuery = query;
            // Capturing the query and generation lets the callbacks tell whether a newer search
            // has started since.
            final int generation = ++searchGeneration;

            // Local specialty matches appear at once, before the feed request returns.
            results = findSpecialties(query);
            notifyDataSetChanged();

            List<String> filters = new ArrayList<>(2);
            filters.add("case");
            filters.add("learning");

            // Older replies are not cancelled; the generation checks in both callbacks drop them.
            FeedRepository.getFeedEntriesPage(query, null, null, filters)
                    .subscribeWith(new ReplyObserver<ResultPaginatedReply<FeedEntry>>() {
                        @Override
                        public void onNext(ResultPaginatedReply<FeedEntry> reply) {
                            if (generation != searchGeneration) {
                                return;
                            }
                            AnalyticsTracker.trackEventWithTargets("Search", "Query cases", currentQuery, Provider2.DEFAULT);
                            callbacks.onQueryExecuted(currentQuery);
                            reply.getResults();
                            // The reply's entries replace the base adapter's items. Analytics and
                            // onQueryExecuted see only queries whose reply is still current.
                            setItems(reply.getResults());
                            setLoading(false);
                            if (resultsListener != null) {
                                resultsListener.onSearchFinished();
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Do nothing
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error from an older search is ignored, so it shows no message and
                            // does not end the loading state of the newer search.
                            if (generation != searchGeneration) {
                                return;
                            }
                            callbacks.showError(e.getLocalizedMessage());
                            setLoading(false);
                            if (resultsListener != null) {
                                resultsListener.onSearchFinished();
                            }
                        }
                    });

        }
    };

    @Override
    public int getItemCount() {
        // An empty adapter still reports one row: the empty-state row.
        if (isEmpty()) return 1;
        return getExtraCount() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {

        if (isEmpty()) {
            return viewTypeEmpty;
        }

        // The checks run in order: loading row, footer, specialty range, then the base adapter's
        // types.
        if (position == 0 && loading) {
            return viewTypeSpinner;
        } else if (getFooterPosition() == position) {
            return viewTypeFooter;
        } else if (position < results.size() + (loading ? 1 : 0)) {
            return viewTypeSpecialty;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A recycled holder may keep a listener from an earlier row, so it is cleared first; only
        // specialty rows set a new one.
        holder.itemView.setOnClickListener(null);
        if (holder instanceof SearchItemViewHolder) {
            SearchItemViewHolder vh = (SearchItemViewHolder) holder;
            String content = vh.itemView.getContext().getString(R.string.search_string_content, query);
            vh.getTitleView().setText(content);
        } else if (holder instanceof QueryViewHolder) {
            QueryViewHolder vh = (QueryViewHolder) holder;
            // The loading row shifts specialties down by one position.
            final Specialty s = results.get(position - (loading ? 1 : 0));
            vh.title.setText(s.getLabel());
            vh.itemView.setOnClickListener(v -> callbacks.onSpecialtySelected(s));
        } else if (holder instanceof FeedCaseViewHolder) {
            // Subtracting every row placed before the feed entries turns the adapter position into
            // an index in the base list.
            super.onBindViewHolder(holder, position - getExtraCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == viewTypeSpinner) {
            // SearchFragment.showLoadingProgress chooses between a spinner row and a blank
            // TextView built on the application context.
            if (SearchFragment.showLoadingProgress) {
                View view = layoutInflater.inflate(R.layout.row_spinner, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            } else {
                TextView loadingStub = new TextView(App.getAppContext());
                return new RecyclerView.ViewHolder(loadingStub) {
                };
            }

        } else if (viewType == viewTypeFooter) {
            View view = layoutInflater.inflate(R.layout.row_search_item, parent, false);
            SearchItemViewHolder vh = new SearchItemViewHolder(view);
            vh.applyStyle(Color.BLACK, parent.getContext().getResources().getColor(R.color.fenratix_color_light_grey_2));
            return vh;
        } else if (viewType == viewTypeSpecialty) {
            View view = layoutInflater.inflate(R.layout.row_search_query_result, parent, false);
            return new QueryViewHolder(view);
        } else if (viewType == viewTypeEmpty) {
            View view = layoutInflater.inflate(R.layout.row_empty, parent, false);
            // Applies the layout's left padding to all four sides.
            int p = view.getPaddingLeft();
            view.setPadding(p, p, p, p);
            return new EmptyStateViewHolder(view, parent.getContext().getString(R.string.search_no_results_found));
        } else {
            // Inflated with a null parent, so layout params from the row's XML root are not
            // applied.
            View view = layoutInflater.inflate(R.layout.row_small_feed_list_entry, null);
            return new FeedCaseViewHolder(view, activity);
        }
    }
}
