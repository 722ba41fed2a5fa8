package net.fenratix.android.analytics.api;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import me.j_2;

import net.fenratix.android.analytics.models.AnalyticsRequest;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.OAuthTokenBase;
import net.fenratix.android.api.converters.JsonConverterFactory;

import uk.b0_2;
import uk.z_2;

import zl.g_2;

public class EventRepository extends BaseRepository {
    private static ThreadPoolExecutor executor2;

    private static String baseUrl = "https://events.fenratix.net/";

    private static z_2 buildClient() {
        z_2.a_2 builder = BaseRepository.newClientBuilder();
        builder.a(chain -> {
            b0_2 request = chain.b();
            // The token is read from a static field on every request. It is the one passed to the
            // most recent sendEvents call.
            OAuthTokenBase token = EventRepository.authToken;
            if (token != null) {
                request = BaseRepository.authorizeRequest(request,
                        token);
            }
            return chain.a(request);
        });
        return builder.b();
    }

    private static yl.z_2 buildRetrofit() {
        yl.z_2.b_2 builder = newRetrofitBuilder(baseUrl);
        // This client replaces the plain one set in newRetrofitBuilder, so the auth interceptor
        // applies.
        builder.g(buildClient());
        return builder.e();
    }

    private static EventService getService() {
        // The service is built once and reused. Its client reads authToken per request, so there
        // is no need to rebuild it when the token changes.
        if (service == null) {
            service = buildRetrofit().b(EventService.class);
        }
        return service;
    }

    private static EventService service;

    private static yl.z_2.b_2 newRetrofitBuilder(String baseUrl) {
        yl.z_2.b_2 builder = new yl.z_2.b_2();
        if(executor2==null) {
            executor2 = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }

        builder.a(g_2.d());
        builder.b(JsonConverterFactory.create2());
        builder.g(BaseRepository.newClientBuilder().b());
        builder.c(baseUrl);

        return builder;
    }

    private static OAuthTokenBase authToken;

    public static j_2<Void> sendEvents(AnalyticsRequest eventinfos, OAuthTokenBase token) {
        // The token is stored before the call is built so the interceptor can authorize this
        // request. The single-send queue in EventTracker keeps concurrent calls from overwriting
        // it.
        EventRepository.authToken = token;
        return getService().postEvents(eventinfos);
    }
}
