/*
 * Four fixed states, with a Kotlin EnumEntries list built from values() and cached.
 */
package app.connections;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PostsListState {
    NONE,
    LOADING,
    SHOW_LIST,
    SHOW_SEARCH_RESULT;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
