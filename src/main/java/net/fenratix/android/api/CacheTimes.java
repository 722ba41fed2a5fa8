package net.fenratix.android.api;

import java.util.Date;

/**
 * The cutoffs are computed on each call, so they move with the clock.
 */
public final class CacheTimes {

    /**
     * The moment twelve hours before the class load; the getters compute their cutoffs from now.
     */
    private static final Date twelveHoursAgo = new Date( System.currentTimeMillis() - 43200000 );
    private static final Date oneHourAgo = new Date( System.currentTimeMillis() - 3600000 );

    public static final Date getOneHourAgo() {
        return new Date( System.currentTimeMillis() - 3600000 );
    }

    public static final Date getTwelveHoursAgo() {
        return new Date( System.currentTimeMillis() - 43200000 );
    }
}
