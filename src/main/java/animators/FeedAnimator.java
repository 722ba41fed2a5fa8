package animators;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator a feed list is given when its tab is shown; the tab chooser picks the kind by the
 * direction of the move.
 */
public abstract class FeedAnimator extends DefaultItemAnimator {
}
