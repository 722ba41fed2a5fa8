/*
 * Asks again only when the item count differs from the one last asked with, so repeated scroll
 * callbacks at the same count make no second request.
 */
package net.fenratix.android.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more items when the last visible item comes within threshold items of the end of the
 * list. The request carries the current item count, so the caller can page onward from it; it is
 * made once per item count.
 */
public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private final int threshold;
    /**
     * -1 means nothing has been asked for yet; item counts are never negative, so it never blocks
     * a request.
     */
    private int requestedItemCount = -1;

    public PagingScrollListener(LinearLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // A list that shrank was reloaded, so its item counts can be asked for again.
        if (totalItemCount < requestedItemCount) {
            requestedItemCount = -1;
        }
        // E.g. with threshold 3 and 20 items, last visible position 16 gives 19 >= 19 and asks
        // with 20; an empty list never asks.
        if (totalItemCount > 0 && totalItemCount != requestedItemCount
                && lastVisibleItem + threshold >= totalItemCount - 1) {
            requestedItemCount = totalItemCount;
            onLoadMore(totalItemCount, lastVisibleItem, view);
        }
    }

    public abstract void onLoadMore(int currentTotalItemCount, int currentLastVisibleItem, RecyclerView view);
}
