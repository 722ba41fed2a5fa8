package net.fenratix.android.api;

import java.util.Date;

/**
 * The cutoffs are computed on each call, so they move with the clock.
 */
public final class CacheTimes {

    public static final Date getOneHourAgo() {
        return new Date( System.currentTimeMillis() - 3600000 );
    }

    public static final Date getTwelveHoursAgo() {
        return new Date( System.currentTimeMillis() - 43200000 );
    }
}
