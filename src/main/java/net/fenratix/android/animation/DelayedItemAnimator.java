/*
 * Builds on DefaultItemAnimator by setting a start delay on the row's view animator right after an
 * add is queued, then resetting it when the add finishes.
 */
package net.fenratix.android.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The default row animations, except that added rows start fading in only after the given delay in
 * milliseconds.
 */
public class DelayedItemAnimator extends DefaultItemAnimator {
    private final long delay;

    public DelayedItemAnimator(long delay) {
        this.delay = delay;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // super only queues the fade-in, which starts later in runPendingAnimations on this same
        // view animator. The delay set here therefore still applies when the fade starts.
        boolean pending = super.animateAdd(holder);
        holder.itemView.animate().setStartDelay(delay);
        return pending;
    }

    /**
     * The delay is dropped again so that later moves and removals of the row start at once.
     */
    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        item.itemView.animate().setStartDelay(0);
        super.onAddFinished(item);
    }
}
