/*
 * Settings screen whose rows open server pages in OptionsWebviewActivity, show coming-soon
 * notices, open notification settings, clear search history, log out or delete the account. Logout
 * and a successful deletion both end in navigateAfterLogout, which wipes stored data, starts a
 * fresh task at a flag-chosen screen and finishes with RESULT_LOGOUT. onCreate injects and binds
 * before wiring listeners, and creates credentialsClient last.
 */
package net.fenratix.android.options;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import javax.inject.Inject;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.OAuthToken;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.global.BaseActivity;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.launch.verification.start.StartActivity;
import net.fenratix.android.search.SearchHistory;
import net.fenratix.android.signup.SignupActivity;
import net.fenratix.android.utils.App;
import net.fenratix.android.views.BasicListRow;

import app.analytics.Provider2;
import app.datastore.SettingsDataStore;
import app.rx.ReplyObserver;

public class OptionsActivity extends BaseActivity {

    /**
     * Result code set by navigateAfterLogout so the launching activity can tell that the user
     * logged out.
     */
    public static int RESULT_LOGOUT = 2;

    /**
     * Parallel arrays: index i gives the row id, the page path and the title, and i is stored as
     * that row's tag. The blog entry's empty path is never used because the listener replaces its
     * URL.
     */
    private final int[] optionIds = {
            R.id.options_about_fenratix, R.id.options_terms_of_service, R.id.options_privacy_policy, R.id.options_help, R.id.options_blog
    };
    private final String[] optionPagePaths = {
            "about", "terms", "privacy", "help_mobile", ""
    };
    private final int[] optionTitles = {
            R.string.options_About_Fenratix, R.string.options_Terms_of_Service, R.string.options_Privacy_Policy, R.string.options_Help, R.string.options_blog
    };
    /**
     * Rows that get comingSoonClickListener in onCreate. The notifications row's listener is later
     * replaced by one that opens NotificationSettingsActivity, because a view keeps a single click
     * listener.
     */
    private final int[] comingSoonIds = {
        R.id.options_linkedin, R.id.options_notifications
    };

    @BindView(R.id.tbOptions)
    Toolbar tbOptions;

    @BindView(R.id.options_ScrollView)
    ScrollView optionsScrollView;

    /**
     * Reads the row's tag as an index into the parallel arrays. For tag 1, the URL is the base URL
     * plus "api/pages/terms" and the analytics name is "Terms".
     */
    private View.OnClickListener pageClickListener = (view) -> {
        int position = (Integer) view.getTag();
        String url = BaseRepository.getBaseUrl() + "api/pages/" + optionPagePaths[position];
        String analyticsName = null;
        switch (position) {
            case 0: analyticsName = "About"; break;
            case 1: analyticsName = "Terms"; break;
            case 2: analyticsName = "Privacy"; break;
            case 3: analyticsName = "Help"; break;
            // The blog row ignores its page path and opens an external URL instead.
            case 4: analyticsName = "Blog"; url = "https://journal.example"; break;
        }

        // newIntent throws on an empty URL, which cannot happen here because every URL built above
        // is non-empty.
        final Intent intent = OptionsWebviewActivity.newIntent(
                getString(optionTitles[position]),
                url,
                analyticsName,
                this);
        startActivity(intent);
    };

    private View.OnClickListener comingSoonClickListener = view -> {
        int viewId = view.getId();
        // Any id other than the LinkedIn row is labelled as notification settings. For example,
        // the LinkedIn row shows "LinkedIn settings coming soon" through the error display.
        String nameForUser = viewId == R.id.options_linkedin ? "LinkedIn settings" : "Notification settings";
        showComingSoon(nameForUser);
    };

    private void showComingSoon(String featureName) {
        showError(featureName + " coming soon");
    }

    public static Intent newIntent() {
        return new Intent(App.getAppContext(), OptionsActivity.class);
    }

    /**
     * Set by injectDependencies in onCreate and read only in navigateAfterLogout.
     */
    @Inject
    FeatureFlagsStore featureFlagsStore;

    /**
     * Created at the end of onCreate. It is package-visible so DeleteAccountObserver can delete
     * the saved credential through it.
     */
    CredentialsClient credentialsClient;

    private void injectDependencies() {
        App app = (App) getApplication();
        app.getAppComponent().inject(this);
    }

    private void signOutOfGoogle() {
        String web_client_id = "WEB_CLIENT_ID.apps.googleusercontent.com";
        // Builds a sign-in client with default sign-in plus server auth code, ID token and email
        // requests, then signs out. The task returned by signOut is not awaited.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(web_client_id)
                .requestIdToken(web_client_id)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut();
    }

    /**
     * Called by both logout and DeleteAccountObserver. The settings clear is blocking, so it has
     * finished before the token is dropped and the next screen starts.
     */
    final void navigateAfterLogout() {
        // Clear all stored settings from prior user account
        SettingsDataStore.getInstance(this).clearAllDataBlocking();
        // Clear the stored token
        OAuthToken.clearToken();
        // Pick the screen to show after logout

        Intent intent;
        Boolean verificationFlow = featureFlagsStore.getFeatureFlags().getRegistrationFlow();
        // getRegistrationFlow may return null. Null and false both lead to SignupActivity, and
        // only true leads to StartActivity.
        if (verificationFlow != null && verificationFlow) {
            intent = new Intent(this, StartActivity.class);
        } else {
            intent = new Intent(this, SignupActivity.class);
        }
         // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back cannot
         // return to authenticated screens.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Report the logout to the calling activity
        setResult(RESULT_LOGOUT);
        // Destroy this activity
        finish();
    }

    /**
     * Shows the row's progress state and turns off credential auto sign-in and Google sign-in
     * before asking the server to log out. Both a reply and an error lead to navigateAfterLogout,
     * so the local logout happens even when the server call fails.
     */
    private void logout(BasicListRow row) {
        row.setWorking(true);
        credentialsClient.disableAutoSignIn();
        signOutOfGoogle();
        UserRepository.logout().subscribe(new ReplyObserver<Reply>() {
            @Override
            public void onNext(Reply reply) {
                navigateAfterLogout();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // The spinner is turned off only on the error path; on success the activity
                // finishes anyway.
                row.setWorking(false);
                navigateAfterLogout();
            }
        });
    }

    /**
     * Perform Android inflation steps required for this activity to be instantiated
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so featureFlagsStore is set before any base-class setup.
        injectDependencies();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        // Binding must follow setContentView and precede the use of tbOptions below.
        ButterKnife.bind(this);

        // Navigate up after the toolbar's Up button is clicked
        tbOptions.setNavigationOnClickListener(view -> NavUtils.navigateUpFromSameTask(this));
        // Make toolbar a full fledged action bar
        setSupportActionBar(tbOptions);

        // Insert text for version number row
        try {
            // versionName fills the version row's format string. If the package lookup fails, the
            // row keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView versionRowTitle = findViewById(R.id.options_version_number);
            versionRowTitle.setText(getString(R.string.options_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // install "Coming Soon" handlers on some rows
        for (int comingSoonId : comingSoonIds) {
            View comingSoonOption = findViewById(comingSoonId);
            if (comingSoonOption != null) {
                comingSoonOption.setOnClickListener(comingSoonClickListener);
            }
        }

        // Tag each page row with its index and bind the click listener
        int minOptions = Math.min(optionIds.length, Math.min(optionPagePaths.length, optionTitles.length));
        // The loop stops at the shortest of the three parallel arrays, so an index never runs past
        // any of them. Each row id must exist in the layout, or setTag throws
        // NullPointerException.
        for (int i = 0; i < minOptions; i++) {
            final View option = findViewById(optionIds[i]);
            option.setTag(i);
            option.setOnClickListener(pageClickListener);
            int specifiedOptionId = optionIds[i];
        }

        // Logout option
        final BasicListRow row = findViewById(R.id.options_logout);
        row.setOnClickListener(view -> {
            logout(row);
        });

        // Notification settings option
        View notificationSettings = findViewById(R.id.options_notifications);
        // Replaces the coming-soon listener set on this row earlier in onCreate.
        notificationSettings.setOnClickListener(view -> startActivity(NotificationSettingsActivity.newIntent()));

        // Clear search history option
        BasicListRow clearSearchHistoryRow = findViewById(R.id.options_clear_search);
        // The row is enabled only while search history exists, and it is re-checked after each
        // clear attempt, so a failed clear can leave it enabled.
        clearSearchHistoryRow.setEnabled(SearchHistory.hasHistory());
        clearSearchHistoryRow.setOnClickListener(view -> {
            AnalyticsTracker.trackEventWithTargets("Search", "Clear history", "all", Provider2.DEFAULT);
            String dialogTitle;
            if (SearchHistory.clearHistory()) {
                dialogTitle = getResources().getString(R.string.search_your_search_history_has_been_cleared);
            } else {
                dialogTitle = getResources().getString(R.string.search_unable_to_clear_your_search_history);
            }
            // Disable the search history row if applicable
            clearSearchHistoryRow.setEnabled(SearchHistory.hasHistory());
            // Construct and display the dialog to notify state of user action
            final AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                    .setTitle(dialogTitle)
                    .setPositiveButton(android.R.string.ok, null).create();
            alertDialog.show();
        });

        // Delete account option
        final BasicListRow deleteAccountRow = findViewById(R.id.options_delete);
        deleteAccountRow.setOnClickListener(view -> {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.options_Delete_Account)
                    .setMessage(R.string.options_Are_you_sure_you_want_to_delete)
                    .setPositiveButton(getString(R.string.delete).toUpperCase(), (dialog, which) -> {
                        // After confirmation, the row shows progress and Google sign-out runs. The
                        // cached user is read before the delete request so that
                        // DeleteAccountObserver still has the email whose saved credential it
                        // removes.
                        deleteAccountRow.setWorking(true);
                        signOutOfGoogle();
                        User user = UserRepository.getCachedUser2(this);
                        UserRepository.deleteAccount(this).subscribe(new DeleteAccountObserver(this, user, deleteAccountRow));
                    })
                    .setNegativeButton(getString(android.R.string.cancel).toUpperCase(), (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        });

        // Assigned last in onCreate; the click handlers that use it only run after onCreate
        // returns.
        credentialsClient = Credentials.getClient(this);
    }

    /**
     * Perform core Android work required for this activity to reach the resumed lifecycle state
     */
    @Override
    protected void onResume() {
        super.onResume();
        final String screenName = "Settings";
        AnalyticsTracker.logScreen(this, screenName);
        AnalyticsTracker.sanitizeScreenName(this, screenName);
    }
}
