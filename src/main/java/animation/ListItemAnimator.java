/*
 * Gives adds, removes and moves the same 200 ms duration; change animations keep the default
 * animator's timing.
 */
package animation;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator for a header row of a list that appears or goes: a short fade, with the rows below
 * moving along.
 */
public class ListItemAnimator extends DefaultItemAnimator {

    public ListItemAnimator() {
        setAddDuration(200);
        setRemoveDuration(200);
        setMoveDuration(200);
    }
}
