/*
 * Sets one duration on DefaultItemAnimator for adds, removals, moves and changes. For example, 200
 * makes every row animation run for 200 ms.
 */
package net.fenratix.android.animators;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The default row animations, each running for the same given time in milliseconds.
 */
public class DurationItemAnimator extends DefaultItemAnimator {

    public DurationItemAnimator(long duration) {
        setAddDuration(duration);
        setRemoveDuration(duration);
        setMoveDuration(duration);
        setChangeDuration(duration);
    }
}
