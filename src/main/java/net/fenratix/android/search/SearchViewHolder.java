/*
 * Holds the invitation prompt row of a people list. The title view is looked up once and its hint
 * can be set, and any tap on the row calls onInviteClicked on the listener given at construction.
 */
package net.fenratix.android.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;

/**
 * Row at the top of a people list that prompts for an invitation; a tap on it is passed to the
 * listener.
 */
public class SearchViewHolder extends RecyclerView.ViewHolder {

    public interface SearchQueryListener {
        void onInviteClicked();
    }

    private final TextView titleView;

    public SearchViewHolder(View itemView, SearchQueryListener listener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.search_item_title);
        // The listener is captured here and called on every tap, so it must not be null.
        itemView.setOnClickListener(v -> listener.onInviteClicked());
    }

    /**
     * Shown in the row while it holds no text.
     */
    public void setHint(String hint) {
        titleView.setHint(hint);
    }
}
