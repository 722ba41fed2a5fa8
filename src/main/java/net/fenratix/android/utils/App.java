/*
 * Application class that starts the app's libraries once per process and then serves as a static
 * hub for the rest of the code. onCreate builds the DI component, sets the static instance and
 * context, configures two image loaders, registers activity callbacks and acts on the launch state
 * that AppVersionTracker reports. The lifecycle callbacks keep currentActivity pointing at the
 * resumed activity. showBanner, showAlert and showPopover read it to reach the screen from any
 * thread, and a popover with no activity to show on waits in pendingPopover until the next resume.
 * Small interface flags live in the default SharedPreferences under fixed keys, and Scopes hands
 * out a session lifetime that completes on logout.
 */
package net.fenratix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.di.AppComponent;
import app.di.InjectorComponent;
import app.di.AppModule;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import io.branch.referral.Branch;
import io.paperdb.Paper;
import io.reactivex.CompletableSource;
import io.reactivex.subjects.CompletableSubject;

import je.DebugTools;

import net.fenratix.android.CacheCleaner;
import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.api.AuthImageLoader;
import net.fenratix.android.api.FeedCache;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.User;
import net.fenratix.android.feed.repo.FeedRepository;
import net.fenratix.android.global.ActivityForegroundTracker;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.signup.InviteSomeoneFragment;
import net.fenratix.android.signup.PopoverInfo;
import net.fenratix.android.alvomex.cache.ExoPlayerCacheManager;

import com.nostra13.universalimageloader.utils.StorageUtils;

import org.json.JSONObject;

import pb.SecureSocketFactory;

import app.keys.Keys;

import okhttp3.OkHttpClient;

import com.jakewharton.threetenabp.AndroidThreeTen;

public class App extends MultiDexApplication implements FeedRepository.CountersListener {
    /**
     * Assigned in onCreate; every static accessor that goes through it throws NullPointerException
     * if it is called before then.
     */
    public static App instance;

    /**
     * The application context, for Kotlin callers (App.appContext); set in onCreate.
     */
    public static Context appContext;
    private static boolean resolutionPending;

    /**
     * The resumed activity: set in onActivityResumed and cleared in onActivityPaused, so it is
     * null between a pause and the next resume. Other threads read it without locking, which is
     * why readers copy it to a local first.
     */
    private static Activity currentActivity;
    /**
     * A popover waiting for an activity. showPopover stores it when no FenraTix activity is
     * resumed, and also when it is shown, so each later resume shows it again until
     * clearPendingPopover resets it.
     */
    private PopoverInfo pendingPopover;
    private coil.ImageLoader imageLoader;
    public static String packageName;
    /**
     * Result of AppVersionTracker.checkAppVersionLaunch for this process, set once in onCreate.
     */
    private static LaunchState launchState;
    /**
     * This is the only reset for a popover that has already been shown; without it,
     * onActivityResumed shows the popover again on every resume.
     */
    public static void clearPendingPopover() {
        instance.pendingPopover = null;
    }

    /**
     * The coil loader that createImageLoader builds in onCreate; null before that.
     */
    public static coil.ImageLoader getImageLoader() { return instance.imageLoader; }

    /**
     * Goes through instance, unlike the appContext field; getContext and context are plain aliases
     * of it.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Context context() {
        return getAppContext();
    }

    public static App getInstance() {
        return instance;
    }

    public static App getApplication() {
        return instance;
    }

    private com.pubnub.api.PubNub pubnub;

    /** The host:port of the chat service, reached over plain HTTP; null for PubNub's own origin. */
    public static String pubnubOrigin;

    /**
     * The PubNub client of chat and push channels, made on first use with the app's keys; this
     * installation is its user.
     */
    public static synchronized com.pubnub.api.PubNub pubnub() {
        // Built once and cached on instance; the method is synchronized, so two threads making the
        // first call don't both build a client.
        if (instance.pubnub == null) {
            try {
                // ANDROID_ID stays the same for this install, so the PubNub user id (android- plus
                // that id) is the same across process restarts.
                String installationId = android.provider.Settings.Secure.getString(
                        getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                com.pubnub.api.PNConfiguration configuration = new com.pubnub.api.PNConfiguration(
                        new com.pubnub.api.UserId("android-" + installationId));
                configuration.setSubscribeKey(net.fenratix.android.BuildConfig.PUBNUB_SUBSCRIBE_KEY);
                configuration.setPublishKey(net.fenratix.android.BuildConfig.PUBNUB_PUBLISH_KEY);
                // pubnubOrigin is read only here, so it must be set before the first pubnub()
                // call; changing it later does not affect the cached client.
                if (pubnubOrigin != null) {
                    configuration.setOrigin(pubnubOrigin);
                    configuration.setSecure(false);
                }
                instance.pubnub = new com.pubnub.api.PubNub(configuration);
            } catch (com.pubnub.api.PubNubException e) {
                // instance.pubnub stays null after this failure, so the next call tries to build
                // the client again.
                throw new IllegalStateException("Unable to configure PubNub", e);
            }
        }
        return instance.pubnub;
    }

    /**
     * In memory only: true while a location settings resolution started by the app is on screen.
     */
    public static boolean isResolutionPending() {
        return resolutionPending;
    }

    public static void setResolutionPending(boolean pending) {
        resolutionPending = pending;
    }

    public static boolean isNoPasswordSnackbarShown() {
        // A missing key reads as false, so each snackbar or dialog counts as not shown until its
        // setter stores true. The setters use apply, which updates memory at once and writes to
        // disk in the background.
        return PreferenceManager.getDefaultSharedPreferences(getInstance())
                .getBoolean("net.fenratix.android.shown_no_password_snackbar", false);
    }

    public static void setNoPasswordSnackbarShown(boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(getInstance()).edit()
                .putBoolean("net.fenratix.android.shown_no_password_snackbar", shown).apply();
    }

    public static boolean isFastTrackSnackbarShown() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance())
                .getBoolean("net.fenratix.android.shown_fast_track_snackbar", false);
    }

    public static void setFastTrackSnackbarShown(boolean shown) {
        PreferenceManager.getDefaultSharedPreferences(getInstance()).edit()
                .putBoolean("net.fenratix.android.shown_fast_track_snackbar", shown).apply();
    }

    /**
     * Shows a message in the banner of the resumed activity (a tap opens the root screen with the
     * extras, when given).
     *
     * @return true if an activity showed it, false if no FenraTix activity is resumed
     */
    public static boolean showBanner(final String title, final String message, final Bundle extras) {
        // Copied to a local because currentActivity can change on another thread between the check
        // and the post; the lambda then uses the same activity that passed the check.
        final Activity current = currentActivity;
        if (current instanceof FenraTixBaseActivity) {
            // Returning true means the message was posted to the UI thread, not that it is already
            // on screen.
            current.runOnUiThread(() -> ((FenraTixBaseActivity) current).showMessage(title, message, null, extras));
            return true;
        }
        return false;
    }

    /**
     * Shows a dialog on the resumed activity.
     *
     * @return true if an activity showed it, false if no FenraTix activity is resumed
     */
    public static boolean showAlert(final String title, final String message, final String buttonLabel) {
        final Activity current = currentActivity;
        if (current instanceof FenraTixBaseActivity) {
            // Same pattern as showBanner: the dialog is posted to the activity's UI thread, and
            // when no FenraTix activity is resumed the method returns false with nothing queued.
            current.runOnUiThread(() -> ((FenraTixBaseActivity) current).showAlertDialog(title, message, buttonLabel));
            return true;
        }
        return false;
    }

    public static boolean isAddEmailShown() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance())
                .getBoolean("net.fenratix.android.shown_add_email", false);
    }

    public static boolean isHighAccuracyDialogShown() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance())
                .getBoolean("net.fenratix.android.shown_high_accuracy_dialog", false);
    }
    public static boolean isAddPasswordShown() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance())
                .getBoolean("net.fenratix.android.shown_add_password", false);
    }

    public static void setAddEmailShown(boolean shown) {
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getInstance()).edit();
        editor.putBoolean("net.fenratix.android.shown_add_email", shown);
        editor.apply();
    }

    public static void setHighAccuracyDialogShown(boolean shown) {
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getInstance()).edit();
        editor.putBoolean("net.fenratix.android.shown_high_accuracy_dialog", shown);
        editor.apply();
    }

    public static void setAddPasswordShown(boolean shown) {
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getInstance()).edit();
        editor.putBoolean("net.fenratix.android.shown_add_password", shown);
        editor.apply();
    }

    /**
     * Persisted flag, separate from cachedTutorialFlag, which setCreateCaseTutorialShown does not
     * touch.
     */
    public boolean isCreateCaseTutorialShown() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance())
                .getBoolean("net.fenratix.android.shown_create_case_tutorial", false);
    }

    /**
     * In-memory value that lasts only as long as the process and starts false on each launch; only
     * setCachedTutorialFlag changes it.
     */
    private boolean cachedTutorialFlag = false;
    public boolean getCachedTutorialFlag() { return cachedTutorialFlag; }

    public void setCreateCaseTutorialShown(boolean shown) {
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getInstance()).edit();
        editor.putBoolean("net.fenratix.android.shown_create_case_tutorial", shown);
        editor.apply();
    }

    public void setCachedTutorialFlag(boolean flag) {
        cachedTutorialFlag = flag;
    }

    /**
     * Builds the image loader on an OkHttp client that uses the app's socket factory and retries
     * through AuthRetryInterceptor, so every image loader request shares that setup.
     */
    private coil.ImageLoader createImageLoader() {
        coil.ImageLoader.Builder builder = new coil.ImageLoader.Builder(this);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        SecureSocketFactory socketFactory = SecureSocketFactory.create(this);
        // The trust manager from the same factory goes with it, because OkHttp needs both to check
        // certificates on TLS connections made through this socket factory.
        clientBuilder.sslSocketFactory(socketFactory, socketFactory.getTrustManager());
        clientBuilder.addInterceptor(new AuthRetryInterceptor());

        builder.okHttpClient(clientBuilder.build());

        return builder.build();
    }

    private void initImageLoader() {
        // Sets up the global Universal Image Loader. It must run after instance is set, since the
        // disk cache directory is taken from instance.
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(4)
                .diskCache(new TimestampedFileCache(StorageUtils.getIndividualCacheDirectory(instance)))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(13)
                .imageDownloader(new AuthImageLoader(this))
                .imageDecoder(new BaseImageDecoder(false))
                .memoryCache(DisplayUtils.getMemoryCache(App.getAppContext()))
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Shows the popover on the current activity after a short delay, but only if that activity
     * is still the current one; otherwise it tries again on the new current activity.
     * If there is no suitable activity, the popover is kept until one is resumed.
     *
     * @param popover information for the popover invite tooltip
     * @return TRUE if showing the popover was scheduled, FALSE if it was stored for later
     */
    public static boolean showPopover(final PopoverInfo popover) {
        // Read once, so the instanceof check and the delayed post refer to the same activity.
        final Activity current = currentActivity;
        if (current instanceof FenraTixBaseActivity) {
            // Cleared while the show is scheduled; the UI-thread step sets it again if the popover
            // goes on screen.
            instance.pendingPopover = null;

            // Short delay before showing the popover on the UI thread
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A 250 ms pause before showing; an interrupt only cuts it short.
                        Thread.sleep(250);
                    } catch (InterruptedException ignore) {
                    }
                    current.runOnUiThread(() -> {
                        // If another activity was resumed in the meantime, or none is, showPopover
                        // runs again. It either schedules on the new activity or keeps the popover
                        // for the next resume.
                        if (current == currentActivity) {
                            instance.pendingPopover = popover;
                            InviteSomeoneFragment overlay = new InviteSomeoneFragment();
                            overlay.setPopoverInfo(popover);
                            ((FenraTixBaseActivity) current).showOverlay(overlay);
                        } else {
                            showPopover(popover);
                        }
                    });
                }
            }.start();
            return true;
        } else {
            // No FenraTix activity is resumed, so the popover is kept for onActivityResumed, which
            // calls showPopover again.
            instance.pendingPopover = popover;
            return false;
        }
    }

    /**
     * Size in pixels of the default display in its current rotation.
     */
    public Point getScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Keeps currentActivity in step with the resumed activity and runs two checks on each resume.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {

        // The activity started most recently; it lets onActivityResumed tell a resume that follows
        // a start from one that follows only a pause.
        private Activity startedActivity;

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivity = activity;
        }
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared on pause, so nothing is shown on an activity that is leaving the foreground;
            // the next onActivityResumed sets it again.
            App.currentActivity = null;
        }
        @Override
        public void onActivityResumed(Activity activity) {
            App.currentActivity = activity;

            // Runs only for a RootNavigationActivity resumed right after it was started, not after
            // a pause alone.
            if(startedActivity == activity && (activity instanceof RootNavigationActivity)) {
                User user = UserRepository.getCachedUser2(activity);
                if(!user.isLoggedIn()) {
                    Logger.logInfo("getLoggedInUser - App onActivityResumed");
                    // Fire and forget: the loaded user is ignored here, and a failure is only
                    // logged.
                    UserRepository.getCurrentUser(activity).subscribe(loaded -> { }, error -> Logger.w("Unable to refresh the user", error));
                }
            }

            // Retries a popover that had nowhere to go, and also one already shown, since
            // showPopover leaves it set.
            if(pendingPopover != null) {
                showPopover(pendingPopover);
            }
            // Reset so that the next resume without a new start skips the user check.
            startedActivity = null;
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    };

    AppComponent appComponent;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can load on devices
        // without native multidex support.
        MultiDex.install(this);
    }

    /**
     * getAppComponent, appComponent and getComponent all return the same component, which is null
     * until onCreate builds it.
     */
    public AppComponent getAppComponent() {
        return appComponent;
    }

    public AppComponent appComponent() {
        return appComponent;
    }

    public AppComponent getComponent() {
        return appComponent;
    }

    /**
     * Created along with the App object, so the logout listener is registered before onCreate
     * runs.
     */
    private final Scopes scopes = new Scopes();

    public Scopes scopes() {
        return scopes;
    }

    /**
     * Lifetimes that subscriptions can be bound to (AutoDispose scopes).
     */
    public static final class Scopes {
        /**
         * Replaced rather than reused after each logout, because a completed subject stays
         * completed.
         */
        private CompletableSubject session = CompletableSubject.create();

        Scopes() {
            // Each logout ends the current session scope.
            UserRepository.addLogoutListener(this::endSession);
        }

        /**
         * Completes when the signed-in session ends (logout); the next session gets a new scope.
         */
        public CompletableSource sessionScope() {
            // Fetch this per subscription: a reference kept across a logout stays completed and
            // ends anything bound to it at once.
            return session;
        }

        private void endSession() {
            CompletableSubject ended = session;
            // The new subject is installed before the old one completes, so code that reacts to
            // the completion by asking for sessionScope gets the live scope.
            session = CompletableSubject.create();
            ended.onComplete();
        }
    }

    @Override
    public void onCountersChanged(FeedRepository.Counters counters) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: instance is assigned before CacheCleaner, initImageLoader and
        // createImageLoader, which reach it through static accessors or the instance field.
        appComponent = InjectorComponent.builder().appModule(new AppModule(this)).build();
        FirebaseApp.initializeApp(App.this);
        Keys.init(this);
        Paper.init(this);
        App.packageName = getPackageName();
        instance = this;
        appContext = getApplicationContext();
        CacheCleaner.startCleaning(false);
        initImageLoader();
        imageLoader = createImageLoader();

        // Debugger related stuff:
        if (Logger.isDebuggable()) {
            DebugTools.init(this);
            DebugTools.enable();
        }

        // Registered after instance is set, because the callbacks use instance.pendingPopover and
        // the static helpers.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        JSONObject person = new JSONObject();

        Logger.putBoolean(person, "Android", true);
        Logger.putString(person, "platform", "android");

        // The icon font modules must be registered before any Iconify view or drawable is drawn.
        Iconify.with(new FontAwesomeModule()).with(new MaterialModule()).with(new MaterialCommunityModule());

        // A second, separate callback set; both receive every activity event.
        registerActivityLifecycleCallbacks(new ActivityForegroundTracker());

        FeedRepository.addCountersListener(this);
        // The result picks the one-time work below; NORMAL needs none.
        launchState = AppVersionTracker.checkAppVersionLaunch(this, PreferenceManager.getDefaultSharedPreferences(this));

        if(launchState == LaunchState.FIRST_TIME) {
            // Off the main thread, and only when Play Services are available, the Firebase
            // messaging token is deleted and a new one is requested. Any exception is caught and
            // logged at debug level.
            new Thread(() -> {
                try {
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                        FirebaseMessaging.getInstance().deleteToken();
                        FirebaseMessaging.getInstance().getToken();
                    }
                } catch (Exception e) {
                    Log.d("App", e.getLocalizedMessage());
                }
            }).start();
        } else if(launchState == LaunchState.FIRST_TIME_VERSION) {
            // A new app version starts with empty feed caches.
            new FeedCache().clearAllFeeds();
        }


        // Lets AppCompat use vector drawables that are referenced from inside other drawable
        // resources, such as state lists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Loads the time zone data that the ThreeTenABP java.time backport needs before any zoned
        // date-time is used.
        AndroidThreeTen.init(this);
        ExoPlayerCacheManager.INSTANCE.initialize(this);

        // Branch makes the links that sharing puts in the share text; its key is in the manifest.
        Branch.getAutoInstance(this);

        // The channels that MsFirebaseMessagingService posts to; without them Android 8 and later
        // show nothing.
        NotificationManagerCompat notifications = NotificationManagerCompat.from(this);
        // The channel ids are the keys that posted notifications refer to. HIGH importance lets
        // important alerts appear as heads-up notifications, which the default importance does
        // not. Creating an existing channel again keeps the user's settings and only updates its
        // name.
        notifications.createNotificationChannel(new NotificationChannelCompat.Builder("fenratix_app_notifications",
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.notification_channel_app_notifications)).build());
        notifications.createNotificationChannel(new NotificationChannelCompat.Builder("fenratix_important_alerts",
                NotificationManagerCompat.IMPORTANCE_HIGH).setName(getString(R.string.notification_channel_important_alerts)).build());

    }
}
