/*
 * Three fixed states, with a Kotlin EnumEntries list built from values() and cached.
 */
package createcase.loader;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CaseReceivedState {
    NONE,
    CASES_RECEIVED,
    CASES_RECEIVED_SHOW_TUTORIAL;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
