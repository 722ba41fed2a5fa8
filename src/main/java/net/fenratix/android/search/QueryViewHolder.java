/*
 * Holds one recent-search row for SearchResultsAdapter, finding its title view once so that
 * binding only has to set the text.
 */
package net.fenratix.android.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

class QueryViewHolder extends RecyclerView.ViewHolder {
  TextView title;

  public QueryViewHolder(View itemView) {
    super(itemView);
    title = (itemView.findViewById(R.id.search_query_result_title));
  }
}
