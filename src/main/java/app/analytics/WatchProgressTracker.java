/*
 * Adds up how many seconds a viewer spends in each percentage band of one video. Callers report
 * the current band through setBand. Each change of band closes the previous span, measured with
 * wall-clock Date stamps, and adds it to that band's total. buildReport then emits a map of start,
 * end and duration for every band with a positive total.
 */
package app.analytics;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WatchProgressTracker {
    /**
     * The last band spans 100 to 100, a zero-width entry; band numbers passed to setBand are
     * indexes into this array.
     */
    public static final Band[] BANDS = new Band[]{new Band(0, 25), new Band(25, 50), new Band(50, 75), new Band(75, 100), new Band(100, 100)};
    private double[] bandDurations = new double[BANDS.length];
    private int currentBand = 0;
    private Date lastTimestamp = null;
    public final int videoId;

    public static class Band {
        public final float end;
        public final float start;

        Band(float start, float end) {
            this.start = start;
            this.end = end;
        }
    }

    public WatchProgressTracker(int videoId) {
        this.videoId = videoId;
    }

    public List<Map<String, Object>> buildReport() {
        List<Map<String, Object>> report = new LinkedList();
        for (int i = 0; i < this.bandDurations.length; i++) {
            if (this.bandDurations[i] > 0.0d) {
                HashMap<String, Object> bandInfo = new HashMap(3);
                bandInfo.put("band_start", Float.valueOf(BANDS[i].start));
                bandInfo.put("band_end", Float.valueOf(BANDS[i].end));
                bandInfo.put("duration", Double.valueOf(this.bandDurations[i]));
                report.add(bandInfo);
            }
        }
        return report;
    }

    public void setBand(int band) {
        // The first call only starts the clock, and repeat calls with the current band are
        // ignored. Example: band 0 at t=0, then band 1 at t=12s, adds 12.0 to bandDurations[0].
        if (band != this.currentBand || this.lastTimestamp == null) {
            if (this.lastTimestamp != null) {
                Date now = new Date();
                double difference = ((double) (now.getTime() - this.lastTimestamp.getTime())) / 1000.0d;
                // An out-of-range band still becomes current, but its elapsed time is dropped.
                if (this.currentBand >= 0 && this.currentBand < BANDS.length) {
                    this.bandDurations[this.currentBand] += difference;
                }
                this.lastTimestamp = now;
            } else {
                this.lastTimestamp = new Date();
            }
            this.currentBand = band;
        }
    }
}
