/*
 * Bundles a batch of analytics events with a super-property map and a user-property map into one
 * request object; the constructor keeps the given list and maps as they are, without copying them.
 */
package net.fenratix.android.analytics.models;

import java.util.List;
import java.util.Map;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class AnalyticsRequest {
    private Map<String, Object> superProperties;

    private Map<String, Object> userProperties;

    private List<EventInfo> events;

    public AnalyticsRequest(List<EventInfo> events, Map<String, Object> superProperties,
                            Map<String, Object> userProperties) {
        this.events = events;
        this.superProperties = superProperties;
        this.userProperties = userProperties;
    }
}
