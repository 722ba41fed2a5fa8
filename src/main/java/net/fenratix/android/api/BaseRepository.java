/*
 * Builds the app's network stack at class load. It has a shared Gson, a base OkHttp builder with
 * timeouts, base-URL rewriting and a User-Agent header, and an authorized client whose interceptor
 * asks getValidOAuthToken for a token before each request. getValidOAuthToken and refreshToken are
 * synchronized on the class, so of several requests that find an expired token, only the first
 * refreshes it and the rest read the stored result. Token calls use a separate client without that
 * interceptor. Subclasses and ApiHelper all read the same static fields.
 */
package net.fenratix.android.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fenratix.android.api.converters.GsonConverterFactory;
import net.fenratix.android.api.responses.Errors;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

import io.reactivex.Observable;
import app.network.interceptors.CanonicalBaseUrlInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Base of the static repositories: the shared Gson, the HTTP client that signs requests with the
 * user's OAuth token, and the Retrofit services built on them. The token is refreshed with the
 * refresh token when it has expired.
 */
public class BaseRepository {

    /**
     * Also the value getDefaultBaseUrl returns, whatever baseUrl has since been set to.
     */
    public static final String DEFAULT_BASE_URL = "https://www.service.example/";

    /**
     * OAuth client the app signs in as.
     */
    public static final String CLIENT_ID = "ms_android";

    /**
     * Root of the API and of the web pages (terms, learning library, share links).
     */
    public static String baseUrl = DEFAULT_BASE_URL;

    /**
     * The Gson of every request and response body (see GsonConverterFactory.create).
     */
    public static final Gson gson = GsonConverterFactory.create().getGson();

    /**
     * Declared before oAuthServiceInstance because createService reads this field during class
     * initialization; in the other order the service would be built on a null client. Every
     * request through this client first gets a token, which may mean a blocking refresh on the
     * request's thread.
     */
    private static final OkHttpClient authorizedClient = newClientBuilder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                // May wait while another thread refreshes, since getValidOAuthToken holds the
                // class lock.
                OAuthToken token = getValidOAuthToken();
                // A missing token leaves the request unsigned rather than failing it.
                return chain.proceed(authorizeRequest(request, token));
            })
            .build();

    /**
     * The authenticated API service, built once.
     */
    public static final FeedApiService oAuthServiceInstance = createService(baseUrl);

    /**
     * Created after gson and oAuthServiceInstance, so ApiHelper's static copies of them are
     * already set when that class loads.
     */
    public static final ApiHelper helper = new ApiHelper();

    /**
     * Kept so setFeedListener can unregister the previous listener from FeedRepository.
     */
    @Nullable
    private static FeedRepository.CountersListener feedListener;

    /**
     * Built on first use, and read or written only inside synchronized methods.
     */
    private static TokenService tokenService;

    private static ProfileApi profileService;

    protected BaseRepository() {
    }

    /**
     * getGson, getGson2 and gson() all return the one shared field.
     */
    public static Gson getGson() {
        return gson;
    }

    public static Gson getGson2() {
        return gson;
    }

    public static Gson gson() {
        return gson;
    }

    /**
     * Reads the current field. This may differ from the root oAuthServiceInstance was built on,
     * which was fixed at class load.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getDefaultBaseUrl() {
        return DEFAULT_BASE_URL;
    }

    /**
     * Web pages live on the same host as the API.
     */
    public static String getWebBaseUrl() {
        return baseUrl;
    }

    public static FeedApiService getUserStatusService() {
        return oAuthServiceInstance;
    }

    /**
     * A client with the app's timeouts and headers, without the user's token.
     */
    public static OkHttpClient.Builder newClientBuilder() {
        // Each call returns a new builder, so the token interceptor that authorizedClient adds on
        // top never reaches the token service's client.
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new CanonicalBaseUrlInterceptor())
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    // header() replaces any User-Agent already on the request rather than adding a
                    // second one.
                    builder.header("User-Agent", getUserAgent());
                    return chain.proceed(builder.build());
                });
    }

    /**
     * Cancels the authenticated calls, queued or running, whose URL path ends with the given path
     * (a screen that is left cancels its feed request).
     */
    public static void cancelRequests(String path) {
        // Only calls made through authorizedClient are seen here. A running call that is canceled
        // fails with an IOException for its caller.
        for (okhttp3.Call call : authorizedClient.dispatcher().queuedCalls()) {
            // Matches the end of the encoded path, with the query excluded. For example, "feed"
            // matches /v2/feed. A path holding escaped characters must be passed in its encoded
            // form.
            if (call.request().url().encodedPath().endsWith(path)) {
                call.cancel();
            }
        }
        for (okhttp3.Call call : authorizedClient.dispatcher().runningCalls()) {
            if (call.request().url().encodedPath().endsWith(path)) {
                call.cancel();
            }
        }
    }

    /**
     * The authenticated API service at another base URL.
     */
    public static FeedApiService createService(String url) {
        // Uses the authorized client, so a service built here signs its requests like
        // oAuthServiceInstance.
        return newRetrofit(url, authorizedClient).create(FeedApiService.class);
    }

    /**
     * Every service gets the RxJava 2 call adapter, so its methods may return Observable or Call.
     * Each also gets a new converter from the app's GsonConverterFactory.
     */
    private static Retrofit newRetrofit(String url, OkHttpClient client) {
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(url)
                .build();
    }

    /**
     * Adds the bearer token, when there is one, to a request.
     */
    public static Request authorizeRequest(Request request, OAuthTokenBase token) {
        // A null token, or a null or empty access token, sends the request on unchanged, with no
        // Authorization header.
        if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
            return request;
        }
        // header() replaces any Authorization already present. For example, access token abc gives
        // "Bearer abc".
        return request.newBuilder()
                .header("Authorization", "Bearer " + token.getAccessToken())
                .build();
    }

    /**
     * Headers for pages of the site opened in a web view, so the user is signed in there too.
     */
    public static Map<String, String> getDefaultHeaders() {
        // Built fresh on each call, so callers may change the returned map.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getUserAgent());
        // Reads the stored token without refreshing it, so an expired access token is still sent.
        OAuthToken token = OAuthToken.getToken();
        if (!TextUtils.isEmpty(token.getAccessToken())) {
            headers.put("Authorization", "Bearer " + token.getAccessToken());
        }
        return headers;
    }

    private static String getUserAgent() {
        Context context = App.getAppContext();
        // Any failure while reading package info gives the fixed versionError agent instead of
        // failing the request.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, versionName 5.2 and versionCode 520 give the prefix followed by
            // 5.2:520.
            return "FenraTix-Android/" + info.versionName + ":" + info.versionCode;
        } catch (Exception e) {
            return "FenraTix-Android/versionError";
        }
    }

    /**
     * The stored token, refreshed first when it has expired. Without a refresh token (signed out)
     * the stored token is returned as it is.
     */
    public static synchronized OAuthToken getValidOAuthToken() {
        // Because the class lock is held, a second thread that waited here sees the token the
        // first one stored and skips the refresh.
        OAuthToken token = OAuthToken.getToken();
        if (!token.isValid() && !TextUtils.isEmpty(token.getRefreshToken())) {
            try {
                refreshToken();
            } catch (IOException e) {
                // A failed refresh is only logged; the stale token is returned and the request
                // still goes out with it.
                Logger.error("Token refresh failed", e);
            }
        }
        // Read again rather than returning token, so callers get the value updateToken stored.
        return OAuthToken.getToken();
    }

    /**
     * Trades the refresh token for a new access token and stores it.
     *
     * @throws IOException when the server cannot be reached or refuses the refresh token
     */
    public static synchronized void refreshToken() throws IOException {
        // The token service's client has no authorizing interceptor, so this request does not
        // re-enter getValidOAuthToken and start another refresh. execute() runs on the calling
        // thread.
        OAuthToken current = OAuthToken.getToken();
        Response<OAuthToken> response = getTokenService()
                .refreshToken("refresh_token", current.getRefreshToken(), CLIENT_ID)
                .execute();
        // A non-2xx reply or an empty body throws an error with the status in its message. For
        // example, a 400 reply gives "Token refresh failed with HTTP 400".
        if (!response.isSuccessful() || response.body() == null) {
            throw new NetworkException("Token refresh failed with HTTP " + response.code(), null);
        }
        // Stored only once a usable body is known, so a failed refresh leaves the old token in
        // place.
        OAuthToken.updateToken(response.body());
    }

    /**
     * The authenticated API service (the same as getUserStatusService).
     */
    public static FeedApiService getOAuthService() {
        return oAuthServiceInstance;
    }

    /**
     * The token endpoints, called without the user's token. Like the other services they are built on
     * the default root; CanonicalBaseUrlInterceptor points each request at the root in use.
     */
    public static synchronized TokenService getTokenService() {
        // Built lazily under the class lock, so concurrent first callers share one instance.
        if (tokenService == null) {
            tokenService = newRetrofit(DEFAULT_BASE_URL, newClientBuilder().build()).create(TokenService.class);
        }
        return tokenService;
    }

    /**
     * The signed-in user's account endpoints.
     */
    public static synchronized ProfileApi getProfileService() {
        // Lazy like the token service, but on the authorized client, so profile calls carry the
        // user's token and may trigger a refresh.
        if (profileService == null) {
            profileService = newRetrofit(DEFAULT_BASE_URL, authorizedClient).create(ProfileApi.class);
        }
        return profileService;
    }

    /**
     * Reads the message of an error reply: the error description, else the first error title,
     * else the error code. Gives null when the body is not a reply.
     */
    @Nullable
    public static String parseErrorMessage(ResponseBody body) {
        try {
            // body.string() reads and closes the body, so the body cannot be read again
            // afterwards. An empty body makes Gson return null.
            Reply reply = gson.fromJson(body.string(), Reply.class);
            if (reply == null) {
                return null;
            }
            // For example, a reply with description "Bad email" and errors titled "Invalid" gives
            // "Bad email". With no description it gives "Invalid", and with neither it gives the
            // error code.
            if (!TextUtils.isEmpty(reply.getErrorDescription())) {
                return reply.getErrorDescription();
            }
            List<Errors> errors = reply.getErrors();
            if (errors != null && !errors.isEmpty()) {
                return errors.get(0).getTitle();
            }
            return reply.getError();
        } catch (Exception e) {
            // Malformed JSON, an unreadable body and a null body all end here as null.
            return null;
        }
    }

    /**
     * Registers the feed screen for counter updates; null unregisters it.
     */
    public static synchronized void setFeedListener(@Nullable FeedRepository.CountersListener listener) {
        // The old listener is removed first, so at most one listener is registered through here.
        // Passing the same listener again removes it and adds it back.
        if (feedListener != null) {
            FeedRepository.removeCountersListener(feedListener);
        }
        feedListener = listener;
        if (listener != null) {
            FeedRepository.addCountersListener(listener);
        }
    }

    /**
     * The OAuth 2 token endpoints, called without the user's token.
     */
    public interface TokenService {
        /**
         * Returns a synchronous Call, unlike the sign-in methods, so refreshToken can run inside
         * an interceptor and read the new token directly.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Call<OAuthToken> refreshToken(@Field("grant_type") String grantType,
                                      @Field("refresh_token") String refreshToken,
                                      @Field("client_id") String clientId);

        /**
         * Signs in with email and password. A refresh token left from an earlier session is
         * passed along so the server can retire it.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Observable<OAuthToken> loginWithPassword(@Field("grant_type") String grantType,
                                                 @Field("username") String username,
                                                 @Field("password") String password,
                                                 @Field("refresh_token") String oldRefreshToken,
                                                 @Field("client_id") String clientId);

        /**
         * Trades the code a third-party sign-in page returned for a token. The client token is
         * the one the sign-in page was opened with.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Observable<OAuthToken> loginWithCode(@Field("grant_type") String grantType,
                                             @Field("code") String code,
                                             @Field("provider") String provider,
                                             @Field("client_token") String clientToken,
                                             @Field("redirect_uri") String redirectUri,
                                             @Field("client_id") String clientId);

        /**
         * Posts only the Google ID token and the client id, with no grant_type.
         */
        @FormUrlEncoded
        @POST("oauth/tokens/google")
        Observable<OAuthToken> loginWithGoogle(@Field("id_token") String idToken,
                                               @Field("client_id") String clientId);
    }

    /**
     * Instance access to the shared Gson and services.
     */
    public static class ApiHelper {

        /**
         * Copied from BaseRepository when ApiHelper loads, so it is the same object as gson.
         */
        public static final Gson gson3 = gson;

        public static final FeedApiService userStatusService = oAuthServiceInstance;

        public Gson getGson() {
            return gson;
        }

        public FeedApiService getOAuthServiceInstance() {
            return oAuthServiceInstance;
        }

        public FeedApiService getUserStatusService() {
            return oAuthServiceInstance;
        }

        /**
         * Reads baseUrl on each call, unlike the service fields, which were fixed at load.
         */
        public String getBaseUrl() {
            return baseUrl;
        }

        /**
         * Registers the feed screen for counter updates; null unregisters it.
         */
        public void setCountersListener(@Nullable FeedRepository.CountersListener listener) {
            setFeedListener(listener);
        }
    }

    /**
     * A failed network call, thrown from OkHttp interceptors.
     */
    public static class NetworkException extends IOException {
        /**
         * The cause may be null, as refreshToken passes. Being an IOException, it can be thrown
         * from OkHttp interceptors and caught with other network errors.
         */
        public NetworkException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
