package net.fenratix.android.analytics.api;

import bm.a_2;
import bm.o;

import me.j_2;

import net.fenratix.android.analytics.models.AnalyticsRequest;

public interface EventService {

    /**
     * Posts to the "in" path under the events base URL. The request object is the body.
     */
    @o("in")
    j_2<Void> postEvents(
            @a_2 AnalyticsRequest request);


}
