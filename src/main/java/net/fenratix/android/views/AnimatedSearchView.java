/*
 * Swaps a SearchView in for the action bar with a short alpha fade, and swaps it back, with the
 * direction decided by its own visibility. Showing focuses the field and opens the keyboard.
 * Hiding empties the query, hides the keyboard and restores the bar.
 */
package net.fenratix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

/**
 * Search field that fades in over a screen's action bar and fades out again. While it is shown
 * the action bar is hidden; hiding it clears the query, which hands the full list back to the
 * query listener.
 */
public class AnimatedSearchView extends SearchView {

    private static final long ANIMATION_DURATION_MS = 200L;

    public AnimatedSearchView(Context context) {
        super(context);
    }

    public AnimatedSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the search field in place of actionBar, or hides it again. content is the list the
     * search filters; it stays where it is.
     */
    public void toggle(View content, View actionBar) {
        // All three toggle names end here, and the current visibility decides the direction.
        if (getVisibility() == VISIBLE) {
            hideSearch(actionBar);
        } else {
            showSearch(actionBar);
        }
    }

    public void toggleSearch(View content, View actionBar) {
        toggle(content, actionBar);
    }

    public void revealOrHide(View content, View actionBar) {
        toggle(content, actionBar);
    }

    private void showSearch(View actionBar) {
        setVisibility(VISIBLE);
        // Starts at zero alpha so that a view never shown before fades in instead of appearing at
        // full strength.
        setAlpha(0f);
        animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
        if (actionBar != null) {
            // INVISIBLE keeps the bar's space in the layout.
            actionBar.setVisibility(INVISIBLE);
        }
        setIconified(false);
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // findFocus gives the view that actually took focus, which is the one the keyboard is
            // shown for.
            imm.showSoftInput(findFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSearch(View actionBar) {
        setQuery("", true);
        clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // GONE is set only when the fade ends. Until then getVisibility still returns VISIBLE, so
        // a toggle during the fade hides again rather than showing.
        animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).withEndAction(() -> setVisibility(GONE)).start();
        if (actionBar != null) {
            actionBar.setVisibility(VISIBLE);
        }
    }
}
