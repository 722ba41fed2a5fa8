/*
 * Keeps three values across scroll callbacks: the current page, the item count last seen and a
 * loading flag. onScrolled updates them in a fixed order: reset on a shrink, mark the last request
 * answered once the list grows, then ask for a page near the end. Subclasses get the request in
 * onLoadMore and must add items before loading clears.
 */
package net.fenratix.android.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. Pages count up from the starting
 * page, which is the page already shown; each request waits until the list has grown, so a page
 * is asked for once. A list that shrinks (a refresh) starts counting again from the starting page.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // Items left below the last visible one when the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager layoutManager;
    private final int startingPage;
    private int currentPage;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the arrival of the first page opens requests rather than a scroll; nothing
     * is asked for until the list has grown.
     */
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this(layoutManager, 0);
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager, int startingPage) {
        this.layoutManager = layoutManager;
        this.startingPage = startingPage;
        this.currentPage = startingPage;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotalItemCount) {
            currentPage = startingPage;
            previousTotalItemCount = totalItemCount;
            // An emptied list waits for its first items before asking again; a shortened list that
            // still has items may ask at once.
            loading = totalItemCount == 0;
        }

        // The page asked for last has arrived once the list grows.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // E.g. with 20 items, last visible position 15 gives 20, which is not above 20, so there
        // is no request; position 16 gives 21 and asks for page startingPage + 1.
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Replaces the layout manager whose positions are watched, for a list that got a new one.
     */
    public void updateLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        updateLayoutManager(layoutManager);
    }

    /**
     * Loads the given page; totalItemsCount is the number of items the list holds now.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
