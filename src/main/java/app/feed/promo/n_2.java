package app.feed.promo;

public enum n_2 {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * Built from values(), so it follows the declaration order above.
     */
    private static final kotlin.enums.EnumEntries<n_2> j = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
