/*
 * Lists recent searches as one header row followed by one row per suggestion; subclasses supply
 * the query key and the header text. Item counts and binding both re-read SearchHistory, so the
 * rows reflect the history as it is at bind time. Tapping a suggestion row passes its string to
 * the listener.
 */
package net.fenratix.android.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

/**
 * Basic adapter showing strings from SearchHistory for the given query.
 */
public abstract class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final int viewTypeHeader = 0;
  private final int viewTypeQuery = 1;
  private OnQueryClickListener listener;

  SearchResultsAdapter(OnQueryClickListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    // The extra one is the header, so an empty history still shows the header alone.
    return SearchHistory.getRecentSuggestions(getQuery()).size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return viewTypeHeader;
    } else {
      return viewTypeQuery;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // A recycled view may still carry an earlier row's click listener, so it is removed first;
    // header rows are left with none.
    holder.itemView.setOnClickListener(null);
    if (holder instanceof QueryViewHolder) {
      // The header takes position 0, so position 1 binds suggestion 0.
      final String s = SearchHistory.getRecentSuggestions(getQuery()).get(position - 1);
      QueryViewHolder queryViewHolder = (QueryViewHolder) holder;
      queryViewHolder.title.setText(s);
      queryViewHolder.itemView.setOnClickListener(view -> listener.onQueryClick(s));
    } else if (holder instanceof SearchItemViewHolder) {
      ((SearchItemViewHolder) holder).getTitleView().setText(getHeaderResId());
    }
  }

  protected abstract String getQuery();

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    if (viewType == viewTypeQuery) {
      View view = inflater.inflate(R.layout.row_search_query_result, parent, false);
      return new QueryViewHolder(view);
    } else {
      View view = inflater.inflate(R.layout.row_search_item, parent, false);
      SearchItemViewHolder viewHolder = new SearchItemViewHolder(view);
      // Header rows are styled with the light primary colour and the light grey colour.
      viewHolder.applyStyle(ContextCompat.getColor(parent.getContext(), R.color
        .fenratix_color_primary_light),
        parent.getContext().getResources().getColor(R.color.fenratix_color_light_grey_1));
      return viewHolder;
    }
  }

  protected abstract int getHeaderResId();

  public interface OnQueryClickListener {
    void onQueryClick(String s);
  }
}
