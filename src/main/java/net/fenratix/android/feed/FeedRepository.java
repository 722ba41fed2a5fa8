/*
 * Static entry points for feed, comment, like, follow and counter requests to the user status
 * service. Each returns an RxJava Observable that subscribes on AsyncTask's thread pool and
 * delivers on the main thread. The class also caches the latest counters and promo in static
 * fields and notifies each registered CountersListener whenever new counters are stored. A session
 * clear listener wipes that cache. fetchCounters answers from the cache for five minutes after the
 * last update unless a refresh is forced, and falls back to cached counters when the request
 * fails.
 */
package net.fenratix.android.feed;

import android.os.AsyncTask;
import androidx.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.api.ApiClient;
import net.fenratix.android.api.ApiSession;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.liking.LikesReply;
import net.fenratix.android.feed.liking.PostLikeReply;
import net.fenratix.android.feed.models.Comment;
import net.fenratix.android.feed.models.CommentPaginatedReply;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.ProguardKeep;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FeedRepository extends ApiClient {

    /**
     * Listeners are held strongly until removeCountersListener is called.
     */
    private static List<CountersListener> countersListeners = new ArrayList<>();
    /**
     * -1 marks that no counters are stored; it is reset whenever counters go back to null.
     */
    private static long lastUpdateMillis = -1;
    private static Promo promo;
    private static Counters counters;

    static {
        // Registered once, when the class is first loaded. On a session clear the counters and
        // promo are dropped, so the next fetchCounters goes to the network. The fields are
        // assigned directly, so listeners are not notified of the clear.
        ApiSession.addOnClearListener(() -> {
            counters = null;
            lastUpdateMillis = -1;
            setPromo(null);
        });
    }

    public static Promo getPromo() {
        return promo;
    }

    public static Observable<ActivityReply<FeedEntriesResponse>> getFeedEntries(@Nullable String feedCursor, @Nullable Specialty specialtyFilter, @Nullable Integer pageSize) {
        // A null filter sends a null specialty id; the cursor and page size are passed on as
        // given.
        return BaseRepository.getUserStatusService().getFeed(feedCursor, specialtyFilter != null ? specialtyFilter.getId() : null, pageSize)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static synchronized void setCounters(Counters counters) {
        FeedRepository.counters = counters;
        // Only non-null counters stamp the update time and reach listeners; null entries in the
        // listener list are skipped. Callbacks run on the caller's thread.
        if (counters == null) {
            lastUpdateMillis = -1;
        } else {
            lastUpdateMillis = System.currentTimeMillis();
            for (CountersListener countersListener : countersListeners) {
                if (countersListener != null) {
                    countersListener.onCountersChanged(counters);
                }
            }
        }
    }

    public static void setPromo(Promo promo) {
        FeedRepository.promo = promo;
    }

    public static void addCountersListener(CountersListener countersListener) {
        // contains uses equals, so adding an equal listener again has no effect.
        if (!countersListeners.contains(countersListener)) {
            countersListeners.add(countersListener);
        }
    }

    public static void removeCountersListener(CountersListener countersListener) {
        countersListeners.remove(countersListener);
    }

    /**
     * synchronized covers only building the Observable, not running it later. The source emits the
     * cached counters, or an empty Counters whose counts are all 0.
     */
    public static synchronized Observable<ResponseReply<Counters>> fetchCounters(boolean forceRefresh) {
        // cached counters are reused for five minutes unless a refresh is forced
        return Observable.just(counters != null ? counters : new Counters()).flatMap((Function<Counters, ObservableSource<ResponseReply<Counters>>>) counters -> {
            // The cache is used only when counters exist, no refresh is forced and less than
            // 300000 ms have passed. Example: stored at 1,000,000 ms, a call at 1,200,000 gets the
            // cache because 1,300,000 is later, while a call at 1,400,000 goes to the network.
            if (FeedRepository.counters != null && !forceRefresh && lastUpdateMillis + 300000 > System.currentTimeMillis()) {
                ResponseReply<Counters> reply = new ResponseReply<>();
                // On this path the lambda parameter is the cached instance that the outer just
                // emitted.
                reply.setResponse(counters);
                return Observable.just(reply);
            } else {
                return BaseRepository.getUserStatusService().getCounters().subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
            }
        }).onErrorResumeNext(error -> {
            if (counters != null) {
                ResponseReply<Counters> cnts = new ResponseReply<>();
                cnts.setResponse(counters);
                return Observable.just(cnts);
            } else {
                return Observable.error(new Exception(App.getContext().getString(R.string.error_unknown)));
            }
        }).doOnNext((Consumer<ResponseReply<Counters>>) result -> {
            if (result == null || result.getResponse() == null) {
                throw new Exception(App.getContext().getString(R.string.error_unknown));
            } else if (result.getResponse() != counters) {
                setCounters(result.getResponse());
            }
        });
    }

    public static Observable<FollowReply> followCase(String caseId, boolean follow) {
        return BaseRepository.getUserStatusService().setFollowing("case", caseId, follow).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ActivityReply<FeedEntriesResponse>> getFeedPage(@Nullable String prefetchKey, int page) {
        // Without a prefetch key, the plain paged feed is requested. With one, the key is sent as
        // a JSON request body to the filtered endpoint.
        if (prefetchKey == null) {
            return BaseRepository.getUserStatusService().getFeedContent(page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
        } else {
            return BaseRepository.getUserStatusService().getFilteredFeedContent(
                    RequestBody.create(MediaType.parse("application/json"), prefetchKey), page)
                    .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    public static Observable<ActivityReply<FeedEntriesResponse>> getActivityFeed(int page) {
        return BaseRepository.getUserStatusService().getCommentedFeed(page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResponseReply<CommentedFeedEntry>> getCommentedCase(String caseId, String commentIdHighlight) {
        return BaseRepository.getUserStatusService().getCommentedEntry(caseId, commentIdHighlight).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ResultPaginatedReply<BasicUser>> getFeedTargetFollowers(FeedTarget baseTarget, int page) {
        return BaseRepository.getUserStatusService().getFollowingIn(baseTarget.getType().toString(), baseTarget.getId(), page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<CommentPaginatedReply> getComments(String caseId, int page) {
        // Comments are requested with the "desc" order argument.
        return BaseRepository.getUserStatusService().getComments(caseId, "desc", page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<CommentPaginatedReply> postComment(String caseId, Comment comment) {
        return BaseRepository.getUserStatusService().postComment(caseId, comment).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<LikesReply> getLikes(String id, String commentId, int page) {
        return BaseRepository.getUserStatusService().getCommentLikes(id, commentId, page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<PostLikeReply> postLike(String id, String commentId) {
        return BaseRepository.getUserStatusService().likeComment(id, commentId).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

    @ProguardKeep
    public static class ActivityCounters {

        private Promo promo;
        private Counters counters;

        public Promo getPromo() {
            return promo;
        }

        public Counters getCounters() {
            return counters;
        }

    }

    @ProguardKeep
    public static class Counters {

        private int pendingInviteCount;
        private int userCasesWithComments;
        private int pendingGroupInviteCount;
        private int userTotalCommentsCount;
        private int userNewCommentsCount;

        public int getPendingInviteCount() {
            return pendingInviteCount;
        }

        public int getUserCasesWithComments() {
            return userCasesWithComments;
        }

        public int getPendingGroupInviteCount() {
            return pendingGroupInviteCount;
        }
    }

    @ProguardKeep
    public static class Promo {

        /**
         * null when nothing has set it.
         */
        private RegistrationState type;

        @ProguardKeep
        public enum RegistrationState {
            verify_confirm_pro_email,
            trusted_email_confirm,
            untrusted_unconfirmed_email_confirm,
            untrusted_confirmed_email_upload_document,
            untrusted_unconfirmed_email_document_pending,
            document_rejected,
            unconfirmed_email_document_approved,
            untrusted_confirmed_email_document_pending,
            verified_user_confirm,
            case_comment,


        }

        public RegistrationState getType() {
            return type;
        }

    }

    /**
     * onCountersChanged is called from setCounters for each non-null update, on whichever thread
     * stored it.
     */
    public interface CountersListener {
        void onCountersChanged(Counters counters);
    }

    /**
     * The id is the page number as text, so page 3 gets id "3" and requests for the same page
     * share an id.
     */
    public static class PageLoadRequest extends BaseIdentifiable {
        private int page;

        public PageLoadRequest(int page) {
            this.page = page;
            setId("" + page);
        }
    }
}
