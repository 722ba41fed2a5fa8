/*
 * Describes one analytics event by its name and extra properties; the constructor stamps date with
 * the current time and leaves startDate and totalDuration unset.
 */
package net.fenratix.android.analytics.models;

import java.util.Date;
import java.util.Map;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class EventInfo {

    private String name;

    private Date date;

    private Date startDate;

    private Double totalDuration;

    private Map<String, Object> extra;

    public EventInfo(String name, Map<String, Object> extra) {
        this.name = name;

        this.date = new Date();

        this.extra = extra;
    }
}
