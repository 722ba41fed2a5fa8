/*
 * Starts the app's sign-in and sign-up flow. onCreate installs the splash screen, styles the
 * navigation bar, binds a Custom Tabs service and registers application-wide activity callbacks.
 * It then either finishes a third-party login carried by an authcomplete deep link or lets
 * VerificationViewModel pick the sign-up screen. launchBrowser opens a Custom Tab with the session
 * the service connection stored and sets isBrowserLaunched; when a StartActivity resumes with that
 * flag set, onBrowserReturned offers a confirm dialog that deletes the account. Injection must run
 * before featurePermission is read, and the callbacks registered in onCreate are removed in
 * onDestroy.
 */
package net.fenratix.android.launch.verification.start

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.ViewModelProvider
import browser.BrowserLauncher
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import javax.inject.Inject
import app.rx.ReplyObserver
import net.fenratix.android.R
import net.fenratix.android.RootNavigationActivity
import net.fenratix.android.api.User
import net.fenratix.android.api.UserRepository
import net.fenratix.android.api.models.SplashScreenInfo
import net.fenratix.android.datastore.encryption.EncryptedAuthDataStore
import net.fenratix.android.global.FeatureFlagsStore
import net.fenratix.android.launch.verification.VerificationViewModel
import net.fenratix.android.signup.OAuthWebFragment
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.MessageDialogs

class StartActivity : AppCompatActivity(), BrowserLauncher {

    /**
     * Both are assigned in onCreate before any routing runs; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: VerificationViewModel
    private lateinit var authDataStore: EncryptedAuthDataStore
    /**
     * Set by injectDependencies through the app component and passed to
     * launchCorrectSignupActivity, so injection has to run before that call.
     */
    @Inject
    lateinit var featurePermission: FeatureFlagsStore
    /**
     * Null until the Custom Tabs service connects and again after it disconnects; launchBrowser
     * builds its intent with whatever session is current, null included.
     */
    private var customTabsClient: CustomTabsClient? = null
    private var customTabsSession: CustomTabsSession? = null

    /**
     * Throws ClassCastException if the application object is not an App; onCreate calls it first
     * so injected fields are set before they are read.
     */
    fun injectDependencies() {
        (application as App).appComponent.inject(this)
    }

    /**
     * Only logs: the new intent is not passed to setIntent, so getIntent() still returns the
     * launching intent and none of onCreate's routing runs again.
     */
    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.debug("StartActivity onNewIntent")
    }

    /**
     * Any request code other than 2102 is ignored after the superclass call; for the Google
     * result, the view model receives a Task to resolve.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.info("onActivityResult called in StartActivity")
        when (requestCode) {
            // Result of the Google sign-in flow
            2102 -> {
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
                viewModel.handleGoogleSignInResult(task)
            }
        }
    }

    /**
     * Injection and the view model come before anything that uses them, and installSplashScreen is
     * called before super.onCreate, as the splash screen library requires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()

        Logger.info("onCreate called in StartActivity")
        viewModel = ViewModelProvider(this).get(VerificationViewModel::class.java)
        authDataStore = EncryptedAuthDataStore.getInstance(this)
        installSplashScreen()
        super.onCreate(savedInstanceState)
        window.navigationBarColor = ContextCompat.getColor(
            this,
            R.color.fenratix_color_primary
        )
        // Turning off light navigation-bar appearance makes the system draw light icons over the
        // primary-colored bar.
        WindowCompat.getInsetsController(
            window,
            window.decorView
        ).isAppearanceLightNavigationBars = false

        // Bound before routing so a session may be ready by the time launchBrowser runs; the
        // callbacks registered here are unregistered in onDestroy.
        bindCustomTabsService()
        registerLifecycleCallbacks()

        // Any exception while reading the parcelable, such as a malformed extra, yields null, and
        // routing continues without splash info.
        val splashScreenInfo = try {
            intent.extras?.getParcelable<SplashScreenInfo>("net.fenratix.android.signup.splashScreenInfo")
        } catch (e: Exception) {
            null
        }

        intent.dataString?.let { data ->
            // an authcomplete link carries the result of a third-party login
            if (data.startsWith("fenratix://authcomplete")) {
                Logger.info("Continue login / signup")
                handleAuthCompleteUrl(data)
            } else {
                viewModel.launchCorrectSignupActivity(this.featurePermission, this, splashScreenInfo)
            }
        } ?: run {
            viewModel.launchCorrectSignupActivity(this.featurePermission, this, splashScreenInfo)
        }
    }

    /**
     * The flag is set even when launchUrl throws and only the toast shows, so the next resume of a
     * StartActivity still runs onBrowserReturned.
     */
    override fun launchBrowser(url: String) {
        val customTabsIntent = CustomTabsIntent.Builder(customTabsSession).build()
        try {
            customTabsIntent.launchUrl(this, Uri.parse(url))
        } catch (e: Exception) {
            MessageDialogs.showLongToast(this, "Error: unable to launch browser")
        }
        isBrowserLaunched = true
    }

    /**
     * Binding is attempted only when getPackageName finds a package that supports Custom Tabs; the
     * bind request then names the Chrome package.
     */
    private fun bindCustomTabsService() {
        CustomTabsClient.getPackageName(this, null)?.let { packageName ->
            CustomTabsClient.bindCustomTabsService(
                this,
                "com.android.chrome",
                customTabsConnection
            )
        }
    }

    /**
     * On connect the client is warmed up and a new session is stored for launchBrowser; on
     * disconnect both are cleared, so later tabs open without a session.
     */
    private val customTabsConnection = object : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            customTabsClient = client.apply {
                warmup(0)
                customTabsSession = newSession(CustomTabsCallback())
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            customTabsClient = null
            customTabsSession = null
        }
    }

    private fun registerLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Registered on the Application, so it hears every activity of the app. Only onActivityResumed
     * acts, and only for a StartActivity while isBrowserLaunched is true; the other methods just
     * log.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Logger.debug("CustomTabs-created")
        }

        override fun onActivityStarted(activity: Activity) {
            Logger.debug("CustomTabs-started")
        }

        override fun onActivityResumed(activity: Activity) {
            // The check is by type, not identity, so any StartActivity resuming triggers this
            // instance's handler.
            if (activity is StartActivity && isBrowserLaunched) {
                onBrowserReturned()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            Logger.debug("CustomTabs-paused")
        }

        override fun onActivityStopped(activity: Activity) {
            Logger.debug("CustomTabs-stopped")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            Logger.debug("CustomTabs-save")
        }

        override fun onActivityDestroyed(activity: Activity) {
            Logger.debug("CustomTabs-destroyed")
        }
    }

    /**
     * Set by launchBrowser and cleared by onBrowserReturned, so each launch leads to at most one
     * return handling.
     */
    private var isBrowserLaunched = false

    /**
     * The provider and prepared token are read back from authDataStore because they were stored
     * before the browser step, not carried in the link. The link's state must be the one stored
     * there with them, or no token is asked for.
     */
    private fun handleAuthCompleteUrl(s: String) {
        Logger.info("obtainFacebookOAuthTokenFromAuthorisationCode called in StartActivity")
        val u = Uri.parse(s)
        // Only the redirect of the login this app started carries the state it kept.
        val state = u.getQueryParameter("state")
        // A missing state and a mismatched one both end in handleLoginError, which logs, shows a
        // toast and routes back to sign-up with no splash info.
        if (state == null || state != authDataStore.getOauthAuthState()) {
            handleLoginError(IllegalStateException("The login's state is not the one that was sent"))
            return
        }
        // May be null when the link has no code parameter; it is passed on unchanged.
        val code = u.getQueryParameter("code")
        // Only the exact value "1" counts as new; is_new=true or a missing parameter gives false.
        val isNew = "1" == u.getQueryParameter("is_new")
        val provider = OAuthWebFragment.OAuthProvider.fromDisplayName(authDataStore.getOauthProviderType())
        val preparedToken = authDataStore.getPreparedTokenBlocking()

        // onNext leads to handleLoginSuccess and onError to handleLoginError; onComplete does
        // nothing, so a stream that completes without a user leaves the screen unchanged.
        CompositeDisposable().add(
            UserRepository.loginWithThirdParty(applicationContext, code, isNew, provider, preparedToken).subscribeWith(object : ReplyObserver<User>() {
                override fun onNext(user: User) {
                    handleLoginSuccess(user)
                }

                override fun onComplete() {}

                override fun onError(e: Throwable) {
                    handleLoginError(e)
                }
            })
        )
    }

    /**
     * The flag is cleared before the dialog shows, so a later resume does not open it again.
     */
    private fun onBrowserReturned() {
        isBrowserLaunched = false
        Logger.debug("CustomTabs")
        showDeleteAccountDialog(this, viewModel)
    }

    /**
     * Choosing Yes calls deleteAccount and then starts RootNavigationActivity; No does nothing.
     */
    private fun showDeleteAccountDialog(context: Context, viewModel: VerificationViewModel) {
        MessageDialogs.showConfirmDialog(context, "Delete account?", "Are you sure you want to delete your account? This action is permanent.", {
            viewModel.deleteAccount(context)
            startActivity(Intent(this, RootNavigationActivity::class.java))
        }, {}, "Yes", "No")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerLifecycleCallbacks; without it the Application would keep calling
        // this destroyed instance's callbacks.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun handleLoginSuccess(user: User) {
        // The user is cached before navigation begins.
        UserRepository.saveCachedUser(user)
        RootNavigationActivity.start(this)
    }

    /**
     * Every login failure lands here: the error is logged, a toast shows, and routing restarts
     * with null splash info.
     */
    private fun handleLoginError(e: Throwable) {
        Logger.error("Error logging in with third party", e)
        MessageDialogs.showLongToast(this, "Error: unable to log in")
        viewModel.launchCorrectSignupActivity(this.featurePermission, this, null)
    }

    companion object {
        private const val START_SCREEN_INFO_KEY = "net.fenratix.android.signup.startScreenInfo"

        @JvmStatic
        fun createLoginIntent(user: User) = Logger.info("createIntentOnLogin called in StartActivity").run {
            Intent(App.appContext, StartActivity::class.java)
                .putExtra("key_user", user)
        }

        @JvmStatic
        fun createSignupIntent() = Logger.info("createSignupIntent called in StartActivity").run {
            Intent(App.appContext, StartActivity::class.java).apply {
                putExtra("SIGNUP_VERIFICATION_FLOW", true)
            }
        }

        /**
         * Exactly one boolean extra is put: JUMP_TO_THE_SIGNUP_SCREEN when true,
         * JUMP_TO_OLD_SIGNUP_SCREEN when false.
         */
        fun createIntent(isJumpToSignupScreen: Boolean) = Intent(App.appContext, StartActivity::class.java).apply {
            if (isJumpToSignupScreen) putExtra("JUMP_TO_THE_SIGNUP_SCREEN", true)
            else putExtra("JUMP_TO_OLD_SIGNUP_SCREEN", true)
        }
    }
}
