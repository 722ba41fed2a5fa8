/*
 * Routes feed, comment, follower and counter requests to the service returned by MSApi.getService,
 * and keeps one process-wide cached copy of the activity counters. Counters are fetched on a new
 * background thread inside the synchronized fetchCounters, so concurrent refreshes run one at a
 * time. Every outcome is posted back to the main looper, where updateCounters stores the value and
 * notifies the registered CountersListeners before the caller's callback runs. The cache lasts
 * five minutes and forceRefresh bypasses it. A failed network call is answered with the cached
 * value when there is one, and clearing the session empties the cache.
 */
package net.fenratix.android.feed;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.MSApi;
import net.fenratix.android.api.responses.ActivityResponse;
import net.fenratix.android.api.responses.Resource;
import net.fenratix.android.api.responses.ResultList;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.Comment;
import net.fenratix.android.feed.models.CommentList;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.signup.SessionManager;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.ProguardKeep;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

/**
 * Public point for accessing feed, activities data and relevant counters.
 */
public class FeedManager {

    /**
     * Freshness window for cachedCounters: 5 * 60000 = 300000 ms, that is five minutes.
     */
    private static final long COUNTERS_CACHE_TIME_MILLIS = 5 * 60000;

    /**
     * Last counters stored by updateCounters; null means the next fetchCounters must go to the
     * network.
     */
    private static Counters cachedCounters;
    /**
     * Time the cache was written, in epoch milliseconds; -1 means nothing has been stored since
     * start, a null update or session clearing.
     */
    private static long cachedAtMillis = -1;
    /**
     * Receivers of each non-null value given to updateCounters; addListener refuses entries that
     * are already present by equals.
     */
    private static List<CountersListener> listeners = new ArrayList<>();

    static {
        // Registered once when the class loads, so after a logout the next counter request reloads
        // from the server. Listeners are not told that the cache was cleared.
        SessionManager.addListener(new SessionManager.SessionListener() {
            @Override
            public void onSessionCleared() {
                cachedCounters = null;
                cachedAtMillis = -1;
            }
        });
    }


    /**
     * Without a specialty the general feed is requested with the token as given, even if it is
     * null. With a specialty, a null or empty token selects the first-page overload and any other
     * token selects the paged overload.
     */
    public static void loadSpecialtyFeed(Specialty specialty, String nextPageToken,
                                         Callback<ActivityResponse<MSApi.FeedPaginatedResponse>> callback) {
        if (specialty == null) {
            api().getFeed(nextPageToken, callback);
        } else {
            if (nextPageToken == null || nextPageToken.length() == 0) {
                api().getSpecialtyFeed(specialty.getId(), callback);
            } else {
                api().getSpecialtyFeed(nextPageToken, specialty.getId(), callback);
            }
        }
    }

    public static void loadCounters(ApiCallback<Resource<Counters>> callback) {
        loadCountersAsync(callback, false);
    }

    /**
     * The Handler is bound to the main looper, so callbacks reach the main thread whichever thread
     * calls this. Each call starts its own raw thread, and that thread blocks inside
     * fetchCounters.
     */
    public static void loadCountersAsync(final ApiCallback<Resource<Counters>> callback, final boolean forceRefresh) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
               fetchCounters(handler, forceRefresh, callback);
            }
        }).start();
    }

    /**
     * Runs on the main thread when reached from fetchCounters. A null value only resets the
     * timestamp so that the next fetch reloads, and listeners hear only about non-null values.
     */
    public static void updateCounters(Counters counters) {
        cachedCounters = counters;
        if (counters == null) {
            cachedAtMillis = -1;
        } else {
            cachedAtMillis = System.currentTimeMillis();
            for (CountersListener listener : listeners) {
                if (listener != null) {
                    listener.onCountersUpdated(counters);
                }
            }
        }
    }

    public static void addListener(CountersListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(CountersListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reloads when there is no cache, when forceRefresh is set, or when the cache has expired.
     * Example: cached at 1,000,000 ms, a call at 1,299,999 is served from the cache, while a call
     * at 1,300,000 (1,000,000 + 300,000 <= now) reloads.
     */
    private synchronized static void fetchCounters(
            final Handler handler,
            final boolean forceRefresh,
            final ApiCallback<Resource<Counters>> callback
    ) {
        if (cachedCounters == null
                || forceRefresh
                || cachedAtMillis + COUNTERS_CACHE_TIME_MILLIS <= System.currentTimeMillis()) {

            try {
                // A synchronous call that blocks this background thread until the server answers
                // or throws.
                final Resource<Counters> r = api().getCounters();
                if (r != null && r.getData() != null) {
                    // The cache and its listeners are updated on the main thread before the
                    // caller's onSuccess runs, so they are current when the callback sees the
                    // data.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FeedManager.updateCounters(r.getData());
                            callback.onSuccess(r);
                        }
                    });
                } else {
                    // A response with no data leaves the cache untouched and is reported as the
                    // generic unknown-error text.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(null, App.getInstance().getString(R.string.error_unknown));
                        }
                    });
                }
            } catch (final RetrofitError e) {
                // On a network failure, stale cached counters are delivered as a success, so the
                // caller cannot tell them apart from fresh data.
                if (cachedCounters != null) {
                    final Resource<Counters> r = new Resource<>();
                    r.setData(cachedCounters);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(r);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(e);
                        }
                    });
                }
            } catch (NullPointerException e) {
                // A NullPointerException raised while calling or inspecting the response is turned
                // into the generic unknown-error message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, App.getInstance().getString(R.string.error_unknown));
                    }
                });
            }
        } else {
            // The cache is fresh, so it is wrapped in a new Resource. The result is still posted,
            // which keeps the callback asynchronous on every path.
            final Resource<Counters> r = new Resource<>();
            r.setData(cachedCounters);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(r);
                }
            });
        }
    }

    /**
     * The target type is always the literal "case".
     */
    public static void setCaseFollow(String caseId, boolean follow, ApiCallback<MSApi.FollowResponse> apiCallback) {
        api().setFollow("case", caseId, follow, apiCallback);
    }

    /**
     * Feed pages are numbered from 1.
     */
    public static void loadFirstFeedPage(boolean loadFollowing, Callback<ActivityResponse<MSApi.FeedPaginatedResponse>> callback) {
        loadFeedPage(1, loadFollowing, callback);
    }

    public static void loadFeedPage(int page, boolean loadFollowing, @Nullable Callback<ActivityResponse<MSApi.FeedPaginatedResponse>> callback) {
        loadFeedPageFor(null, page, loadFollowing, callback);
    }

    /**
     * A null callback is replaced by a no-op so the request can be sent fire-and-forget.
     * loadFollowing takes priority over forUser; otherwise a non-null forUser sends a search
     * request with that text as a TypedString body.
     */
    public static void loadFeedPageFor(@Nullable String forUser, int page, boolean loadFollowing, @Nullable Callback<ActivityResponse<MSApi.FeedPaginatedResponse>> callback) {
        if (callback == null) {
            callback = new Callback<ActivityResponse<MSApi.FeedPaginatedResponse>>() {
                @Override
                public void success(ActivityResponse<MSApi.FeedPaginatedResponse> feedResponse, Response response) {
                    handleResponse(feedResponse, response);
                }

                public void handleResponse(ActivityResponse<MSApi.FeedPaginatedResponse> feedResponse, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            };
        }
        if (loadFollowing) {
            api().getFollowingFeedPage(page, callback);
        } else if (forUser == null) {
            api().getFeedPage(page, callback);
        } else {
            api().searchFeedPage(new TypedString(forUser), page, callback);
        }
    }

    public static void loadCaseComments(int page, String parentId, ApiCallback<CommentList> callback) {
        api().getCaseComments("case", parentId, page, callback);
    }

    public static void loadCaseEntry(String type, String id, ApiCallback<Resource<CommentedFeedEntry>> callback) {
        api().getCaseEntry(type, id, callback);
    }

    public static void loadTargetUsers(FeedTarget target, int page, ApiCallback<ResultList<BasicUser>> callback) {
        // The enum type is sent as its toString value.
        loadUsers(target.getType().toString(), target.getId(), page, callback);
    }

    public static void loadUsers(String targetType, String targetId, int page, ApiCallback<ResultList<BasicUser>> callback) {
        api().getUsers(targetType, targetId, page, callback);
    }

    public static void postComment(String caseId, Comment comment, ApiCallback<CommentList> callback) {
        api().postComment("case", caseId, comment, callback);
    }

    public interface CountersListener {
        void onCountersUpdated(Counters counters);
    }

    /**
     * The shown code never writes these fields, so their values come from the parsed response.
     * Note that getter names differ from field names: for example, getNewCommentsCount returns
     * userNewCommentsCount.
     */
    @ProguardKeep
    public static class Counters {
        private int pendingInviteCount;
        private int userNewCommentsCount;
        private int userCasesWithComments;
        private int userTotalCommentsCount;

        public int getPendingInviteCount() {
            return pendingInviteCount;
        }

        public int getNewCommentsCount() {
            return userNewCommentsCount;
        }

        public int getCasesWithCommentsCount() {
            return userCasesWithComments;
        }

        public int getTotalCommentsCount() {
            return userTotalCommentsCount;
        }
    }

    @ProguardKeep
    public static class ActivityCounters {
        private Counters counters;

        public Counters getCounters() {
            return counters;
        }
    }

    /**
     * The id is the page number as text; for example, page 3 gets id "3".
     */
    public static class PageLoadRequest extends BaseIdentifiable {
        private int page;

        public PageLoadRequest(int page) {
            this.page = page;
            setId(page + "");
        }

        public int getPage() {
            return page;
        }
    }

    private static MSApi.MSApiService api() {
        return MSApi.getService();
    }
}
