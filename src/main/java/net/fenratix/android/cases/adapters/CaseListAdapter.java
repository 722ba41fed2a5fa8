/*
 * Gives the feed adapters a shared activity and a public bindFeedItem that runs BaseItemAdapter's
 * onBindViewHolder, so code outside the adapter can redraw one row.
 */
package net.fenratix.android.cases.adapters;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.recycler.AdapterRow;
import net.fenratix.android.recycler.BaseItemAdapter;

/**
 * Base of the case feed's adapters: each row shows one feed item, drawn by the presenter of that
 * item (see {@link BaseItemAdapter}); the rows are made on the screen's activity.
 *
 * @param <VH> the feed row type
 * @param <M>  the feed item type
 */
public abstract class CaseListAdapter<VH extends RecyclerView.ViewHolder, M>
        extends BaseItemAdapter<M, AdapterRow, RecyclerView.ViewHolder> {

    protected final FragmentActivity activity;

    public CaseListAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Hands the row at the position the presenter of its item, which draws the item into it.
     */
    public void bindFeedItem(VH holder, int position) {
        // VH only types this parameter; the base adapter itself works with plain RecyclerView view
        // holders.
        super.onBindViewHolder(holder, position);
    }
}
