/*
 * Wraps the user-status service calls for the feed, updates, comments, likes, followers,
 * visibility and group join replies. Each network call is returned as an Observable that
 * subscribes on the AsyncTask thread pool and delivers on the Android main thread. The class also
 * keeps process-wide static state: the last activity counters with their fetch time, a promo and a
 * list of counter listeners. getCounters reads and refreshes that cache, setCounters stores a new
 * value and notifies listeners, and a logout listener registered in the static block clears
 * counters, the timestamp and the promo.
 */
package net.fenratix.android.feed.repo;

import app.feed.api.FeedApi;

import android.os.AsyncTask;

import retrofit2.http.Query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.fenratix.android.R;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.ActivityReply;
import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.api.responses.VisibilityReply;
import net.fenratix.android.feed.activities.updates.GrantGroupJoinRequestPayload;
import net.fenratix.android.feed.liking.LikesReply;
import net.fenratix.android.feed.liking.PostLikeReply;
import net.fenratix.android.feed.models.Comment;
import net.fenratix.android.feed.models.CommentPaginatedReply;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.feed.models.UpdateItem;
import net.fenratix.android.feed.models.UpdatesFeedResponse;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.ProguardKeep;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FeedRepository extends BaseRepository implements FeedApi {

  /**
   * A value of -1 means the counters were never fetched or have been cleared. With -1, the
   * five-minute check in getCounters always asks the network.
   */
  private static long lastCountersFetchTime = -1;

  private static Counters counters;
  private static Promo promo;

  /**
   * Static, so listeners stay registered until removeCountersListener is called.
   */
  private static List<CountersListener> countersListeners = new ArrayList<>();

  static {
    // Assigns counters directly instead of calling setCounters, so listeners are not told about
    // the cleared counters on logout.
    UserRepository.addLogoutListener(() -> {
      counters = null;
      lastCountersFetchTime = -1;
      setPromo(null);
    });
  }

  public static void addCountersListener(CountersListener countersListener) {
    // The contains check, which uses equals, keeps the same listener from being registered twice.
    if (!countersListeners.contains(countersListener)) {
      countersListeners.add(countersListener);
    }
  }

  /**
   * Always sends the subject type "case", so this call only follows or unfollows cases by id.
   */
  public static Observable<FollowReply> setFollowState(String id,
      boolean state) {
    return BaseRepository.getUserStatusService()
        .setFollowing("case", id, state)
        .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<ActivityReply<UpdatesFeedResponse>> getUpdatesFeed(int page){
    return BaseRepository.getUserStatusService()
            .getUpdatesFeed(page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<ActivityReply<FeedEntriesResponse>> getFeedEntries(int page){
    return BaseRepository.getUserStatusService()
            .getCommentedFeed(page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<ResultPaginatedReply<BasicUser>> getFollowers(
          FeedTarget target,  int page) {
    // Builds the request from the target's type name and id.
    return BaseRepository.getUserStatusService()
            .getFollowingIn(target.getType().toString(), target.getId(),  page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<CommentPaginatedReply> getComments(String id,
      int page) {
    // Always requests comments in "desc" order.
    return BaseRepository.getUserStatusService()
            .getComments(id, "desc",  page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<CommentPaginatedReply> postComment(String id, Comment comment) {
    return BaseRepository.getUserStatusService()
            .postComment(id, comment).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * The lock covers only building the chain. The cache check and the network call run later, when
   * the Observable is subscribed.
   */
  public static synchronized Observable<ResponseReply<Counters>> getCounters(
      boolean update) {
    // Guarantees a non-null seed value; a missing cache is still detected inside the stream.
    Observable<Counters> observable = Observable.just(counters != null ? counters : new Counters());
    // The lambda re-reads the static counters at subscription time, while cachedCounters is the
    // value captured when getCounters was called.
    return observable.flatMap(cachedCounters -> {
      // cached counters are reused for five minutes unless an update is forced
      if (counters == null || update || lastCountersFetchTime + 5 * 60 * 1000 <= System.currentTimeMillis()) {
        return BaseRepository.getUserStatusService()
                .getActivityCounters().subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
      }  else {
            // The cached reply wraps the captured object, which is usually the same object as
            // counters, so the check in doOnNext skips storing it again.
            ResponseReply<Counters> responseReply = new ResponseReply<>();
            responseReply.setResponse(cachedCounters);
            return Observable.just(responseReply);
          }
        }).onErrorResumeNext(throwable -> {
          if (counters != null) {
            ResponseReply<Counters> responseReply = new ResponseReply<>();
            responseReply.setResponse(counters);
            return Observable.just(responseReply);
          }else {
            return Observable.error(new Exception(App.getAppContext().getString(R.string.error_unknown)));
          }
    }).doOnNext(response -> {
      // Every new good response is stored and its listeners are notified; the cached one is not
      // stamped again. An empty response fails the stream.
      if(response != null && response.getResponse() != null ){

        // This is an identity comparison: only a different Counters object is stored, which stamps
        // the fetch time and notifies the listeners.
        if (response.getResponse() != counters) setCounters(response.getResponse());
      }else{
        // A throw inside doOnNext becomes an onError for the subscriber. The earlier
        // onErrorResumeNext does not catch it.
        throw new Exception(App.getAppContext().getString(R.string.error_unknown));
      }
    });
  }

  public static Observable<ResponseReply<CommentedFeedEntry>> getCommentedFeedEntry(String id, String subject){
    // The service result is turned into an Observable before the thread scheduling is applied.
    return BaseRepository.getUserStatusService()
            .getCommentedFeedEntry(id, subject).toObservable().subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<LikesReply> getLikes(String id, String type,
                                                     int page) {
    return BaseRepository.getUserStatusService()
            .getCommentLikes(id, type, page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Returns the cached promo, which is set only through setPromo and cleared on logout.
   */
  public static Promo getPromo() {
    return promo;
  }

  public static Observable<PostLikeReply> postLike(String id, String type) {
    return BaseRepository.getUserStatusService()
            .likeComment(id, type).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static void removeCountersListener(CountersListener countersListener) {
      countersListeners.remove(countersListener);
  }

  public static Observable<ActivityReply<FeedEntriesResponse>> getSpecialtyFeed(String colleagueMembers, Specialty s, Integer page){
    return BaseRepository.getUserStatusService().
            getFeedCases(colleagueMembers, s != null ? s.getId() : null, page ).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<ResultPaginatedReply<FeedEntry>> getFeedEntriesPage(String previousEntryId, Specialty specialty, Integer perPage, List<String> others) {
    return BaseRepository.getUserStatusService().
      searchFeedEntries(previousEntryId, specialty != null ? specialty.getId() : null, perPage, others ).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }
  /**
   * Runs on the caller's thread and calls the listeners synchronously before it returns. A null
   * value clears the timestamp and notifies no one. A non-null value stamps the current time and
   * notifies each non-null listener.
   */
  public static synchronized void setCounters(Counters newCounters) {
    FeedRepository.counters = newCounters;

    if (newCounters == null) {
      lastCountersFetchTime = -1;
      return;
    }

    lastCountersFetchTime = System.currentTimeMillis();

    for (CountersListener countersListener : countersListeners) {
      if (countersListener != null) {
        countersListener.onCountersChanged(newCounters);
      }
    }
  }

  public static void setPromo(Promo promo) {
    FeedRepository.promo = promo;
  }

  @Override
  public Observable<ActivityReply<FeedEntriesResponse>> getFeedEntries(String filters, int page) {
    // A null filters value uses the unfiltered endpoint. Otherwise the string is sent as the
    // JSON body.
    if (filters == null) {
      return BaseRepository.getUserStatusService()
              .getFeedContent(page).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
              .observeOn(AndroidSchedulers.mainThread());
    } else {
      return BaseRepository.getUserStatusService().getFilteredFeedContent(RequestBody.create(MediaType.parse("application/json"), filters), page)
              .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
    }

  }

  public static Observable<VisibilityReply> setVisibility(UpdateItem updateItem, boolean visible) {
    String feedUniqueEntry = updateItem.getId();
    try {
      // For example, the id "a b/c" becomes "a+b%2Fc", since URLEncoder encodes a space as '+' and
      // '/' as "%2F".
      feedUniqueEntry = URLEncoder.encode(feedUniqueEntry, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      // keep the unencoded id
    }
    return BaseRepository.getUserStatusService()
            .setUpdateVisibility(feedUniqueEntry, visible).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  public static Observable<ResponseReply<UpdatesFeedResponse>> grantGroupJoinRequest(GrantGroupJoinRequestPayload granted, @Query("group_type") String group_type, @Query("group_id") String group_id, @Query("action") String action){
    // Passes the payload, group type, group id and action straight to the service.
    return BaseRepository.getUserStatusService().respondToGroupJoin(granted, group_type,group_id,action).subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR)).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Identifies a page-load request by its page number as text; for example, page 3 gets the id
   * "3".
   */
  public static class PageLoadRequest extends BaseIdentifiable{
    private int page;

    public PageLoadRequest(int nextPage) {
      this.page = nextPage;
      this.setId(page+"");
    }
  }

  /**
   * Pairs counters with a promo for deserialization; no accessors are shown.
   */
  @ProguardKeep
  public static class ActivityCounters {
    private Counters counters;
    private Promo promo;
  }

  /**
   * Filled by deserialization. An instance made with new Counters(), as the seed in getCounters
   * is, has every count at zero.
   */
  @ProguardKeep
  @SuppressWarnings("unused")
  public static class Counters {
    private int pendingGroupInviteCount;
    private int pendingInviteCount;
    private int userCasesWithComments;
    private int userTotalCommentsCount;
    private int userNewCommentsCount;

    public int getPendingGroupInviteCount() {
      return pendingGroupInviteCount;
    }

    public int getPendingInviteCount() {
      return pendingInviteCount;
    }

    public int getUserCasesWithComments() {
      return userCasesWithComments;
    }
  }

  @ProguardKeep
  public static class Promo {
    /**
     * Holds the registration state that the promo is about.
     */
    private RegistrationState type;

    public RegistrationState getType() {
      return type;
    }

    @ProguardKeep
    public enum RegistrationState {
      verify_confirm_pro_email,
      trusted_email_confirm,
      untrusted_unconfirmed_email_confirm,
      untrusted_confirmed_email_upload_document,
      untrusted_unconfirmed_email_document_pending,
      document_rejected,
      unconfirmed_email_document_approved,
      untrusted_confirmed_email_document_pending, verified_user_confirm, case_comment
    }
  }

  /**
   * Called by setCounters with each new non-null Counters value.
   */
  public interface CountersListener{
    void onCountersChanged(Counters counters);
  }
}
