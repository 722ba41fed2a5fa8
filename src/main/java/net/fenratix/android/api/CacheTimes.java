package net.fenratix.android.api;

import java.util.Date;

/**
 * The cutoffs are computed once, when the class loads, and then never move with the clock.
 */
public final class CacheTimes {

    /**
     * A process running for a day still gets the moment twelve hours before the class load, not
     * before now.
     */
    private static final Date twelveHoursAgo = new Date( System.currentTimeMillis() - 43200000 );
    private static final Date oneHourAgo = new Date( System.currentTimeMillis() - 3600000 );

    public static final Date getOneHourAgo() {
        return oneHourAgo;
    }

    public static final Date getTwelveHoursAgo() {
        return twelveHoursAgo;
    }
}
