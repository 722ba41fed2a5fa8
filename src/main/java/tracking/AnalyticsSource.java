/*
 * Maps screens to the analytics targets their events use. SEARCH holds the same EnumSet object as
 * Provider2.DEFAULT, so a change to one is seen through the other.
 */
package tracking;

import java.util.EnumSet;

import app.analytics.Provider2;

/**
 * The analytics targets of the events a screen sends, by the screen they come from.
 */
public final class AnalyticsSource {

    /**
     * Search queries go to the default targets.
     */
    public static final EnumSet<Provider2> SEARCH = Provider2.DEFAULT;

    private AnalyticsSource() {
    }
}
