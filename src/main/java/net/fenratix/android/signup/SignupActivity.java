/*
 * Every entry point ends either in continueWithUser, which caches the user and picks the next
 * screen from what the user still lacks, or in onSignupSuccess and the type and seniority
 * callbacks, which advance a new account step by step. The cached user is the shared state: each
 * step reads it, changes one thing and writes it back before the next screen opens. Leaving the
 * flow always finishes this activity, either for the profile completion activity or for a fresh
 * root navigation task.
 */
package net.fenratix.android.signup;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import javax.inject.Inject;

import navigation.NavigationControlKt;

import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.global.FeatureFlagsStore;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.Logger;

/**
 * Host of the classic sign-up and login screens. It starts on the sign-up or login choice; every
 * screen that ends with a user (email sign-up, password or Google login, phone code, contact
 * form) hands it back here, and the activity picks the next step: the user type and seniority for
 * a new account, the professional email while none is known, then profile completion. A user whose
 * registration is complete goes on to the root navigation, which gets this activity's extras (the
 * routing of a notification or an upload).
 */
public class SignupActivity extends FenraTixBaseActivity implements LoginFrag.Listener,
        UserTypeFragment.OnUserTypeChosenListener, SeniorityFragment.OnSeniorityChosenListener {

    /**
     * Extra holding a user to resume with. It is removed before the extras are passed to the root
     * screen.
     */
    private static final String KEY_USER = "key_user";

    @Inject
    public FeatureFlagsStore featureFlagsStore;

    public static Intent newIntent() {
        return new Intent(App.getAppContext(), SignupActivity.class);
    }

    /**
     * The user, for example one that signed in elsewhere, continues where its sign-up stopped.
     */
    public static Intent newIntentWithUser(User user) {
        return newIntent().putExtra(KEY_USER, user);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ((App) getApplication()).getAppComponent().inject(this);
        // Injection comes before super.onCreate, so featureFlagsStore is already set when restored
        // fragments attach.
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the screens itself
        if (savedInstanceState != null) {
            return;
        }
        User user = getIntent().getParcelableExtra(KEY_USER);
        // A passed user wins over the cached one; with neither, the sign-up or login choice opens.
        if (user != null) {
            continueWithUser(user);
        } else if (isRegistrationComplete(UserRepository.getCachedUser2(getApplication()))) {
            openRootNavigation();
        } else {
            setRootFragment(new SignupOrLoginFragment());
        }
    }

    /**
     * Opens the email and password form of a new account.
     */
    public void showSignupForm() {
        showFragment(SignupFragment.newInstance(new User()));
    }

    public void startSignupFlow() {
        showSignupForm();
    }

    /**
     * "Not yet registered" on the login screen: the sign-up form starts with the email typed there.
     */
    @Override
    public void onProceedWithEmail(String email) {
        User user = new User();
        user.setEmail(email);
        showFragment(SignupFragment.newInstance(user));
    }

    /**
     * A new account was created with email and password.
     */
    public void onSignupSuccess(User user) {
        UserRepository.saveCachedUser(user);
        // A new account always starts with the user type screen, skipping the checks that
        // continueWithUser makes.
        showFragment(UserTypeFragment.newInstance(true));
    }

    public void onUserSignedUp(User user) {
        continueWithUser(user);
    }

    public void onLoggedIn(User user) {
        continueWithUser(user);
    }

    public void finishGoogleLogin(User user) {
        continueWithUser(user);
    }

    public void finishLogin(User user, boolean isNewUser) {
        // Only a new user goes through onSignupSuccess; an existing one resumes where its sign-up
        // stopped.
        if (isNewUser) {
            onSignupSuccess(user);
        } else {
            continueWithUser(user);
        }
    }

    /**
     * The phone number was verified with its activation code.
     */
    public void continueSignup(User user) {
        continueWithUser(user);
    }

    /**
     * The contact form reloaded the user; it stays on its own screen.
     */
    public void onUserLoaded(User user) {
        UserRepository.saveCachedUser(user);
    }

    public void updateUser(User user) {
        UserRepository.saveCachedUser(user);
    }

    /**
     * The professional email was sent for verification: the profile is completed next.
     */
    public void onUserVerified(User user) {
        UserRepository.saveCachedUser(user);
        openCompleteProfile();
    }

    @Override
    public void onUserTypeChosen(UserType type) {
        // The user saved by onSignupSuccess or continueWithUser is read back, changed and saved
        // again, so the cache holds the type before the next screen opens.
        User user = UserRepository.getCachedUser2(getApplication());
        user.setUserKind(type);
        UserRepository.saveCachedUser(user);
        // OTHER goes to the contact form instead of a seniority list.
        if (type == UserType.OTHER) {
            showFragment(new SignupOtherFragment());
        } else {
            showFragment(SeniorityFragment.newInstance(type.getApiValue()));
        }
    }

    @Override
    public void onSeniorityChosen(PlainCategory category, String userType) {
        User user = UserRepository.getCachedUser2(getApplication());
        user.setSeniorityCategory(category);
        UserRepository.saveCachedUser(user);
        // After seniority, the professional email screen always opens, even for a user who already
        // has an address.
        showFragment(new ProfessionalEmailInputFrag());
    }

    /**
     * Caches the user and opens the first step it has not done yet.
     */
    private void continueWithUser(User user) {
        UserRepository.saveCachedUser(user);
        // The checks run in order, so the first missing step wins. A user with an id and a
        // complete profile goes to the root screen. One whose kind is UNKNOWN gets the type
        // screen, even without an email. A known kind with no email at all gets the email screen,
        // and anything else completes its profile.
        if (isRegistrationComplete(user)) {
            openRootNavigation();
        } else if (user.getUserKind() == UserType.UNKNOWN) {
            showFragment(UserTypeFragment.newInstance(true));
        } else if (user.getEmail() == null && user.getProfessionalEmail() == null) {
            showFragment(new ProfessionalEmailInputFrag());
        } else {
            openCompleteProfile();
        }
    }

    private boolean isRegistrationComplete(User user) {
        // A user without an id is never complete, whatever isProfileComplete would say.
        return user != null && user.getId() != null && user.isProfileComplete(this);
    }

    private void openCompleteProfile() {
        Logger.log("SignupActivity: complete profile");
        startActivity(new Intent(this, CompleteYourProfileActivity.class));
        // Finished, so Back from profile completion leaves the app instead of returning to
        // sign-up.
        finish();
    }

    /**
     * The root activity starts a new task with the routing extras this activity was started with.
     */
    private void openRootNavigation() {
        Intent intent = new Intent(this, RootNavigationActivity.class);
        // Only the extras that prepareDeepLinkBundle returns are forwarded; a null result leaves
        // the root intent without extras.
        Bundle extras = NavigationControlKt.prepareDeepLinkBundle(getIntent().getExtras());
        if (extras != null) {
            // The user extra is meant for this activity only, so it is not passed on.
            extras.remove(KEY_USER);
            intent.putExtras(extras);
        }
        // Starts a new task and clears the old one, so Back from the root screen does not come
        // back here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
