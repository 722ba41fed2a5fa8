/*
 * Keeps the signed-in user in memory and in private shared preferences, and wraps the account
 * calls of the profile, token and user-status services. Each call runs on the AsyncTask thread
 * pool and delivers on the main thread. Sign-in stores the OAuth token first, then fetches the
 * user and caches it. Sign-out and account deletion clear that cache and call the registered
 * logout listeners. The cached user, its preference entry and the listener list are static state
 * guarded by the class lock, because the caching steps run on pool threads before results reach
 * the main thread.
 */
package net.fenratix.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.fenratix.android.api.responses.FeedEntriesResponse;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.feed.models.UploadDocumentReply;
import net.fenratix.android.feed.models.ValidateEmailReply;
import net.fenratix.android.profile.UserTargetResponse;
import net.fenratix.android.signup.ContactMessage;
import net.fenratix.android.signup.OAuthWebFragment;
import net.fenratix.android.signup.PopoverInfo;
import net.fenratix.android.signup.addphonenumber.AddPhoneNumberReply;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.HttpException;

/**
 * The signed-in user: signing in and out, the locally cached copy of the user, and the calls that
 * change the user's account. Network calls run on a background pool and deliver on the main thread.
 */
public class UserRepository extends BaseRepository {

    /**
     * Preference file holding one entry, KEY_USER, which is the cached user written as Gson JSON.
     */
    private static final String PREFERENCES_NAME = "net.fenratix.android.user";
    private static final String KEY_USER = "user_json";
    /**
     * Sent as the redirect URI when loginWithThirdParty trades a third-party code for a token.
     */
    private static final String REDIRECT_URI = "fenratix://authcomplete";

    /**
     * Guarded by the class lock; addLogoutListener skips a listener already present (by equals),
     * so each one is called once per sign-out.
     */
    private static final List<LogoutListener> logoutListeners = new ArrayList<>();

    /**
     * In-memory copy of the stored user. It is null until the first read, after a read that
     * failed, and after sign-out. Guarded by the class lock.
     */
    private static User cachedUser;

    /**
     * Told when the user signs out, so cached data of that user can be dropped.
     */
    public interface LogoutListener {
        void onLogout();
    }

    public static synchronized void addLogoutListener(LogoutListener listener) {
        if (!logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
    }

    /**
     * Every public Observable here passes through this. The request and any map or doOnNext placed
     * before this call run on a pool thread, and subscribers receive results on the main thread.
     */
    private static <T> Observable<T> onMain(Observable<T> observable) {
        return observable
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Cached user

    // Adapters built in an activity's field initialisers pass the activity before it is attached.
    private static SharedPreferences preferences(Context context) {
        return App.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The cached user. Never null: with nobody signed in it is an empty user without an id.
     */
    public static synchronized User getCachedUser(Context context) {
        // Preferences are read lazily. When the entry is missing, empty or unreadable the field
        // stays null, so the read is tried again on the next call.
        if (cachedUser == null) {
            String json = preferences(context).getString(KEY_USER, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    cachedUser = getGson().fromJson(json, User.class);
                } catch (Exception e) {
                    Logger.error("Unable to read the cached user", e);
                }
            }
        }
        // With no stored user, a fresh empty User is returned on every call and is not kept, so
        // changes made to it are lost unless passed to saveCachedUser.
        return cachedUser != null ? cachedUser : new User();
    }

    public static User getCachedUser2(Context context) {
        return getCachedUser(context);
    }

    /**
     * Memory is updated at once, and apply writes the preference in the background. A null user
     * removes the entry, which is how sign-out forgets the user.
     */
    public static synchronized void saveCachedUser(User user) {
        cachedUser = user;
        SharedPreferences.Editor editor = preferences(App.getAppContext()).edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, getGson().toJson(user, User.class));
        }
        editor.apply();
    }

    /**
     * In the Rx chains that map through this, the checked IOException becomes onError. A reply
     * without a user therefore fails the call instead of caching null.
     */
    private static User cacheReplyUser(ResponseReply<User> reply) throws IOException {
        User user = reply.getResponse();
        if (user == null) {
            throw new IOException("The reply carries no user");
        }
        saveCachedUser(user);
        return user;
    }

    /**
     * Fully set up: a signed-in user whose profile has every required field.
     */
    public static boolean isProfileComplete(Context context, @Nullable User user) {
        // A null id marks the empty user that getCachedUser returns when nobody is signed in.
        return user != null && user.getId() != null && user.isProfileComplete(context);
    }

    // Signing in and out

    /**
     * Loads the signed-in user from the server and caches it.
     */
    public static Observable<User> getCurrentUser(Context context) {
        return onMain(getProfileService().getCurrentUser().map(UserRepository::cacheReplyUser));
    }

    /**
     * doOnNext stores the token before flatMap makes the profile request, so that request is made
     * only once the new token is in place. Any failure in the chain goes through serverError
     * before it reaches the caller.
     */
    private static Observable<User> signIn(Observable<OAuthToken> tokenRequest) {
        return onMain(tokenRequest
                .doOnNext(OAuthToken::updateToken)
                .flatMap(token -> getProfileService().getCurrentUser())
                .map(UserRepository::cacheReplyUser)
                .onErrorResumeNext((Throwable e) -> Observable.error(serverError(e))));
    }

    /**
     * An HTTP error is replaced by an exception whose message is the error_description of its JSON
     * error body. Any other error passes through unchanged.
     */
    static Throwable serverError(Throwable e) throws IOException {
        // Anything that is not an HttpException, such as an IOException when there is no network,
        // is returned as it is.
        if (!(e instanceof HttpException)) {
            return e;
        }
        // Reading the error body consumes it. For a 400 with body {"error_description":"Wrong
        // password"} the result is an Exception whose message is "Wrong password". An IOException
        // while reading the body is thrown from here instead.
        String body = ((HttpException) e).response().errorBody().string();
        return new Exception(getGson().fromJson(body, Reply.class).getErrorDescription());
    }

    public static Observable<User> loginWithPassword(Context context, String email, String password,
                                                     @Nullable String oldRefreshToken) {
        // Uses the password grant. oldRefreshToken may be null and is passed to the token service
        // unchanged.
        return signIn(getTokenService().loginWithPassword("password", email, password, oldRefreshToken, CLIENT_ID));
    }

    public static Observable<User> loginWithGoogle(Context context, String idToken) {
        return signIn(getTokenService().loginWithGoogle(idToken, CLIENT_ID));
    }

    /**
     * Completes a sign-in on a third-party page: the page's code is traded for a token.
     *
     * @param isNew        the page created a new account
     * @param clientToken  the device token the sign-in page was opened with
     */
    public static Observable<User> loginWithThirdParty(Context context, String code, boolean isNew,
                                                       OAuthWebFragment.OAuthProvider provider,
                                                       @Nullable String clientToken) {
        // The isNew flag is set upstream of signIn's updateToken, so the token is stored with the
        // flag already set on it.
        Observable<OAuthToken> tokenRequest = getTokenService()
                .loginWithCode("authorization_code", code, provider.displayName, clientToken, REDIRECT_URI, CLIENT_ID)
                .doOnNext(token -> token.isNew = isNew);
        return signIn(tokenRequest);
    }

    /**
     * Signs out on the server, then forgets the user here whatever the server answered.
     */
    public static Observable<Reply> logout() {
        // onErrorReturn turns any failure into an empty Reply. clearSession therefore still runs,
        // and the caller gets a reply even when the server cannot be reached.
        return onMain(getProfileService().logout()
                .onErrorReturn(error -> new Reply())
                .doOnNext(reply -> clearSession()));
    }

    public static Observable<Reply> deleteAccount(Context context) {
        return onMain(getProfileService().deleteAccount()
                .doOnNext(reply -> {
                    // A reply that is not a success, or an error, leaves the user signed in and
                    // cached.
                    if (reply.isSuccess()) {
                        clearSession();
                    }
                }));
    }

    /**
     * Drops the cached user and tells every logout listener (the token is one of them).
     */
    private static void clearSession() {
        // Runs on the pool thread of the logout or delete call, so listeners are called off the
        // main thread.
        saveCachedUser(null);
        List<LogoutListener> listeners;
        synchronized (UserRepository.class) {
            // Listeners are copied under the lock and called outside it. A listener that registers
            // another listener cannot disturb the loop, and no listener runs while holding the
            // class lock.
            listeners = new ArrayList<>(logoutListeners);
        }
        for (LogoutListener listener : listeners) {
            listener.onLogout();
        }
    }

    // Account changes

    /**
     * Saves the user, then uploads the avatar when there is one. The saved user is cached.
     *
     * @param partial send only the fields the user carries instead of the whole profile
     */
    public static Observable<ResponseReply<User>> updateUserWithAvatar(Context context, User user,
                                                                       @Nullable File avatar, boolean partial) {
        Observable<ResponseReply<User>> save = partial
                ? getProfileService().saveUserPartial(user)
                : getProfileService().saveUser(user);
        if (avatar != null) {
            // A failed save is passed on unchanged and the avatar is not uploaded. On success, the
            // upload's reply replaces the save's reply.
            save = save.flatMap(reply -> reply.isSuccess()
                    ? getProfileService().uploadAvatar(avatarPart(avatar))
                    : Observable.just(reply));
        }
        return onMain(save.doOnNext(reply -> {
            // The last reply is cached when it carries a user, so after an avatar upload the
            // cached user is the one the upload returned.
            if (reply.getResponse() != null) {
                saveCachedUser(reply.getResponse());
            }
        }));
    }

    public static Observable<ResponseReply<User>> updateUserPartial(User user) {
        return updateUserWithAvatar(App.getAppContext(), user, null, true);
    }

    /**
     * The multipart field is named "avatar" and carries the file's own name. It is always labelled
     * image/jpeg, whatever the file holds. VerificationRepository.updateUser uses it too.
     */
    static MultipartBody.Part avatarPart(File avatar) {
        return MultipartBody.Part.createFormData("avatar", avatar.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), avatar));
    }

    /**
     * Emits the new password once the server has accepted it.
     */
    public static Observable<String> changePassword(String currentPassword, String newPassword) {
        return onMain(getProfileService().changePassword(currentPassword, newPassword)
                .map(reply -> {
                    // A refused change becomes onError with the server's error text as its
                    // message. On success the caller gets back the new password it passed in.
                    if (!reply.isSuccess()) {
                        throw new IOException(reply.getError());
                    }
                    return newPassword;
                }));
    }

    /**
     * Sends the device's push token to the server. Blocks; throws when the server does not take it.
     */
    public static void registerPushToken(String token) throws IOException {
        // execute() runs the call synchronously on the calling thread, so this must not run on the
        // main thread. Only the HTTP status is checked: any 2xx response returns normally.
        retrofit2.Response<Reply> response = getProfileService().registerPushToken(token).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Push token not registered, HTTP " + response.code());
        }
    }

    public static Observable<AddPhoneNumberReply> addPhoneNumber(String phoneNumber) {
        return onMain(getProfileService().addPhoneNumber(phoneNumber));
    }

    public static Observable<Reply> verifyPhoneNumber(String phoneNumber, String code) {
        return onMain(getProfileService().verifyPhoneNumber(phoneNumber, code));
    }

    public static Observable<Reply> requestPasswordReset(String email) {
        return onMain(getProfileService().requestPasswordReset(email));
    }

    public static Observable<Reply> sendContactMessage(ContactMessage message) {
        return onMain(getProfileService().sendContactMessage(message));
    }

    /**
     * Uploads a verification document: its kind and the picture.
     */
    public static Observable<UploadDocumentReply> uploadDocument(RequestBody type, RequestBody document) {
        return onMain(getUserStatusService().verifyAccount(type, document));
    }

    /**
     * Checks whether the email belongs to a trusted (professional) domain.
     */
    public static Observable<ValidateEmailReply> validateEmail(Context context, String email) {
        return onMain(getUserStatusService().validateTrustedDomain(email));
    }

    /**
     * Makes the email the user's new address; the server mails the verification for it.
     */
    public static Observable<Reply> updateEmail(String email) {
        return onMain(getUserStatusService().updateEmail(email));
    }

    public static Observable<PopoverInfo> getInvitePopover() {
        // A reply without a popover becomes onError rather than a null, which RxJava 2's map does
        // not allow.
        return onMain(getProfileService().getInvitePopover().map(reply -> {
            if (reply.getResponse() == null) {
                throw new IOException("The reply carries no popover");
            }
            return reply.getResponse();
        }));
    }

    // Other users

    public static Observable<ResponseReply<UserTargetResponse>> getUserTargetResponse(String userId) {
        // The profile is requested as a target of type USER, identified by that type's server name
        // and the user's id.
        return onMain(getUserStatusService().getTargetFeed(Typeable.TargetType.USER.getServerName(), userId));
    }

    public static Observable<ResponseReply<FeedEntriesResponse>> getUserFeedEntries(int page, String userId) {
        return onMain(getUserStatusService().getTargetCases(Typeable.TargetType.USER.getServerName(), userId, page));
    }

    // Pages

    public static String getTermsPageUrl() {
        // The relative path is appended to getBaseUrl with no separator added.
        return getBaseUrl() + "api/pages/terms";
    }

    public static String getPrivacyPageUrl() {
        return getBaseUrl() + "api/pages/privacy";
    }
}
