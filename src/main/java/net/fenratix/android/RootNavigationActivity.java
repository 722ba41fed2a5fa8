/*
 * Hosts the four-tab bar and a content container. onCreate injects dependencies, inflates the
 * layout, wires each tab button to build a fresh fragment, and picks the first tab from saved
 * state, then from the intent's destination, and otherwise the feed. showTab and setRootFragment
 * both replace the container; selectButton keeps the bar's selection, and its view id is saved for
 * restoring. Notification extras are handled in onCreate and onNewIntent. The connectivity
 * receiver is registered from onResume to onPause, and screens add or remove their listeners
 * through registerConnectivity.
 */
package net.fenratix.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import javax.inject.Inject;

import analytics.AnalyticsBridge;
import app.keys.ExtraKeys;
import app.network.NetworkChangeReceiver;
import app.network.follows.NetworkFragment;
import extras.NavigationExtras;
import net.fenratix.android.feed.cases.main.MainCasesFrag;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.launch.verification.start.StartActivity;
import net.fenratix.android.feed.ViewFeedEntryActivity;
import net.fenratix.android.notifications.models.NotificationResource;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.profile.ProfileFrag;
import net.fenratix.android.search.SearchFragment;
import net.fenratix.android.utils.ActivityPostState;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.SpecialtyCache;

/**
 * The screen the signed-in user lands on: a bar of four tabs (feed, search, network, own profile)
 * below the tab's content. Screens a tab opens are shown above it and go back to it.
 * <p>
 * Started with the extra NavigationExtras.ORIGIN (or "destination") set to "profile - cases" it
 * opens the profile tab on the user's cases.
 */
public class RootNavigationActivity extends FenraTixBaseActivity {
    /**
     * Compared by equals with the origin or destination extra; package-private, so other classes
     * in this package can set it as the extra.
     */
    static final String DESTINATION_PROFILE_CASES = "profile - cases";
    /**
     * Fallback extra name, read only when the origin extra is missing or empty.
     */
    private static final String KEY_DESTINATION = "destination";
    /**
     * Saves the selected tab button's view id, which onCreate passes back to findViewById.
     */
    private static final String KEY_SELECTED_TAB = "selected_tab";

    /**
     * Injected in onCreate, so null before the inject call there.
     */
    @Inject
    AnalyticsBridge analyticsBridge;

    @Inject
    SpecialtyCache specialtyCache;

    @Inject
    ActivityPostState activityPostState;

    private View feedButton;
    private View searchButton;
    private View networkButton;
    private View profileButton;
    /**
     * The button last passed to selectButton; null until a tab is first selected.
     */
    private View selectedButton;

    private NetworkChangeReceiver connectivityReceiver;
    /**
     * Guards against registering the receiver twice or unregistering it when it is not registered,
     * since unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean connectivityRegistered;

    /**
     * Opens the root screen as a new task, so back from it does not return to the sign-in screens.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RootNavigationActivity.class);
        // CLEAR_TASK works only together with NEW_TASK; NEW_TASK also lets a non-activity context
        // start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getAppComponent().inject(this);
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_root_navigation);

        feedButton = findViewById(R.id.root_navigation_tab_feed);
        searchButton = findViewById(R.id.root_navigation_tab_search);
        networkButton = findViewById(R.id.root_navigation_tab_network);
        profileButton = findViewById(R.id.root_navigation_tab_profile);

        // Each tap builds a new fragment, so tapping the selected tab again reloads it from
        // scratch, with no back stack entry and no animation.
        feedButton.setOnClickListener(v -> showTab(new MainCasesFrag(), feedButton, false, false));
        searchButton.setOnClickListener(v -> showTab(new SearchFragment(), searchButton, false, false));
        networkButton.setOnClickListener(v -> showTab(NetworkFragment.newInstance(false), networkButton, false, false));
        profileButton.setOnClickListener(v -> showTab(ProfileFrag.newInstance(null, false), profileButton, false, false));

        // Created once here but registered only while the activity is resumed.
        connectivityReceiver = new NetworkChangeReceiver();

        if (savedInstanceState != null) {
            // The fragment manager restores the tab's fragment; only the bar's state is set again.
            selectButton(findViewById(savedInstanceState.getInt(KEY_SELECTED_TAB, R.id.root_navigation_tab_feed)));
        } else if (!handleDestination(getIntent())) {
            // A fresh start without a recognized destination opens the feed; a notification screen
            // may already have been started above it.
            showTab(new MainCasesFrag(), feedButton, false, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return the new intent; when it names no tab, the
        // current tab stays as it is.
        setIntent(intent);
        handleDestination(intent);
    }

    /**
     * Opens the tab named by the intent's origin or destination extra, and what a tapped
     * notification names above it.
     *
     * @return true if a tab was opened
     */
    private boolean handleDestination(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Runs whatever the destination is, so a notification opens its screen even when no tab is
        // switched.
        openNotificationResource(intent);
        String destination = intent.getStringExtra(NavigationExtras.ORIGIN);
        // The origin extra wins; the destination extra is read only when the origin extra is null
        // or empty.
        if (TextUtils.isEmpty(destination)) {
            destination = intent.getStringExtra(KEY_DESTINATION);
        }
        // Called on the constant, so a null destination simply does not match.
        if (DESTINATION_PROFILE_CASES.equals(destination)) {
            showTab(ProfileFrag.newCasesInstance(), profileButton, false, false);
            return true;
        }
        return false;
    }

    /**
     * Opens, above the tabs, the case or user that a tapped notification names (its screen and
     * resource extras).
     */
    private void openNotificationResource(Intent intent) {
        String screen = intent.getStringExtra(ExtraKeys.screenKey);
        String resourceJson = intent.getStringExtra(ExtraKeys.resourceKey);
        // Without resource JSON nothing opens, even when a screen value is present.
        if (TextUtils.isEmpty(resourceJson)) {
            return;
        }
        NotificationResource resource = new NotificationResource(screen, resourceJson,
                intent.getStringExtra(ExtraKeys.screenReasonKey));
        // A screen value other than these two builds the resource but starts nothing.
        if (NotificationResource.SCREEN_RESOURCE.equals(screen)) {
            startActivity(ViewFeedEntryActivity.createIntent(resource, this));
        } else if (NotificationResource.SCREEN_USER.equals(screen)) {
            startActivity(ProfileActivity.createIntentFromNotification(resource, this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When no tab was selected, nothing is saved and the restore falls back to the feed
        // button's id.
        if (selectedButton != null) {
            outState.putInt(KEY_SELECTED_TAB, selectedButton.getId());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows a fragment as the content of a tab and marks the tab's button as selected. Screens
     * opened above the previous tab are closed first.
     *
     * @param fragment       the tab's content
     * @param tabButton      the tab's button in the bar
     * @param addToBackStack true to let back return to the previous tab
     * @param animate        true to slide the content in
     */
    public void showTab(Fragment fragment, View tabButton, boolean addToBackStack, boolean animate) {
        // The bar is updated even when the fragment is deferred below.
        selectButton(tabButton);
        // Before onResumeFragments the fragment is queued and shown through setRootFragment.
        if (!isReadyOrDefer(fragment)) {
            // When deferred, none of the steps below run now, so addToBackStack and animate have
            // no effect for this call.
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, closing the screens opened
        // above the previous tab; doing it immediately keeps the replace below from being undone
        // by a pending pop.
        if (!addToBackStack && manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Set before the commit, so currentFragment already points at the new tab while the
        // transaction is pending.
        currentFragment = fragment;
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        // The class name is the tag, so a tab's fragment can be found by its class; two fragments
        // of the same class share the tag.
        transaction.replace(R.id.root_navigation_content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            // The entry is named after the fragment class; the pop above ignores names because it
            // passes null.
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Allows the commit after state has been saved without throwing, at the cost that the
        // change may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Root fragments are the tabs' content, so they go below the bar rather than over the screen.
     */
    @Override
    protected void setRootFragment(Fragment fragment) {
        // A null fragment is ignored, and a deferred one is committed later.
        if (fragment == null || !isReadyOrDefer(fragment)) {
            return;
        }
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_navigation_content, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    private void selectButton(View tabButton) {
        // At most one of the four buttons ends up selected; a view that is not one of them, such
        // as a null lookup result, leaves all four unselected.
        for (View button : new View[]{feedButton, searchButton, networkButton, profileButton}) {
            button.setSelected(button == tabButton);
        }
        selectedButton = tabButton;
    }

    public View getProfileButton() {
        return profileButton;
    }

    /**
     * Leaves the signed-in screens for the start screen.
     */
    public void goToStartActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        // The start screen replaces the whole task, and finish also ends this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void addBackStackListener(FragmentManager.OnBackStackChangedListener listener) {
        // The fragment manager keeps the listener until removeBackStackListener is called with the
        // same object.
        getSupportFragmentManager().addOnBackStackChangedListener(listener);
    }

    public void removeBackStackListener(FragmentManager.OnBackStackChangedListener listener) {
        getSupportFragmentManager().removeOnBackStackChangedListener(listener);
    }

    /**
     * The listener is told when the device goes offline or online again, while this activity is
     * resumed.
     */
    public void registerConnectivity(NetworkChangeReceiver.NetworkListener listener) {
        // Listeners hear only the broadcasts that arrive between onResume and onPause, while the
        // receiver is registered.
        connectivityReceiver.addListener(listener);
    }

    public void unregisterConnectivity(NetworkChangeReceiver.NetworkListener listener) {
        connectivityReceiver.removeListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!connectivityRegistered) {
            // The flags overload of registerReceiver exists from API 26; RECEIVER_NOT_EXPORTED
            // lets only the system and this app deliver to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                        RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            // Keeps a second onResume without an onPause between them from registering the
            // receiver again.
            connectivityRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (connectivityRegistered) {
            // Unregistered on every pause, so listeners get no connectivity changes while the
            // activity is paused.
            unregisterReceiver(connectivityReceiver);
            connectivityRegistered = false;
        }
    }
}
