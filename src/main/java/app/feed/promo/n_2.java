package app.feed.promo;

public enum n_2 {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * Built from values(), so it follows the declaration order above.
     */
    private static final zf.a_2 j = zf.b_2.a(values());
}
