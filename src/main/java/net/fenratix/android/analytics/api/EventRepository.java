/*
 * Builds a Retrofit service once and uses it to post analytics requests to a fixed base URL, with
 * authorization added by an OkHttp interceptor. sendEvents stores the token in a static field and
 * returns the service's postEvents observable. When each call runs, the interceptor reads that
 * field and, if it is non-null, passes the request through BaseRepository.authorizeRequest. The
 * client, Retrofit and service are built lazily on the first sendEvents and reused afterwards.
 */
package net.fenratix.android.analytics.api;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import io.reactivex.Observable;

import net.fenratix.android.analytics.models.AnalyticsRequest;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.OAuthTokenBase;
import net.fenratix.android.api.converters.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class EventRepository extends BaseRepository {
    private static ThreadPoolExecutor executor;

    private static String baseUrl = "https://events.fenratix.net/";

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = BaseRepository.newClientBuilder();
        // The interceptor reads authToken when the call executes, not when sendEvents was invoked,
        // so it uses the token stored most recently; a null token sends the request unchanged.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            OAuthTokenBase token = EventRepository.authToken;
            if (token != null) {
                request = BaseRepository.authorizeRequest(request,
                        token);
            }
            return chain.proceed(request);
        });
        return builder.build();
    }

    private static Retrofit buildRetrofit() {
        Retrofit.Builder builder = newRetrofitBuilder(baseUrl);
        // This replaces the plain client set in newRetrofitBuilder, so requests go through the
        // interceptor.
        builder.client(buildClient());
        return builder.build();
    }

    private static EventService getService() {
        if (service == null) {
            service = buildRetrofit().create(EventService.class);
        }
        return service;
    }

    private static EventService service;

    private static Retrofit.Builder newRetrofitBuilder(String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        if(executor==null) {
            executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }

        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(BaseRepository.newClientBuilder().build());
        builder.baseUrl(baseUrl);

        return builder;
    }

    private static OAuthTokenBase authToken;

    public static Observable<Void> sendEvents(AnalyticsRequest request, OAuthTokenBase token) {
        EventRepository.authToken = token;
        return getService().postEvents(request);
    }
}
