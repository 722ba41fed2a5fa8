/*
 * Hosts a ProfileFrag for one user key and, when started for a result, returns the loaded profile
 * on back. Three factories build the intents: they set the user_key extra and, for results, the
 * profile_for_result flag that onCreate reads. Back presses go through finishWithResult, which
 * serializes the fragment's loaded target. A missing profile is reported with its key and a
 * dedicated result code.
 */
package net.fenratix.android.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.profile.ProfileViewModel;

import listeners.ServerButtonListener;

import net.fenratix.android.UserCache;
import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.notifications.models.NotificationResource;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;

public class ProfileActivity extends ActionBarFrameActivity implements ServerButtonListener, ProfileFrag.OnProfileNotFoundListener {

    /**
     * Set from the intent in onCreate; when false, back simply finishes.
     */
    public boolean profileForResult = false;

    public static Intent createIntent(final String userKey, final Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        if (userKey != null) {
            intent.putExtra("user_key", userKey);
        }
        return intent;
    }

    public static Intent createIntentFromNotification(final NotificationResource notification, final Activity activity) {
        BasicUser basicUser = notification.getBasicUser();
        if (basicUser != null) {
            // Caches the notification's user only when nothing is cached yet for that id and the
            // display name is non-empty, so an existing entry is kept.
            if (UserCache.getUser(notification.getId()) == null) {
                if (!TextUtils.isEmpty(basicUser.getDisplayName())) {
                    UserCache.cacheUser(basicUser);
                }
            }
        }
        Intent intent = new Intent(activity, ProfileActivity.class);
        // Unlike the other factories, this one puts the key even when it is null.
        intent.putExtra("user_key", notification.getId());
        return intent;
    }

    public static Intent createIntentForResult(final String userKey, final Activity activity) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        if (userKey != null) {
            intent.putExtra("user_key", userKey);
        }
        intent.putExtra("profile_for_result", true);
        return intent;
    }

    private void finishWithResult() {
        if (profileForResult) {
            // No result is set if the fragment has not loaded its profile, so the caller gets the
            // default cancelled result.
            if (currentFragment instanceof ProfileFrag && ((ProfileFrag) currentFragment).getTargetResponse() != null) {
                Intent intent = new Intent();
                // The target is serialized as a BasicUser through BaseRepository's Gson under
                // user_profile_json, next to the follow flag.
                intent.putExtra("user_profile_json", BaseRepository.getGson2().toJson(((ProfileFrag) currentFragment).getTargetResponse().getTarget(), BasicUser.class));
                intent.putExtra("user_profile_follows_target", ((ProfileFrag) currentFragment).getTargetResponse().getFollowsTarget());
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    public void onProfileNotFound(String userKey) {
        Intent intent = new Intent();
        intent.putExtra("user_key", userKey);
        // Callers must check for this code, rather than RESULT_OK, to learn which key was not
        // found.
        setResult(2217, intent);
        finish();
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig config = super.createActionBarOptions();
        config.leftButtonText = "{md-close}";
        return config;
    }

    @Override
    public void onRightActionClick(ServerButton view) {}
    @Override
    public void onTitleClick() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is enabled from the start, so every back press returns through
        // finishWithResult instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ProfileActivity.this.finishWithResult();
            }
        });

        // Gets the activity-scoped ProfileViewModel, which is created on the first request and
        // kept across configuration changes.
        ProfileViewModel model = new ViewModelProvider(this).get(ProfileViewModel.class);
        profileForResult = getIntent().getBooleanExtra("profile_for_result", false);
        // Only on a fresh start; after recreation the restored fragment is kept and taken up again
        // as the root, whose loaded profile finishWithResult returns.
        if (savedInstanceState == null) {
            final String key = getIntent().getStringExtra("user_key");
            setRootFragment(ProfileFrag.newInstance(key, false));
        } else {
            currentFragment = getSupportFragmentManager().findFragmentByTag(ProfileFrag.class.getName());
        }
    }

    @Override
    public void onLeftActionClick(ServerButton view) {
        FragmentManager fm = getSupportFragmentManager();
        // finish here, unlike the back callback, sets no profile result.
        if (fm.getBackStackEntryCount() == 0) {
            finish();
        } else {
            fm.popBackStack();
        }
    }
}
