package createcase.loader;

import zf.EnumEntries;
import zf.EnumEntriesKt;

public enum CaseReceivedState {
    NONE,
    CASES_RECEIVED,
    CASES_RECEIVED_SHOW_TUTORIAL;

    /**
     * Entries list built once from values().
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
