/*
 * Adapts SearchResultsAdapter to show recent searches. The parent receives the storage key as its
 * query and the title resource as its header, and a picked entry is passed to setSearchQuery.
 */
package net.fenratix.android.search;

/**
 * A tab's recent searches under a title row; tapping one puts it back in the search field.
 * Subclasses name the history they show and its title.
 */
abstract class RecentSearchesAdapter extends SearchResultsAdapter {

    interface Listener {
        void setSearchQuery(String query);
    }

    RecentSearchesAdapter(Listener listener) {
        super(listener::setSearchQuery);
    }

    /**
     * The SearchHistory key the searches are stored under.
     */
    protected abstract String getStorageKey();

    protected abstract int getTitleRes();

    @Override
    protected String getQuery() {
        return getStorageKey();
    }

    @Override
    protected int getHeaderResId() {
        return getTitleRes();
    }
}
