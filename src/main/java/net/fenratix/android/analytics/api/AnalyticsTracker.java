/*
 * Collects the app's analytics calls in one static class. It turns shares, case edits, screen
 * views, feed item views, video playback, login, logout and push opens into named events for
 * EventTracker, and sends category and action pairs through trackEventToTargets to the trackers
 * picked by a Provider2 set. updateUser sets the signed-in user id, the custom dimensions and a
 * logged-out flag, and later events read these shared fields. Feed item views need a set order: a
 * timer starts when an item is shown, visibility updates its band, and the hidden call reports the
 * timer and removes it. A push open is also posted to the server through a Retrofit service that
 * is built the first time it is needed.
 */
package net.fenratix.android.analytics.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.analytics.PlaybackEvent;
import app.analytics.Provider2;
import net.fenratix.android.analytics.models.AnalyticsType;
import app.analytics.WatchProgressTracker;

import analytics.FirebaseTracker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.fenratix.android.signup.SessionManager;


import events.EventBuilder;

import rx.Observable;

import net.fenratix.android.R;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BaseTypeable;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.createcase.model.Accreditation;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.signup.OAuthWebFragment;
import net.fenratix.android.signup.PopoverInfo;
import net.fenratix.android.specialties.Specialty;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.LocationUtils;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.StringUtils;

import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field and method is static, so the state below is shared by all callers for the life of
 * the process.
 */
public class AnalyticsTracker extends BaseRepository {

    /**
     * Set by updateUser when a different user arrives and set back to null on logout. It is the
     * label for app, setup and edit-case events, and stays null until the first updateUser call.
     */
    private static String currentUserId;
    /**
     * Key 1 holds the user's kind and seniority joined by joinNonEmpty, and key 2 holds the sorted
     * specialty ids. The map goes with each GOOGLE_ANALYTICS-targeted event and is cleared on
     * logout.
     */
    private static Map<Integer, String> customDimensions = new HashMap<>();
    /**
     * Set to true after the logout event is sent. It is handed to FirebaseTracker once and then
     * reset, so only the first GOOGLE_ANALYTICS event after a logout carries true.
     */
    private static boolean loggedOut = false;
    /**
     * Built on the first call to getPushApi and reused after that.
     */
    private static PushApi pushApiService;
    /**
     * One tracker per feed item id. It is added by startFeedItemTimer or trackFeedItemProgress and
     * removed when trackFeedItemView reports it.
     */
    private static Map<String, WatchProgressTracker> feedItemTimers = new HashMap<>();

    /**
     * Adds Content Type (capitalised), Content Name and Content ID only for arguments that are not
     * null, then sends the map as a "Share" event. A map passed in by the caller is filled in
     * place, and trackShared later adds more keys to that same map.
     */
    public static void trackShare(Application application, String network, String contentType,
                                  String contentName, String contentId, Map<String, Object> properties) {
        // Sized for the three keys this method may add.
        if (properties == null) {
            properties = new HashMap<>(3);
        }
        if (contentType != null) {
            properties.put("Content Type", StringUtils.capitalizeWords(contentType));
        }
        if (contentName != null) {
            properties.put("Content Name", contentName);
        }
        if (contentId != null) {
            properties.put("Content ID", contentId);
        }
        trackShared(application, "Share", network, properties);
    }

    /**
     * Sends the event twice over: once as JSON with the creation mode and poll flag, and once as
     * the "Edit case" / "Start new" pair, labelled with the current user id, to the default
     * targets.
     */
    public static void trackEditCaseStart(String createdAs, Boolean hasPoll) {
        JSONObject jsonObject = new JSONObject();
        Logger.putString(jsonObject, "Created as", createdAs);
        Logger.putBoolean(jsonObject, "Has poll", hasPoll);
        EventTracker.getInstance().trackWithJson("Edit case - Start new", jsonObject);
        trackEventToTargets("Edit case", "Start new", currentUserId, null,
                Provider2.DEFAULT);
    }

    /**
     * Items that are null or have no id are ignored. A second start for the same id replaces the
     * old tracker, and any band it had recorded is lost.
     */
    public static void startFeedItemTimer(BaseTypeable t, int feedIndex) {
        if (t == null || TextUtils.isEmpty(t.getId())) {
            return;
        }

        WatchProgressTracker timer = new WatchProgressTracker(feedIndex);
        feedItemTimers.put(t.getId(), timer);
    }

    /**
     * The event name is "Video - " plus the playback label. current_time is the given value
     * divided by 1000 as a float, so 12500 becomes 12.5, while the log line prints the raw value.
     */
    public static void trackVideoEvent(PlaybackEvent playbackEvent, String uid, String format, String url, float currentTime) {
        String eventName = "Video - " + playbackEvent.getLabel();
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", uid);
        properties.put("parent_id", format);
        properties.put("src", url);
        properties.put("current_time", currentTime / 1000);
        EventTracker.getInstance().trackWithProperties(eventName, properties);
        Logger.info("Video event: " + eventName +
                " id: " + uid + " parent_id: " + format +
                " url: " + url + " progress: " + currentTime);
    }

    /**
     * Sends the "Popover" / "Open" pair, then a JSON event "Popover - Open" built from a label
     * object with no label or source, plus every popover property that is not null, as text.
     * popoverInfo itself must not be null, since getProperties is called on it.
     */
    public static void trackPopoverOpen(PopoverInfo popoverInfo) {
        String action = "Open";
        String eventName = "Popover";
        trackEventWithTargets(eventName, action, null, Provider2.DEFAULT);
        JSONObject properties = buildLabelObject(null, null);
        clearUserLabel(null);
        if (popoverInfo.getProperties() != null) {
            for (String key : popoverInfo.getProperties().keySet()) {
                Object entry = popoverInfo.getProperties().get(key);
                if (entry != null) {
                    Logger.putString(properties, key, entry.toString());
                }
            }
        }
        EventTracker.getInstance().trackWithJson(String.format("%s - %s", eventName, action), properties);
    }

    /**
     * progress is a fraction that is turned into a percent before the band search. For example,
     * 0.42 becomes 42 and selects the first band whose start is at most 42 and whose end is above
     * 42. If BANDS were empty, the loop would not run and band 0 would be set.
     */
    public static void trackFeedItemProgress(BaseTypeable t, double progress) {
        if (t == null || TextUtils.isEmpty(t.getId())) {
            return;
        }

        double realPercent = progress * 100;

        // Falls back to the last band when the percentage matches none
        int bandIndex = 0;
        for (int i = 0; i < WatchProgressTracker.BANDS.length; i++) {
            WatchProgressTracker.Band band = WatchProgressTracker.BANDS[i];
            bandIndex = i;
            if (realPercent >= band.start && realPercent < band.end) {
                break;
            }
        }
        // Progress that comes before any start call still gets a tracker, created with -1 in place
        // of a feed index. trackFeedItemView leaves that index out of its report.
        if (!feedItemTimers.containsKey(t.getId())) {
            feedItemTimers.put(t.getId(), new WatchProgressTracker(-1));
        }
        feedItemTimers.get(t.getId()).setBand(bandIndex);
    }

    private static void clearUserLabel(String labelToClear) {
    }

    private static void trackSearchAnswers(String category, String action, String label) {
        String eventName;
        if (category.equals("Search")) {
            eventName = category + " - " + action;
        } else {
            eventName = category + " - " + action;
        }


        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(action)) {
            params.put("action", action);
        }
        if (!TextUtils.isEmpty(label)) {
            params.put("label", label);
        }
        if (!TextUtils.isEmpty(eventName) && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
            }
        }
    }

    /**
     * An empty first part gives "" even when the second part is set. For example, ("Doctor",
     * "Resident") gives "Doctor, Resident", ("Doctor", "") gives "Doctor", and ("", "Resident")
     * gives "".
     */
    private static String joinNonEmpty(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return "";
        } else if (TextUtils.isEmpty(b)) {
            return a;
        } else {
            return a + ", " + b;
        }
    }

    /**
     * Besides label and source, every label object carries "Android" set to true and "Android
     * Tablet" read from the isTablet resource of the application instance. Because of this, no
     * Context argument is needed.
     */
    private static JSONObject buildLabelObject(String labelId, String source) {
        JSONObject labelForGa = new JSONObject();
        Logger.putString(labelForGa, "label", labelId);
        Logger.putString(labelForGa, "source", source);
        Logger.putBoolean(labelForGa, "Android", true);
        Logger.putBoolean(labelForGa, "Android Tablet", App.getInstance().getResources().getBoolean(R.bool.isTablet));
        return labelForGa;
    }

    /**
     * A Retrofit 1 adapter on the API root that sends the signed-in user's headers with each call.
     */
    private static RestAdapter getAuthenticatedRetrofit() {
        // The endpoint is fixed when the adapter is built, but the interceptor reads the default
        // headers again for each request. A header that changes later, such as after sign-in, is
        // therefore sent on the next call.
        return new RestAdapter.Builder()
                .setEndpoint(BaseRepository.getBaseUrl())
                .setRequestInterceptor(request -> {
                    for (Map.Entry<String, String> header : BaseRepository.getDefaultHeaders().entrySet()) {
                        request.addHeader(header.getKey(), header.getValue());
                    }
                })
                .build();
    }

    /**
     * Built lazily on first use. The cached service keeps working across sign-ins because its
     * adapter reads the headers on every request.
     */
    private static PushApi getPushApi() {
        if (pushApiService == null) {
            pushApiService = getAuthenticatedRetrofit().create(PushApi.class);
        }

        return pushApiService;
    }

    /**
     * The ids are sorted as strings, so the same set in any order gives the same text. For
     * example, "7", "12", "3" becomes "12, 3, 7". An empty list gives "", and the list itself must
     * not be null.
     */
    private static String joinSpecialtyIds(List<Specialty> specialties) {
        List<String> specialtyStrings = new ArrayList<>();
        for (Specialty specialty : specialties) {
            specialtyStrings.add(specialty.getId());
        }

        Collections.sort(specialtyStrings);

        String result = "";
        for (int i = 0; i < specialtyStrings.size(); i++) {
            result += specialtyStrings.get(i);
            if (i + 1 < specialtyStrings.size()) {
                result += ", ";
            }
        }

        return result;
    }

    /**
     * Build the case properties object used to track case actions.
     *
     * @return JSON object (empty if a case is not provided)
     */
    private static JSONObject buildCaseProperties(Case caseItem) {
        JSONObject properties = new JSONObject();

        if (caseItem == null) {
            return properties;
        }

        // Ids that contain "local" anywhere, such as "local-3", are not sent as Content ID.
        if (caseItem.getId() != null &&
                !caseItem.getId().contains("local")) {
            Logger.putString(properties, "Content ID", caseItem.getId());
        }

        // The published flag is only ever added as true. Unpublished cases simply lack the key.
        if (FeedTarget.PublishingStatus.PUBLISHED.equals(caseItem.getStatus())) {
            Logger.putBoolean(properties, "Content is Published", true);
        }

        // One key per accreditation, named after its type's display name, with the status's server
        // name as the value.
        if (caseItem.getAccreditations() != null) {
            for (Accreditation accreditation : caseItem.getAccreditations()) {
                Logger.putString(properties,
                        String.format("Accreditation (%s)", accreditation.getType().getDisplayName()),
                        accreditation.getStatus().getServerName());
            }
        }

        // Consent status is read without a null check, so any case passed in must have one.
        Logger.putString(properties, "Consent Status", caseItem.getConsentStatus().getLabel());

        return properties;
    }

    public static void sanitizeScreenName(Activity activity, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        name = name.replaceAll("[^\\w]+", "_");
    }

    /**
     * A non-empty name is always logged to Crashlytics first. Screen tracking then needs a live
     * activity: a null or finishing activity stops after the log. A new FirebaseTracker is made on
     * each call.
     */
    public static void logScreen(Activity activity, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        FirebaseCrashlytics.getInstance().log(name);

        if (activity == null || activity.isFinishing()) {
            return;
        }

        FirebaseTracker firebaseTracker = new FirebaseTracker();
        firebaseTracker.trackScreen(activity, name);
    }

    /**
     * Users are handled in their own branch, which returns early. Every other type goes through
     * the switch below. The activity must not be null because its context and resources are read,
     * and for users the cached user must also be present.
     */
    public static void trackScreenView(Activity activity, Typeable entry, String source) {
        if (entry == null) {
            Logger.info("Tried to log a screenView with a null entry");
            return;
        }

        String eventName;
        String screenName = "";

        String entryTitle = "";

        if (entry.getType().equals(Typeable.TargetType.USER)) {
            BasicUser user = (BasicUser) entry;
            // Viewing your own profile is logged as "My profile". Anyone else's profile is logged
            // with that user's id, for example "Profile - 42".
            if (user.getId().equals(UserRepository.getCachedUser2(activity.getApplicationContext()).getId())) {
                logScreen(activity, "My profile");
                sanitizeScreenName(activity, "My profile");
            } else {
                logScreen(activity, "Profile - " + user.getId());
                sanitizeScreenName(activity, "Profile_" + user.getId());
            }
            JSONObject eventProperties = new JSONObject();
            Logger.putString(eventProperties, "Source", source);
            Logger.putString(eventProperties, "Content ID", user.getId());
            Logger.putString(eventProperties, "Content Title", user.getTitle());

            // The EventBuilder copy passes the tablet flag as the text of String.valueOf. The JSON
            // copy for users has no tablet key.
            EventBuilder eventBuilder = new EventBuilder("User - View")
                    .addProperty("Source", source)
                    .addProperty("Content ID", entry.getId())
                    .addProperty("Content Title", user.getTitle())
                    .addProperty("Android Tablet", String.valueOf(activity.getResources().getBoolean(R.bool.isTablet)));
            eventBuilder.send(activity);
            EventTracker.getInstance().trackWithJson("User - View", eventProperties);
            return;
        }

        // CASE entries are cast to FeedTarget, and GROUP and INSTITUTION entries to Group. An
        // entry whose class does not match its type throws a ClassCastException.
        switch (entry.getType()) {
            case CASE:
                FeedTarget feedTarget = (FeedTarget) entry;
                entryTitle = feedTarget.getTitle();
                eventName = "Case";
                screenName = eventName;
                break;
            case GROUP:
                Group group = (Group) entry;
                entryTitle = group.getTitle();
                eventName = "Group";
                screenName = eventName;
                break;
            case INSTITUTION:
                Group institution = (Group) entry;
                eventName = "Institution";
                entryTitle = institution.getTitle();
                screenName = eventName;
                break;
            default:
                eventName = "";
                break;
        }

        // The screen name joins the type label and id, for example "Group - 17". The event name
        // below becomes "Group - View".
        logScreen(activity, screenName + " - " + entry.getId());
        sanitizeScreenName(activity, screenName + "_" + entry.getId());

        JSONObject eventProperties = new JSONObject();
        Logger.putString(eventProperties, "Source", source);
        Logger.putString(eventProperties, "Content ID", entry.getId());
        Logger.putString(eventProperties, "Content Title", entryTitle);
        // The JSON copy holds the tablet flag as a boolean, while the builder copy just below
        // holds it as text.
        Logger.putBoolean(eventProperties, "Android Tablet", activity.getResources().getBoolean(R.bool.isTablet));

        EventBuilder eventBuilder = new EventBuilder(eventName + " - View")
                .addProperty("Source", source)
                .addProperty("Content ID", entry.getId())
                .addProperty("Android Tablet", String.valueOf(activity.getResources().getBoolean(R.bool.isTablet)));
        eventBuilder.send(activity);

        EventTracker.getInstance().trackWithJson(eventName + " - View", eventProperties);
    }

    /**
     * There are three outcomes. A user whose id differs from the stored one becomes the current
     * user. A null user while someone is signed in is a logout. Any other call, such as the same
     * user again or null with nobody signed in, does nothing. A non-null user must have a non-null
     * id.
     */
    public static void updateUser(Context context, User user) {
        if (user != null && !user.getId().equals(currentUserId)) {
            String kind = joinNonEmpty(user.getKind(), user.getSeniority());
            String specialties = joinSpecialtyIds(user.getSpecialtyList(context));
            // For example, kind "Doctor" and seniority "Resident" give dimension 1 the value
            // "Doctor, Resident".
            customDimensions.put(1, kind);
            customDimensions.put(2, specialties);
            currentUserId = user.getId();
            loggedOut = false;


            JSONObject properties = buildUserProperties(user);
            EventTracker.getInstance().setUserProperties(Logger.toMap(properties));
            EventTracker.getInstance().setContextProperties(Logger.toMap(user.toJsonObject()));
            flushUserProperties(null, null, LocationUtils.getWifiSsid());
        } else if (currentUserId != null && user == null) {
            // The logout event is sent before the id is cleared, so it is still labelled with the
            // leaving user's id.
            trackEventWithTargets("Auth",
                    "Logout", currentUserId,
                    Provider2.DEFAULT);
            customDimensions.clear();
            currentUserId = null;
            // Set only after the logout event has gone out, so the logout event itself does not
            // carry the flag and the next GOOGLE_ANALYTICS event does.
            loggedOut = true;
            SessionManager.getInstance().clear();
            EventTracker.getInstance().setUserProperties(null);
            EventTracker.getInstance().setContextProperties(null);
        }
    }

    public static void flushUserProperties(final String labelForMixpanel, final String labelForGenerationSource,
                                           final String ssid) {
        AsyncTask.execute(() -> {
            if (TextUtils.isEmpty(currentUserId)) {
                return;
            }
        });
    }

    /**
     * Build a properties object given a user object.
     *
     * @param user A user object, if available.
     * @return JSON representation of user properties.
     */
    public static JSONObject buildUserProperties(User user) {
        JSONObject properties = new JSONObject();
        // "dev" is always false and "platform" is always "android". A null user gives an object
        // with only these two keys.
        Logger.putBoolean(properties, "dev", false);
        Logger.putString(properties, "platform", "android");
        if (user != null) {
            Logger.putString(properties, "type", user.getKind());
            Logger.putString(properties, "seniority", user.getSeniorityName());
            Logger.putStringList(properties, "specialty", user.getSpecialtyNames());
        }
        return properties;
    }

    /**
     * The label is null until updateUser has stored a user.
     */
    public static void trackAppActivate() {
        trackEvent("App",
                "Activate", currentUserId);
    }

    /**
     * Posts to the main looper so EventBuilder.send runs on the UI thread whatever thread calls
     * this. The send happens after this method returns.
     */
    private static void logScreenOnMain(final Context context, final String label) {
        new Handler(Looper.getMainLooper()).post(() -> {
                    EventBuilder eventBuilder = new EventBuilder(label);
                    eventBuilder.send(context);
                }
        );
    }

    public static void noop() {
        // NO-OP. No operation is done.
    }

    public static void trackCasePublish(Case caseItem, String createdAs) {
        if (caseItem == null) {
            return;
        }

        // Identify the event as a "publish" for a published case, else "save draft".
        String eventName = FeedTarget.PublishingStatus.PUBLISHED.equals(caseItem.getStatus()) ?
                "Edit case - Publish" : "Edit case - Save draft";
        // The creation mode and poll flag are added on top of the case properties.
        JSONObject properties = buildCaseProperties(caseItem);
        Logger.putString(properties, "Created as", createdAs);
        Logger.putBoolean(properties, "Has poll", caseItem.getPoll() != null);

        EventTracker.getInstance().trackWithJson(eventName, properties);
    }

    /**
     * Unlike trackCasePublish, this needs a case that is not null and has a status:
     * buildCaseProperties accepts null, but getStatus is then called on it. Any status other than
     * PUBLISHED picks the draft failure event.
     */
    public static void trackCasePublishFailed(String message, Case caseItem) {
        JSONObject properties = buildCaseProperties(caseItem);
        if (!TextUtils.isEmpty(message)) {
            Logger.putString(properties, "Error Description", message);
        }
        if (caseItem.getStatus().equals(FeedTarget.PublishingStatus.PUBLISHED)) {
            EventTracker.getInstance().trackWithJson("Edit case - Publish failed", properties);
        } else {
            EventTracker.getInstance().trackWithJson("Edit case - Safe draft failed", properties);
        }
    }

    public static void trackCommentLike(String caseId, String analyticsLabel, boolean isLiked) {
        // The label object carries analyticsLabel, and the parent is always recorded as a Case
        // with the given id.
        JSONObject object = buildLabelObject(analyticsLabel, null);
        Logger.putString(object, "Parent ID", caseId);
        Logger.putString(object, "Parent Type", "Case");
        String likedLabel = isLiked ? "Liked" : "Unliked";
        EventTracker.getInstance().trackWithJson("Comment - " + likedLabel, object);
    }

    /**
     * User properties are replaced only when a provider is given. The event is sent only for a
     * user that is not null, labelled with the user id and with source as its value.
     */
    public static void trackEmailCaptured(User user, String source, OAuthWebFragment.OAuthProvider provider) {
        if (provider != null) {
            JSONObject properties = new JSONObject();
            Logger.putString(properties, "Auth Method", provider.displayName);
            JSONObject userProperties = buildUserProperties(user);
            EventTracker.getInstance().setUserProperties(Logger.toMap(userProperties));
        }

        Bundle bundle = new Bundle();
        if (user != null) {
            trackEventWithValue("Profile",
                    "Email captured", user.getId(), source);
        }
    }

    /**
     * Ends a view and reports it. Nothing is sent for an item with no started timer, such as one
     * hidden before it was shown. The entry is removed, so a second call for the same id sends
     * nothing until a new timer starts.
     */
    public static void trackFeedItemView(BaseTypeable item,
                                         String feedUid, String feedName) {
        if (item == null || TextUtils.isEmpty(item.getId())) {
            return;
        }

        if (!feedItemTimers.containsKey(item.getId())) {
            return;
        }

        // setBand is given Integer.MAX_VALUE before buildReport turns the timer into time_info.
        WatchProgressTracker timer = feedItemTimers.get(item.getId());
        timer.setBand(Integer.MAX_VALUE);
        feedItemTimers.remove(item.getId());

        Map<String, Object> watcherProperties = new HashMap<>();
        watcherProperties.put("time_info", timer.buildReport());
        watcherProperties.put("item_uid", item.getId());
        watcherProperties.put("item_type", item.getType().toString());
        watcherProperties.put("source_feed", feedUid);
        watcherProperties.put("source_feed_url", feedName);

        // Trackers created by trackFeedItemProgress hold -1 here, and for those source_feed_index
        // is left out.
        if (timer.videoId != -1) {
            watcherProperties.put("source_feed_index", timer.videoId);
        }

        EventTracker.getInstance().trackWithProperties(String.format("%s - %s",
                "Feed Item",
                "View"),
                watcherProperties);
    }

    /**
     * Track an event, set up as a two-level category and action.
     *
     * @param category event category
     * @param action   action
     * @param label    label
     */
    public static void trackEvent(String category,
                                  String action,
                                  String label) {
        // Sends no value, to the default targets.
        trackEventToTargets(category, action, label, null, Provider2.DEFAULT);
    }

    public static void trackEventWithValue(String category,
                                           String action,
                                           String label,
                                           String value) {
        // Same as trackEvent, but passes value through to trackEventToTargets.
        trackEventToTargets(category, action, label, value, Provider2.DEFAULT);
    }

    /**
     * Each target in the set is checked on its own, so an empty set sends nothing and a null set
     * throws. This is where the shared dimensions and logged-out flag reach the trackers.
     */
    public static void trackEventToTargets(String category,
                                           String action,
                                           String label,
                                           String value,
                                           EnumSet<Provider2> targets) {
        if (targets.contains(Provider2.GOOGLE_ANALYTICS)) {
            // A new FirebaseTracker is made for each event and given the current custom dimensions
            // and logged-out flag.
            FirebaseTracker firebaseTracker = new FirebaseTracker();
            firebaseTracker.trackEvent(category,
                    action,
                    label,
                    customDimensions,
                    loggedOut);

            // Reset right after use. For example, after a logout the next GOOGLE_ANALYTICS event
            // carries true and every event after that carries false.
            loggedOut = false;
        }

        // The name stays null unless both category and action are non-empty. That null is then
        // passed on to the FENRATIX tracker as is.
        String eventName = null;
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)) {
            // For example, "Auth" and "Login" give "Auth - Login".
            eventName = category + " - " + action;
        }

        if (targets.contains(Provider2.FACEBOOK)) {
            Bundle logBundle = new Bundle();
            if (!TextUtils.isEmpty(label)) {
                logBundle.putString("label", label);
            }

        }

        if (targets.contains(Provider2.ANSWERS)) {
            trackSearchAnswers(category, action, label);
        }

        if (targets.contains(Provider2.MIXPANEL)) {
        }

        // The map holds only the label, which is put even when it is null.
        if (targets.contains(Provider2.FENRATIX)) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("label", label);
            EventTracker.getInstance().trackWithProperties(eventName, properties);
        }

    }

    public static void trackEventWithTargets(String category,
                                             String action,
                                             String label,
                                             EnumSet<Provider2> targets) {
        // Same as trackEventToTargets with no value.
        trackEventToTargets(category, action, label, null, targets);
    }

    /**
     * The label is the cached user's id, so a cached user must exist. The category and action pair
     * goes only to GOOGLE_ANALYTICS and ANSWERS. The full property map is then sent to
     * EventTracker under eventName, which is "Share" or "Invite" for the two callers.
     */
    private static void trackShared(Application application, String eventName, String network, Map<String, Object> properties) {
        if (properties == null) {
            properties = new HashMap<>(0);
        }

        String labelId = UserRepository.getCachedUser2(application).getId();
        // For example, a network of "Email" gives the action "Shared by Email".
        String action = "Shared by " + network;
        trackEventToTargets(eventName, action, labelId, null,
                EnumSet.of(Provider2.GOOGLE_ANALYTICS, Provider2.ANSWERS));

        clearUserLabel(labelId);

        JSONObject labelForGa = buildLabelObject(labelId, null);
        Logger.putString(labelForGa, "Medium", network);

        Bundle facebookParams = new Bundle();
        if (!TextUtils.isEmpty(labelId)) {
            facebookParams.putString("label", labelId);
            facebookParams.putString("Medium", network);
        }

        for (String key : properties.keySet()) {
            Object entry = properties.get(key);
            if (entry != null) {
                Logger.putString(labelForGa, key, entry.toString());
                facebookParams.putString(key, entry.toString());
            }
        }


        // These keys are added after the caller's entries, so they overwrite any caller keys named
        // "label" or "Medium". They land in the map the caller passed in.
        properties.put("label", labelId);
        properties.put("Medium", network);
        EventTracker.getInstance().trackWithProperties(eventName, properties);
    }

    public static void trackInvite(Application application, String type, Map<String, Object> properties) {
        // type takes the place of the network, so the action reads "Shared by " plus type.
        trackShared(application, "Invite", type, properties);
    }

    /**
     * provider and user must not be null, since their fields are read here. User properties are
     * set before the login event, and the screen event is posted to the main thread.
     */
    public static void trackLogin(Context context, User user,
                                  OAuthWebFragment.OAuthProvider provider) {
        JSONObject authProperties = new JSONObject();
        Logger.putString(authProperties, "Auth Method", provider.displayName);

        JSONObject userProperties = buildUserProperties(user);
        EventTracker.getInstance().setUserProperties(Logger.toMap(userProperties));
        trackEventWithTargets("Auth",
                "Login", user.getId(),
                Provider2.DEFAULT);
        logScreenOnMain(context, "Auth - Login");
    }

    public static void trackPushOpened(String pushId, String labelId) {
        // Without a push id, nothing is tracked and the server is not told.
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        trackEventWithTargets("Push Notification",
                "Open", labelId, Provider2.DEFAULT);

        JSONObject labelForGa = buildLabelObject(labelId, null);
        clearUserLabel(labelId);

        if (!TextUtils.isEmpty(pushId)) {
            Logger.putString(labelForGa, "push_id", pushId);
        }
        // The event is named "Push Notification - Open" and carries the push id next to the
        // platform flags from buildLabelObject.
        EventTracker.getInstance().trackWithJson(String.format("%s - %s", "Push Notification",
                "Open"), labelForGa);

        // Subscribing is what starts the POST. The reply and any error are not acted on, so the
        // outcome of the call does not reach the caller.
        getPushApi().markPushOpened(pushId).subscribe(new rx.Observer<Reply>() {
            @Override
            public void onNext(Reply reply) {

            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * optString gives "" for a missing key, and only non-empty values are copied. The event label
     * is the id, which is "" when the key is missing.
     */
    public static void trackBranchLink(JSONObject properties) {
        JSONObject labelForGa = new JSONObject();

        String title = properties.optString("$marketing_title");
        if (!TextUtils.isEmpty(title)) {
            Logger.putString(labelForGa, "branch_link_title", title);
        }

        String id = properties.optString("~id");
        if (!TextUtils.isEmpty(id)) {
            Logger.putString(labelForGa, "branch_link_id", id);
        }


        String channel = properties.optString("$generation_source");
        if (!TextUtils.isEmpty(channel)) {
            Logger.putString(labelForGa, "branch_link_generation_source", channel);
        }

        trackEvent("App",
                "Open branch link",
                id);
    }

    public static void trackPollVoted(Case caseItem, String source) {
        // Sent only when both the case and its poll exist. Content ID is the poll's id and Parent
        // ID is the case's id.
        if (caseItem != null && caseItem.getPoll() != null) {
            JSONObject pollJSON = new JSONObject();
            Logger.putString(pollJSON, "Content ID", caseItem.getPoll().getId());
            Logger.putString(pollJSON, "Parent ID", caseItem.getId());
            Logger.putString(pollJSON, "Source", source);
            EventTracker.getInstance().trackWithJson("Poll - Voted", pollJSON);
        }
    }

    public static void trackFeedPollVoted(FeedCase feedCase, String source) {
        // Does the same as trackPollVoted for a feed case and sends the same "Poll - Voted" event
        // name.
        if (feedCase != null && feedCase.getPoll() != null) {
            JSONObject pollJSON = new JSONObject();
            Logger.putString(pollJSON, "Content ID", feedCase.getPoll().getId());
            Logger.putString(pollJSON, "Parent ID", feedCase.getId());
            Logger.putString(pollJSON, "Source", source);
            EventTracker.getInstance().trackWithJson("Poll - Voted", pollJSON);
        }
    }

    public static void trackInstitutionsSetup(Application application) {
        // The properties come from the cached user, not from currentUserId, which is used only as
        // the event label.
        JSONObject propertiesJson = buildUserProperties(UserRepository.getCachedUser2(application));
        EventTracker.getInstance().setUserProperties(Logger.toMap(propertiesJson));
        trackEvent("Setup profile",
                "Institutions",
                currentUserId);
    }

    public static void trackJobTitleSetup() {
        trackEvent("Setup profile",
                "Pick job title",
                currentUserId);
    }

    public static void trackProEmailRequest() {
        EventTracker.getInstance().track("Setup profile - Request pro email");
    }

    public static void trackSpecialtiesSetup(List<String> specialties) {
        JSONObject propertiesJson = new JSONObject();
        Logger.putStringList(propertiesJson, "specialty", specialties);
        Logger.putBoolean(propertiesJson, "Android", true);
        EventTracker.getInstance().track("Setup profile - Specialties");
    }

    /**
     * Like trackLogin, but the pair goes through trackEvent to the default targets under
     * "Register". provider and user must not be null.
     */
    public static void trackRegister(Context context, User user,
                                     OAuthWebFragment.OAuthProvider provider) {
        JSONObject authMethod = new JSONObject();
        Logger.putString(authMethod, "Auth Method", provider.displayName);
        JSONObject propertiesJson = buildUserProperties(user);
        EventTracker.getInstance().setUserProperties(Logger.toMap(propertiesJson));
        trackEvent("Auth", "Register", user.getId());
        logScreenOnMain(context, "Auth - Register");
    }

    // ---- Screen views, under the names the screens call them by. A screen is tracked with one of
    // trackScreen/setScreen/trackPageView/logPageView/trackView (logScreen) and named with one of
    // logScreenView/setCurrentScreen/setScreenName (sanitizeScreenName).

    public static void trackScreen(Activity activity, String name) {
        logScreen(activity, name);
    }

    public static void setScreen(Activity activity, String name) {
        logScreen(activity, name);
    }

    public static void trackPageView(Activity activity, String name) {
        logScreen(activity, name);
    }

    public static void logPageView(Activity activity, String name) {
        logScreen(activity, name);
    }

    public static void trackView(Activity activity, String name) {
        logScreen(activity, name);
    }

    public static void logScreenView(Activity activity, String name) {
        sanitizeScreenName(activity, name);
    }

    public static void setCurrentScreen(Activity activity, String name) {
        sanitizeScreenName(activity, name);
    }

    public static void setScreenName(Activity activity, String name) {
        sanitizeScreenName(activity, name);
    }

    // ---- Events

    /**
     * The event goes to the trackers named by the AnalyticsType set (the same names as Provider2).
     */
    public static void track(String category, String action, String label, EnumSet<AnalyticsType> types) {
        EnumSet<Provider2> targets = EnumSet.noneOf(Provider2.class);
        for (AnalyticsType type : types) {
            targets.add(Provider2.valueOf(type.name()));
        }
        trackEventWithTargets(category, action, label, targets);
    }

    public static void logEvent(String category, String action, String label, EnumSet<Provider2> targets) {
        trackEventWithTargets(category, action, label, targets);
    }

    /**
     * An event with a name only, sent to the first-party tracker.
     */
    public static void logEvent(String eventName) {
        // Goes straight to EventTracker, without the dimensions, label or target set that
        // trackEventToTargets uses.
        EventTracker.getInstance().track(eventName);
    }

    public static void logCreatePostOpened() {
        // Has no label.
        trackEventWithTargets("Create post", "Open", null, Provider2.DEFAULT);
    }

    /**
     * Latitude and longitude as text, null when the location is unknown.
     */
    public static void setLocation(String latitude, String longitude, String ssid) {
        Analytics.trackLocation(latitude, longitude, ssid);
    }

    /**
     * A link opened from a feed item.
     */
    public static void trackUrlOpened(BaseTypeable item, String source, String url) {
        Map<String, Object> properties = new HashMap<>();
        // item may be null, in which case item_uid is null.
        properties.put("item_uid", item != null ? item.getId() : null);
        properties.put("source", source);
        properties.put("url", url);
        EventTracker.getInstance().trackWithProperties("Url - Open", properties);
    }

    // ---- Feed item views: a view starts when the item is shown, its visibility is recorded while
    // it is on screen, and it is reported when the item is hidden.

    public static void trackItemShown(BaseTypeable item, int position) {
        // Calling this again for an item already shown restarts its timer.
        startFeedItemTimer(item, position);
    }

    public static void trackImpression(BaseTypeable item, int position) {
        startFeedItemTimer(item, position);
    }

    public static void trackVisibility(BaseTypeable item, double fractionVisible) {
        // fractionVisible is read as a 0 to 1 fraction and becomes a percent in
        // trackFeedItemProgress.
        trackFeedItemProgress(item, fractionVisible);
    }

    public static void trackItemHidden(BaseTypeable item, String feedName) {
        // feedName is sent as source_feed, and source_feed_url is null.
        trackFeedItemView(item, feedName, null);
    }

    /**
     * A form-encoded POST to api/profile/push/opened, relative to the base URL, with the id in the
     * push_id field. The request is made when the returned Observable is subscribed, as
     * trackPushOpened does.
     */
    private interface PushApi {
        @FormUrlEncoded
        @POST("api/profile/push/opened")
        Observable<Reply> markPushOpened(@Field("push_id") String pushId);
    }
}
