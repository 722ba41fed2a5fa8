/*
 * Base activity that owns a shared root layout holding a content and fragment frame, an overlay
 * container and a sliding server banner. Fragment and overlay requests made while the fragment
 * manager cannot commit are queued and replayed in onResumeFragments, guarded by fragmentsReady,
 * which onSaveInstanceState clears again. Messages and errors from the MVP and error interfaces
 * end up in the banner, which slides in, tints the status bar and fades out after a delay. Back
 * presses go first to an open overlay, then to a BackHandler fragment, and only then to the
 * default handling.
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

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import mvp.BaseView;
import ui.BackHandler;
import ui.ErrorDisplay;

import net.fenratix.android.R;
import net.fenratix.android.RootNavigationActivity;
import net.fenratix.android.api.responses.CategoryReply;
import net.fenratix.android.api.responses.PlainCategory;
import net.fenratix.android.signup.CategoryRepository;
import net.fenratix.android.utils.WindowInsetsHelper;
import net.fenratix.android.utils.Logger;

public abstract class FenraTixBaseActivity extends BaseActivity implements ErrorDisplay, BaseView {
    /**
     * A queued show request; on replay, isRoot sends it to setRootFragment, and otherwise to
     * showFragmentWithAnimations with the stored animate flag, container and animations.
     */
    private static class PendingFragment {
        Fragment fragment;
        boolean animate;
        int containerId;
        boolean isRoot;
        int[] animations;

        PendingFragment(Fragment fragment, boolean animate, int containerId, boolean isRoot, int[] animations) {
            this.fragment = fragment;
            this.animate = animate;
            this.containerId = containerId;
            this.isRoot = isRoot;
            this.animations = animations;
        }
    }

    /**
     * FIFO queues that fill while fragmentsReady is false and drain in onResumeFragments; both are
     * created in onCreate.
     */
    private List<PendingFragment> pendingFragments;
    private List<Fragment> pendingOverlayFragments;
    protected FrameLayout contentContainer;
    protected Fragment currentFragment;
    private Disposable categoriesSubscription;

    /**
     * True only between onResumeFragments and the next onSaveInstanceState; while it is false,
     * show requests are queued and remove requests are dropped.
     */
    private boolean fragmentsReady;
    protected boolean isResumed;

    protected LinearLayout serverBannerContainer;
    protected TextView serverBannerTitle;
    protected TextView serverBannerMessage;
    protected IconTextView serverBannerIcon;

    /**
     * Holds whichever banner animation is running, so the next slide-in or fade-out can cancel it
     * before starting.
     */
    private AnimatorSet bannerAnimator = new AnimatorSet();
    /**
     * Records whether uploadReceiver is registered, so onPause only unregisters after a matching
     * registration in onResume.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver uploadReceiver = new UploadStatusReceiver(this);

    /**
     * Fades the banner out while moving the status bar back to black, after the given delay in
     * milliseconds.
     */
    private void animateBannerOut(long delay) {
        ValueAnimator colorAnim = createStatusBarColorAnimator(Color.BLACK);
        // Cancelling first stops a running slide-in, whose listener then skips scheduling its own
        // fade-out.
        bannerAnimator.cancel();
        bannerAnimator = new AnimatorSet();
        bannerAnimator.playTogether(colorAnim, ObjectAnimator.ofFloat(serverBannerContainer, "alpha", 1.0f, 0.0f));
        bannerAnimator.addListener(new Animator.AnimatorListener() {
            // Animator.cancel calls onAnimationCancel before onAnimationEnd, so this flag keeps a
            // cancelled fade from hiding a banner that a newer animation is showing.
            boolean cancelled = false;
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    serverBannerContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        bannerAnimator.setStartDelay(delay);
        bannerAnimator.start();
    }

    /**
     * Slides the banner down from one banner height above its place while tinting the status bar,
     * then schedules the fade-out.
     */
    private void animateBannerIn() {
        bannerAnimator.cancel();
        float height = serverBannerContainer.getHeight();
        // Before the first layout the banner reports a height of 0, so the action bar height is
        // used as the slide distance instead.
        if (height <= 0) {
            height = getResources().getDimension(R.dimen.fenratix_action_bar_height);
        }
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(serverBannerContainer, "translationY", -height, 0.0f);
        // showBanner and showError both call setBackgroundColor just before this, so the
        // background is a ColorDrawable holding the banner color.
        int bgColor = ((ColorDrawable) serverBannerContainer.getBackground()).getColor();
        ValueAnimator colorAnim = createStatusBarColorAnimator(bgColor);
        serverBannerContainer.setVisibility(View.VISIBLE);
        bannerAnimator = new AnimatorSet();
        bannerAnimator.playTogether(translationAnim, colorAnim);
        bannerAnimator.addListener(new Animator.AnimatorListener() {
            boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                serverBannerContainer.setAlpha(1.0f); // reverting animateBannerOut
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // The banner stays for 10000 ms before fading; a new banner, or a tap on the
                    // banner, cancels this set first.
                    animateBannerOut(10000l);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        bannerAnimator.start();
    }

    /**
     * Builds an animator from the current status bar color to a darkened copy of the target,
     * blending each RGB channel linearly by the animation fraction. Example: going from black to a
     * banner color of 0xFF336699, the darkened target is (40, 81, 122), so at fraction 0.5 the
     * status bar is (20, 40, 61).
     */
    private ValueAnimator createStatusBarColorAnimator(int to) {
        int[] from = computeColorComponents(getWindow().getStatusBarColor(), false);
        int[] toComponent = computeColorComponents(to, true);
        ValueAnimator colorAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        colorAnim.addUpdateListener(valueAnimator -> {
            int[] newComponent = new int[3];
            for (int i = 0; i < 3; i++) {
                newComponent[i] = (int) (from[i] + (toComponent[i] - from[i]) * valueAnimator.getAnimatedFraction());
            }
            // ORing with Color.BLACK sets alpha to 0xFF, so every intermediate color is opaque.
            int newColor = (Color.BLACK | (newComponent[0] << 16) | (newComponent[1] << 8) | newComponent[2]);
            getWindow().setStatusBarColor(newColor);
        });
        return colorAnim;
    }

    /**
     * Splits a color into red, green and blue from its bits; when darkening, each channel is
     * scaled by 0.8 and truncated, so 153 becomes 122 while black stays black.
     */
    private int[] computeColorComponents(int color, boolean darkenColors) {
        int[] ret = new int[3];
        ret[0] = (color >> 16) & 0xFF;
        ret[1] = (color >> 8) & 0xFF;
        ret[2] = color & 0xFF;
        if (darkenColors) {
            ret[0] *= 0.8f;
            ret[1] *= 0.8f;
            ret[2] *= 0.8f;
        }
        return ret;
    }

    /**
     * Returns true when the back press was consumed, either by closing an open overlay or by a
     * BackHandler fragment in the main container whose onBackPressed returned true.
     */
    private boolean dismissOverlayOrHandleBack() {
        if (isOverlayShown()) {
            hideOverlay();
            return true;
        } else {
            // Deliver the event to the top fragment and abort if it was handled.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fenratix_activity_frag_container);
            if (f != null && f instanceof BackHandler && ((BackHandler) f).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing if both title and message are empty. The title row is hidden when the title is
     * empty, the icon is hidden when icon is empty, and tapping the message starts onClickIntent
     * if one was given.
     */
    public final void showBanner(final String title, String message, String icon, final Intent onClickIntent) {
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
            serverBannerTitle.setText(title);
            serverBannerTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            serverBannerMessage.setText(message);
            serverBannerContainer.setBackgroundColor(getResources().getColor(R.color.fenratix_color_secondary));
            serverBannerMessage.setOnClickListener(v -> {
                if (onClickIntent != null) {
                    startActivity(onClickIntent);
                }
            });
            if (TextUtils.isEmpty(icon)) {
                serverBannerIcon.setVisibility(View.GONE);
            } else {
                serverBannerIcon.setVisibility(View.VISIBLE);
                serverBannerIcon.setText(icon);
            }
            animateBannerIn();
        }
    }

    /**
     * Returns true when fragments can be committed now; otherwise it queues the fragment as a root
     * fragment, to be set on the next onResumeFragments.
     */
    protected boolean isReadyOrDefer(Fragment fragment) {
        if (fragmentsReady) {
            return true;
        }
        pendingFragments.add(new PendingFragment(fragment, false, 0, true, null));
        return false;
    }

    /**
     * Options bundle for starting another activity that slides in from the right while this one
     * fades out.
     */
    public Bundle getSlideTransitionBundle() {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
                this,
                R.anim.slide_in_from_right, R.anim.fade_out
        );
        return options.toBundle();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // The banner shows the fixed retry string resource.
        hideProgress();
        showError(getString(R.string.error_happened_try_again));
    }

    /**
     * Returns the fragment of the newest back-stack entry, looked up with the entry's name as a
     * tag; showFragmentWithAnimations uses the class name for both, so they match. With an empty
     * back stack it returns the last root fragment, and for an entry without a name it returns
     * null.
     */
    public Fragment getTopFragment() {
        Fragment f = null;
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            count--;
            String name = manager.getBackStackEntryAt(count).getName();
            if (!TextUtils.isEmpty(name)) {
                f = manager.findFragmentByTag(name);
            }
        } else if (manager.getBackStackEntryCount() == 0) {
            f = currentFragment;
        }
        return f;
    }

    /**
     * The overlay is identified only by the tag "overlay", which showOverlay assigns.
     */
    protected boolean isOverlayShown() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag("overlay") != null;
    }

    /**
     * The passed fragment will be shown in the overlay. Additionally,
     * the overlay container is made clickable to
     * prevent touch events from being delivered to views below.
     * The overlay is deferred until the fragments are ready.
     *
     * @param fragment The fragment to show in the overlay.
     */
    public void showOverlay(Fragment fragment) {
        // Before onResumeFragments, the overlay is queued and then shown after all queued
        // fragments.
        if (!fragmentsReady) {
            pendingOverlayFragments.add(fragment);
            return;
        }
        // hide the soft keyboard of the currently focused view before
        // showing the overlay.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (!this.isFinishing()) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fenratix_activity_overlay_container, fragment, "overlay");
                transaction.commitAllowingStateLoss();
                // Running the transaction at once makes isOverlayShown see the overlay as soon as
                // this call returns.
                fragmentManager.executePendingTransactions();
                // A clickable container consumes touches, so views under the overlay don't receive
                // them; hideOverlay turns this off again.
                findViewById(R.id.fenratix_activity_overlay_container).setClickable(true);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Removes the fragment and pops the top back-stack entry; when fragments are not ready, the
     * request is dropped rather than queued.
     */
    public void removeFragment(Fragment fragment) {
        if (fragmentsReady) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            fragmentManager.popBackStack();
        }
    }

    public void showFragment(Fragment fragment) {
        showFragment(fragment, true, R.id.fenratix_activity_frag_container);
    }

    /**
     * Show fragment with transition animation
     */
    public void showFragment(Fragment fragment, boolean useAnimations, int containerId) {
        showFragmentWithAnimations(fragment, useAnimations, containerId, new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right});
    }

    /**
     * Replaces the content of containerId and pushes a back-stack entry, using the fragment's
     * class name as both the entry name and the tag, which getTopFragment relies on. Custom
     * animations apply only when the array holds exactly four ids: enter, exit, pop enter and pop
     * exit.
     */
    public void showFragmentWithAnimations(Fragment fragment, boolean useAnimations, int containerId, int[] animations) {
        if (!fragmentsReady) {
            pendingFragments.add(new PendingFragment(fragment, useAnimations, containerId, false, animations));
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(fragment.getClass().getName());
        if (useAnimations && animations.length == 4) {
            transaction.setCustomAnimations(animations[0], animations[1]
                    , animations[2], animations[3]);
        }
        transaction.replace(containerId, fragment, fragment.getClass().getName());
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
        try {
            fragmentManager.executePendingTransactions();
        } catch (NullPointerException | IllegalStateException ignored) {
        }
    }

    /**
     * Lets the overlay container pass touches through again before removing the fragment tagged
     * "overlay".
     */
    public void hideOverlay() {
        findViewById(R.id.fenratix_activity_overlay_container).setClickable(false);
        removeFragmentByTag("overlay");
    }

    /**
     * Does nothing when fragments are not ready or no fragment has the tag; otherwise the removal
     * runs synchronously.
     */
    public void removeFragmentByTag(String tag) {
        if (!fragmentsReady) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f != null) {
            fragmentManager.beginTransaction().remove(f).commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Content must come from a layout id inflated into contentContainer, so the View-based
     * variants do nothing and the root layout stays in place.
     */
    @Override
    @Deprecated
    public final void setContentView(View view) {
        // create protection on setContentView(view)
        // do nothing
    }

    @Override
    @Deprecated
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // should not be called, do nothing
    }

    /**
     * Adds the layout under contentContainer inside the root layout rather than replacing the
     * whole window content.
     */
    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, contentContainer);
    }

    /**
     * Sets the base fragment of the main container without a back-stack entry and records it as
     * currentFragment for getTopFragment. A null fragment is ignored, and before onResumeFragments
     * the fragment is queued.
     */
    protected void setRootFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (!isReadyOrDefer(fragment)) {
            return;
        }
        currentFragment = fragment;
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fenratix_activity_frag_container, fragment, fragment.getClass().getName())
                    .commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void showMessage(String title, String message, String icon, Bundle extras) {
        // Extras become a banner tap action that brings RootNavigationActivity to the front with
        // those extras, clearing the activities above it.
        Intent intent = null;
        if (extras != null) {
            intent = new Intent(this, RootNavigationActivity.class);
            intent.putExtras(extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        showBanner(title, message, icon, intent);
    }

    public void showAlertDialog(String title, String message, String buttonText) {
        // A missing button text falls back to "OK", and the label is shown in uppercase.
        String buttonLabel = TextUtils.isEmpty(buttonText) ? "OK" : buttonText;
        new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonLabel.toUpperCase(), null)
                .show();
    }

    @Override
    public void showError(String errorMessage) {
        // Error banners use the stressed color, a warning icon and no tap action; nothing is shown
        // for an empty message or a finishing activity.
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        serverBannerTitle.setText("");
        serverBannerTitle.setVisibility(View.GONE);
        serverBannerMessage.setText(errorMessage);
        // Clearing the listener removes any tap action left by an earlier showBanner.
        serverBannerMessage.setOnClickListener(null);
        serverBannerContainer.setBackgroundColor(getResources().getColor(R.color.fenratix_color_secondary_stressed));
        serverBannerIcon.setText("{fa-warning}");
        serverBannerIcon.setVisibility(View.VISIBLE);
        animateBannerIn();
    }

    @Override
    public void showProgress() {
        // Do nothing
    }

    @Override
    public void hideProgress() {
        // Do nothing
    }

    @Override
    public void onTimeout() {
        hideProgress();
        showError(getString(R.string.error_timeout));
    }

    @Override
    public void onUnknownError() {
        hideProgress();
        showError(getString(R.string.error_happened_try_again));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay fragment receives every result, whatever the request code.
        if (isOverlayShown()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment overlay = fragmentManager.findFragmentByTag("overlay");
            overlay.onActivityResult(requestCode, resultCode, data);
        }
        // Only for request code 3315, the failure title and message from the result extras are
        // shown as an info banner, and the result is forwarded to every fragment in the manager.
        if (requestCode == 3315) {
            if (data != null) {
                showBanner(data.getStringExtra("net.fenratix.android.key_fail_title"),
                        data.getStringExtra("net.fenratix.android.key_fail_message"),
                        "{fa-info-circle}", null);
            }
            // this is for fragments
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is set, so it comes before super.onCreate and
        // the root layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // create the layout of our root view
        super.setContentView(R.layout.activity_medshractivity_root);
        findViewById(R.id.activity_root);
        contentContainer = findViewById(R.id.fenratix_activity_frag_container);
        WindowInsetsHelper.INSTANCE.setupEdgeToEdge(this, contentContainer);
        serverBannerContainer = findViewById(R.id.custom_server_banner_container);
        serverBannerTitle = findViewById(R.id.custom_server_banner_title);
        serverBannerMessage = findViewById(R.id.custom_server_banner_message);
        serverBannerIcon = findViewById(R.id.custom_server_banner_icon);
        // Tapping the banner fades it out with no delay, cancelling any running animation.
        serverBannerContainer.setOnClickListener(v -> {
            animateBannerOut(0);
        });
        pendingFragments = new ArrayList<>();
        pendingOverlayFragments = new ArrayList<>();

        // This callback stays enabled, so every back press first goes through
        // dismissOverlayOrHandleBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!dismissOverlayOrHandleBack()) {
                    // As a fallback, the event is delivered to the activity.
                    // In this case, disable this callback to obtain default
                    // behavior and re-run the event.  In case the back-stack
                    // is empty, this triggers closing the activity.
                    if (fragmentsReady) {
                        try {
                            // Turning the callback off for one dispatch lets the default action
                            // run, which pops the back stack or finishes the activity; it is
                            // turned back on afterwards.
                            setEnabled(false);
                            getOnBackPressedDispatcher().onBackPressed();
                            setEnabled(true);
                        } catch (IllegalStateException | NullPointerException ignored) {
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the tracked analytics events when an activity of this type is destroyed.
        net.fenratix.android.analytics.api.EventTracker.getInstance().flush();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        if (receiverRegistered) {
            this.unregisterReceiver(uploadReceiver);
            receiverRegistered = false;
        }
        // Stops the category download started in onResume if it is still running.
        categoriesSubscription.dispose();
    }

    @Override
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    protected void onResume() {
        super.onResume();
        // The receiver listens for "action_upload" only while the activity is resumed.
        if (!receiverRegistered) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.registerReceiver(uploadReceiver, new IntentFilter("action_upload"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(uploadReceiver, new IntentFilter("action_upload"));
            }
            receiverRegistered = true;
        }
        Context context = getApplicationContext();
        // Categories are downloaded again on every resume on the IO scheduler; the results are not
        // used here, and failures are only logged.
        categoriesSubscription = CategoryRepository.downloadCategories(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CategoryReply<PlainCategory>>() {
                    @Override
                    public void onNext(CategoryReply<PlainCategory> plainCategories) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.logError("Failed to update categories", throwable);
                    }
                });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        isResumed = true;
        // Set before replaying, so the calls below run at once instead of being queued again.
        fragmentsReady = true;
        // We will display whatever content that we wanted to display
        // but couldn't because we weren't actively displayed.
        while (pendingFragments.size() > 0) {
            PendingFragment pf = pendingFragments.remove(0);
            if (pf.isRoot) {
                setRootFragment(pf.fragment);
            } else {
                showFragmentWithAnimations(
                        pf.fragment, pf.animate, pf.containerId, pf.animations);
            }
        }
        // Overlays are replayed after the fragments so they end up on top.
        while (pendingOverlayFragments.size() > 0) {
            showOverlay(pendingOverlayFragments.remove(0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Commits made after state is saved could be lost, so new requests are queued until
        // onResumeFragments.
        fragmentsReady = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        fragmentsReady = false;
        super.onSaveInstanceState(outState, outPersistentState);
    }
}
