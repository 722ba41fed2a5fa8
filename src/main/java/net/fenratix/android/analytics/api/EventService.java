/*
 * Declares the Retrofit endpoint that POSTs an analytics request as the body to the relative path
 * in.
 */
package net.fenratix.android.analytics.api;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

import net.fenratix.android.analytics.models.AnalyticsRequest;

public interface EventService {

    @POST("in")
    Observable<Void> postEvents(
            @Body AnalyticsRequest request);


}
