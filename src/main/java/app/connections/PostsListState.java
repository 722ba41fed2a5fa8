package app.connections;

import zf.EnumEntries;
import zf.EnumEntriesKt;

public enum PostsListState {
    NONE,
    LOADING,
    SHOW_LIST,
    SHOW_SEARCH_RESULT;

    /**
     * Entries list built once from values().
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
