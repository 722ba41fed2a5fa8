/*
 * Declaration visibility levels; entries is a cached list of the four constants.
 */
package app.feed.promo;

public enum KVisibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * Built from values(), so it follows the declaration order above.
     */
    private static final kotlin.enums.EnumEntries<KVisibility> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
