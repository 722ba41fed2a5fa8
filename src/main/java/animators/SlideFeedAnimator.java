/*
 * Each new row starts one row width to the right and slides to its place over the add duration.
 * Removes, moves and changes keep the default behaviour.
 */
package animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * New rows slide in from the right edge; used when moving to a higher tab.
 */
public class SlideFeedAnimator extends FeedAnimator {

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        endAnimation(holder);
        // Before layout the width is 0, so the screen width is used to start the row fully off
        // screen.
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        view.setTranslationX(width);
        dispatchAddStarting(holder);
        view.animate().translationX(0f).setDuration(getAddDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setTranslationX(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the listener so a later animate() on this reused view does not fire it
                // again.
                view.animate().setListener(null);
                dispatchAddFinished(holder);
            }
        }).start();
        // False because the slide has already started and needs no runPendingAnimations pass.
        return false;
    }
}
