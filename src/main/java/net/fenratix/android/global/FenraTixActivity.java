/*
 * Base activity that hosts a root layout with a fragment container, an overlay container and a top
 * banner. Fragment and overlay transactions are queued in pendingFragments and pendingOverlays
 * while stateAllowed is false, which runs from onSaveInstanceState until onResumeFragments. There
 * they are replayed in order. Banners from showMessage, showError and UploadResultReceiver slide
 * in while the status bar colour is animated, then fade out after ten seconds or on tap. A back
 * press closes the overlay first, then asks the top fragment, then falls through to default
 * handling. onResume and onPause pair up registering the upload receiver and the category-refresh
 * subscription.
 */
package net.fenratix.android.global;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fullstory.FSOnReadyListener;
import com.fullstory.FSSessionData;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import errors.RequestErrorListener;
import listeners.BackPressListener;
import listeners.MessagePresenter;
import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.api.responses.CategoryReply;
import net.fenratix.android.api.responses.PlainCategory;
import app.network.NetworkAwareActivity;
import net.fenratix.android.signup.SignupManager;
import net.fenratix.android.utils.ContainerHelper;
import net.fenratix.android.utils.Preconditions;
import observers.CallbackObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Base class for all FenraTix Activities
 *
 */
public abstract class FenraTixActivity extends NetworkAwareActivity implements MessagePresenter, RequestErrorListener, FSOnReadyListener {

    /**
     * True between onResumeFragments and onPause.
     */
    protected boolean resumed;

    protected LinearLayout bannerLayout;

    protected TextView bannerTitle;

    protected TextView bannerMessage;

    protected IconTextView bannerIcon;

    protected Fragment currentFragment;
    protected FrameLayout fragmentContainer;
    /**
     * False from onSaveInstanceState until the next onResumeFragments. While false, fragment and
     * overlay requests are queued instead of committed.
     */
    private boolean stateAllowed;
    private List<PendingFragment> pendingFragments;
    private List<Fragment> pendingOverlays;
    private Disposable categoriesSubscription;
    /**
     * The one set for both banner animations. Each slide method cancels it before building a new
     * one, so a slide-in and a slide-out never run together.
     */
    private AnimatorSet bannerAnimator = new AnimatorSet();
    private boolean receiverRegistered = false;
    private BroadcastReceiver uploadReceiver = new UploadResultReceiver(this);

    /**
     * Fades the banner out and animates the status bar towards black; 0.8 times black stays black.
     * The fade starts after delay milliseconds.
     */
    private void slideOutBanner(long delay) {

        ValueAnimator animator = createStatusBarAnimator(Color.BLACK);
        bannerAnimator.cancel();
        bannerAnimator = new AnimatorSet();

        bannerAnimator.playTogether(
                animator,
                ObjectAnimator.ofFloat(bannerLayout, "alpha", 1, 0)
        );

        // Cancelling a set fires onAnimationCancel and then onAnimationEnd. The flag stops a
        // cancelled fade, replaced by a new slide-in, from hiding the banner it is about to show.
        bannerAnimator.addListener(new Animator.AnimatorListener() {

            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!cancelled) {
                    bannerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        bannerAnimator.setStartDelay(delay);
        bannerAnimator.start();
    }

    /**
     * Slides the banner down from above its own height. At the same time it tints the status bar
     * to a darker shade of the banner colour, then schedules the fade-out.
     */
    private void slideInBanner() {

        bannerAnimator.cancel();

        int h = bannerLayout.getHeight();
        // Before the first layout the height is still 0, so the action bar height is used as the
        // offset instead.
        float hFloat = h > 0 ? h : getResources().getDimension(R.dimen.fenratix_action_bar_height);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bannerLayout, "translationY", -hFloat, 0);
        // The background must be a ColorDrawable. showBanner and showError set it with
        // setBackgroundColor before calling this.
        ValueAnimator sbAnimator = createStatusBarAnimator(((ColorDrawable) bannerLayout.getBackground()).getColor());
        bannerLayout.setVisibility(View.VISIBLE);

        bannerAnimator = new AnimatorSet();
        bannerAnimator.playTogether(
                animator,
                sbAnimator
        );

        bannerAnimator.addListener(new Animator.AnimatorListener() {

            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animator) {
                // Restores full opacity in case an earlier fade-out was cancelled partway.
                bannerLayout.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only a slide-in that ran to its end schedules the fade-out. A slide-in cancelled
                // by a newer banner leaves the scheduling to that banner.
                if (!cancelled) {
                    slideOutBanner(10000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        bannerAnimator.start();
    }

    /**
     * Builds a 0-to-1 animator that blends the status bar's current RGB towards the target reduced
     * to 80%. For example, from black [0,0,0] to a target [100,200,250], the reduced end is
     * [80,160,200]. At fraction 0.5 that gives [40,80,100].
     */
    private ValueAnimator createStatusBarAnimator(final int c) {

        // The start colour is read once when the animator is built, not when it starts. A delayed
        // fade-out therefore blends from the colour that was set at build time.
        final int[] c1 = splitColor(getWindow().getStatusBarColor(), false);
        final int[] c2 = splitColor(c, true);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

        animator.addUpdateListener(ani -> {

            int[] cArray = new int[3];


            for (int i = 0; i < 3; i++) {
                cArray[i] = (int) (c1[i] + (c2[i] - c1[i]) * ani.getAnimatedFraction());
            }


            // Alpha is forced to 255, and the shift overflows into the sign bit, which is the
            // usual opaque ARGB int. Each channel stays within 0 to 255, so adding the channels is
            // the same as OR-ing them.
            int color = (255 << 24) + (cArray[0] << 16) + (cArray[1] << 8) + cArray[2];
            getWindow().setStatusBarColor(color);
        });

        return animator;
    }

    /**
     * Extracts the red, green and blue bytes and drops alpha. With reduce, each byte is scaled by
     * 0.8 and truncated; for example, 255 becomes 204.
     */
    private int[] splitColor(int c, boolean reduce) {
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;

        int[] result = new int[]{r, g, b};

        if (reduce) {
            for (int i = 0; i < 3; i++) {
                result[i] = (int) (result[i] * 0.8f);
            }
        }

        return result;
    }

    @Override
    public void onUnknownError() {
        hideProgress();
        showError(getString(R.string.error_happened_try_again));
    }

    @Override
    public void onTimeout() {
        hideProgress();
        showError(getString(R.string.error_timeout));
    }

    @Override
    public void onServerError(String s) {
        hideProgress();
        // The server's text is discarded here, and the generic message is shown instead.
        showError(getString(R.string.error_happened_try_again));
    }

    /**
     * Shows the fragment above the current one, with the slide animations (see showFragment).
     */
    public void pushFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Shows the fragment in the overlay (see addOverlay).
     */
    public void presentFragment(Fragment fragment) {
        addOverlay(fragment);
    }

    public void showFragment(Fragment fragment) {
        showFragmentAnimated(fragment, true, R.id.fenratix_activity_frag_container);
    }

    /**
     * The four ids are enter, exit, pop-enter and pop-exit, in that order. This is the order
     * setCustomAnimations expects.
     */
    public void showFragmentAnimated(Fragment fragment, boolean addToBackStack, int containerId) {
        int[] animations = new int[]{
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right
        };

        commitFragment(fragment, addToBackStack, containerId, animations);
    }

    /**
     * commitFragment uses the class name both as the back stack entry name and as the tag, so the
     * top entry's name finds its fragment. With an empty back stack, the root from setRootFragment
     * is returned; otherwise the result is null.
     */
    public Fragment findTopFragment() {
        FragmentManager manager = getSupportFragmentManager();

        int count = manager.getBackStackEntryCount();

        if (count > 0) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(count - 1);
            String tag = entry.getName();

            if (!TextUtils.isEmpty(tag)) {
                return manager.findFragmentByTag(tag);
            }
        } else if (manager.getBackStackEntryCount() == 0) {
            if (currentFragment != null) {
                return currentFragment;
            }
        }

        return null;

    }

    protected boolean hasOverlay() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("overlay");

        return f != null;
    }

    public void addOverlay(Fragment overlay) {

        // Deferred overlays are replayed by onResumeFragments, after all deferred fragments.
        if (!stateAllowed) {
            pendingOverlays.add(overlay);
            return;
        }

        // Hides the soft keyboard so it does not stay over the new overlay.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        if (!isFinishing()) {
            try {
                FragmentManager manager = getSupportFragmentManager();

                // The fixed "overlay" tag is how hasOverlay, dismissOverlay and onActivityResult
                // find it again.
                manager.beginTransaction()
                        .add(R.id.fenratix_activity_overlay_container, overlay, "overlay")
                        .commitAllowingStateLoss();

                // Runs the add now, so hasOverlay is true as soon as this returns.
                manager.executePendingTransactions();

                // A clickable container consumes taps, so they do not reach the screen beneath the
                // overlay.
                findViewById(R.id.fenratix_activity_overlay_container).setClickable(true);
            } catch (IllegalStateException ignored) {

            }
        }
    }

    public void removeOverlay(Fragment overlay) {
        // When the state is saved, the removal is simply skipped and not queued.
        if (stateAllowed) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(overlay);
            transaction.commit();
        }
    }

    /**
     * Returns true if the caller may commit now. Otherwise it queues f as a root request and
     * returns false.
     */
    protected boolean deferIfStateSaved(Fragment f) {
        if (!stateAllowed) {
            pendingFragments.add(new PendingFragment(f, false, 0, true, null));
            return false;
        }

        return true;
    }

    protected void setRootFragment(Fragment rootFrag) {
        // A null fragment is ignored. A deferred one is replayed through this same method later.
        if (rootFrag == null || !deferIfStateSaved(rootFrag)) {
            return;
        }

        currentFragment = rootFrag;

        try {
            // Replaces the container without a back stack entry, so findTopFragment falls back to
            // currentFragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fenratix_activity_frag_container, rootFrag, rootFrag.getClass().getName())
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {

        }
    }

    public Bundle makeSlideTransition() {
        return ActivityOptionsCompat.makeCustomAnimation(
                this,
                R.anim.slide_in_from_right,
                R.anim.fade_out
        ).toBundle();
    }

    /**
     * animations is read only when addToBackStack is true, and is used only if it holds exactly
     * four ids. A deferred call is stored with the same arguments and replayed unchanged.
     */
    public void commitFragment(Fragment f, boolean addToBackStack, int containerId, int[] animations) {

        if (!stateAllowed) {
            pendingFragments.add(new PendingFragment(f, addToBackStack, containerId, false, animations));
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // The entry is pushed under the class name whatever addToBackStack says. The flag only
        // decides whether the custom animations are applied.
        ft.addToBackStack(f.getClass().getName());

        if (addToBackStack && animations.length == 4) {
            ft.setCustomAnimations(
                    animations[0],
                    animations[1],
                    animations[2],
                    animations[3]
            );
        }

        ft.replace(containerId, f, f.getClass().getName());

        try {
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }

        try {
            // Runs the transaction now, so the new fragment is in place when this returns.
            manager.executePendingTransactions();
        } catch (NullPointerException | IllegalStateException ignored) {
        }
    }

    public void dismissOverlay() {

        // Releases the tap blocking that addOverlay set on the container.
        findViewById(R.id.fenratix_activity_overlay_container).setClickable(false);

        popFragmentByTag("overlay");
    }

    public void popFragmentByTag(String tag) {
        // Does nothing when state is saved, since commit would throw then; the request is not
        // queued.
        if (stateAllowed) {
            // Ensure state is valid before attempting to commit
            FragmentManager manager = getSupportFragmentManager();
            Fragment f = manager.findFragmentByTag(tag);
            if (f != null) {
                manager.beginTransaction()
                        .remove(f)
                        .commit();
                manager.executePendingTransactions();
            }
        }
    }

    /**
     * Returns true when the back press was consumed. That happens if an overlay was removed, or if
     * the fragment in the main container is a BackPressListener that reports it handled the press.
     */
    private boolean tryDismissOverlay() {
        if (hasOverlay()) {
            dismissOverlay();
            return true;
        } else {
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id
                    .fenratix_activity_frag_container);
            return topFragment != null && topFragment instanceof BackPressListener &&
                    ((BackPressListener) topFragment).onBackPressed();
        }
    }

    public void showAlertDialog(String title, String message, String okString) {

        // An empty or null label falls back to "OK". The button text is always upper-cased.
        okString = TextUtils.isEmpty(okString) ? "OK" : okString;

        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okString.toUpperCase(), null)
                .show();
    }

    /**
     * Does nothing when both title and message are empty. The title row is hidden when only the
     * title is empty. Tapping the message starts intent, if one was given. icon uses the icon-font
     * markup seen elsewhere here, such as "{fa-info-circle}".
     */
    final void showBanner(String title, String message, String icon, final Intent intent) {

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
            return;
        }

        bannerTitle.setText(title);
        bannerTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        bannerMessage.setText(message);
        bannerLayout.setBackgroundColor(getResources().getColor(R.color.fenratix_color_secondary));
        bannerMessage.setOnClickListener(v -> {
            if (intent == null) {
                return;
            }

            startActivity(intent);
        });

        if (TextUtils.isEmpty(icon)) {
            bannerIcon.setVisibility(View.GONE);
        } else {
            bannerIcon.setVisibility(View.VISIBLE);
            bannerIcon.setText(icon);
        }

        slideInBanner();
    }

    @Deprecated
    @Override
    public final void setContentView(View v) {
        // not possible
    }

    @Deprecated
    @Override
    public void setContentView(View v, ViewGroup.LayoutParams p) {
        // not possible
    }

    @Override
    public void setContentView(int layoutResId) {
        // fragmentContainer is set in onCreate, so this works only after super.onCreate has run.
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(layoutResId, fragmentContainer);
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void showMessage(String title, String message, String icon, Bundle bundle) {

        Intent i = null;

        // With a bundle, tapping the message opens RootNavigationActivity with these extras.
        // CLEAR_TOP brings an existing instance in the task forward and closes the activities
        // above it. Without a bundle, the banner is not tappable.
        if (bundle != null) {
            i = new Intent(this, RootNavigationActivity.class);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        showBanner(title, message, icon, i);
    }

    @Override
    public void showError(String message) {

        if (isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }

        // Clears what an earlier showMessage may have left behind: its title, its tap action and
        // its icon.
        bannerTitle.setText("");
        bannerTitle.setVisibility(View.GONE);

        bannerMessage.setText(message);
        bannerMessage.setOnClickListener(null);
        bannerLayout.setBackgroundColor(getResources().getColor(R.color.fenratix_color_secondary_stressed));
        bannerIcon.setText("{fa-warning}");
        bannerIcon.setVisibility(View.VISIBLE);

        slideInBanner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay always gets the result. For code 3315, every fragment in the manager gets it
        // as well.
        if (hasOverlay()) {
            Fragment overlay = getSupportFragmentManager().findFragmentByTag("overlay");
            overlay.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 3315) {

            // The failure title and message come from the result extras. Without data, no banner
            // is shown.
            if (data != null) {
                String title = data.getStringExtra("net.fenratix.android.key_fail_title");
                String message = data.getStringExtra("net.fenratix.android.key_fail_message");

                showBanner(title, message, "{fa-info-circle}", null);
            }

            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null) {
                        f.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setting the root layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Calls the superclass directly, because this class's own setContentView inflates into
        // fragmentContainer, which is not yet assigned.
        super.setContentView(R.layout.activity_medshractivity_root);

        findViewById(R.id.activity_root);
        fragmentContainer = findViewById(R.id.fenratix_activity_frag_container);
        ContainerHelper.INSTANCE.setup(this, fragmentContainer);

        bannerLayout = findViewById(R.id.custom_server_banner_container);
        bannerTitle = findViewById(R.id.custom_server_banner_title);
        bannerMessage = findViewById(R.id.custom_server_banner_message);
        bannerIcon = findViewById(R.id.custom_server_banner_icon);

        // A tap on the banner starts the fade-out at once. Any pending delayed fade is cancelled
        // first.
        bannerLayout.setOnClickListener(v -> slideOutBanner(0));

        // Created here, before onResumeFragments can drain them.
        pendingFragments = new ArrayList<>();
        pendingOverlays = new ArrayList<>();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the overlay or top fragment did not consume the press, the callback
                // disables itself and re-dispatches. The next enabled callback, or the activity's
                // default behaviour, then runs once. After that it re-enables itself. With the
                // state saved, the press is dropped.
                if (!tryDismissOverlay() && stateAllowed) {
                    // Run the default back handling once with this callback disabled
                    try {
                        setEnabled(false);
                        getOnBackPressedDispatcher().onBackPressed();
                        setEnabled(true);
                    } catch (IllegalStateException | NullPointerException ignored) {

                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        net.fenratix.android.analytics.api.EventTracker.getInstance().flush();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // The flag keeps register and unregister paired, since unregistering a receiver that is
        // not registered throws.
        if (receiverRegistered) {
            unregisterReceiver(uploadReceiver);
            receiverRegistered = false;
        }
        // Disposes the refresh started in the matching onResume.
        categoriesSubscription.dispose();
    }

    @Override
    public void onReady(FSSessionData fsSessionData) {
        // Stores the session URL as a custom key on crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("FSsessionURL", fsSessionData.getCurrentSessionURL());
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onResume() {
        super.onResume();

        if (!receiverRegistered) {
            // From API 26, the flags overload is used with RECEIVER_NOT_EXPORTED. Older levels use
            // the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(uploadReceiver, new IntentFilter("action_upload"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(uploadReceiver, new IntentFilter("action_upload"));
            }
            receiverRegistered = true;
        }

        // Refreshes categories off the main thread on every resume. The reply is ignored and
        // failures are only logged.
        categoriesSubscription = SignupManager.updateCategories(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CallbackObserver<CategoryReply<PlainCategory>>() {
                    @Override
                    public void onNext(CategoryReply<PlainCategory> categoryReply) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Preconditions.logError("Failed to update categories", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        resumed = true;
        // The flag is set before draining, so each replayed call commits instead of queueing
        // itself again.
        stateAllowed = true;

        // Queued requests are replayed oldest first. Fragments are replayed before overlays,
        // whatever order they were queued in.
        while (pendingFragments.size() > 0) {
            PendingFragment fragment = pendingFragments.remove(0);

            if (fragment.root) {
                setRootFragment(fragment.fragment);
            } else {
                commitFragment(fragment.fragment, fragment.addToStack, fragment.containerId, fragment.animations);
            }
        }

        while (pendingOverlays.size() > 0) {
            addOverlay(pendingOverlays.remove(0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super, so any transaction requested from here until onResumeFragments is
        // queued instead of committed.
        stateAllowed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        stateAllowed = false;
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * A deferred fragment request. root true means it is replayed through setRootFragment.
     */
    private static class PendingFragment {
        Fragment fragment;
        boolean addToStack;
        /**
         * Zero for root entries. For root entries, animations is null and addToStack is false.
         */
        int containerId;
        boolean root;
        int[] animations;

        PendingFragment(Fragment fragment, boolean addToStack, int containerId, boolean root, int[] animations) {
            this.fragment = fragment;
            this.addToStack = addToStack;
            this.containerId = containerId;
            this.root = root;
            this.animations = animations;
        }
    }
}
