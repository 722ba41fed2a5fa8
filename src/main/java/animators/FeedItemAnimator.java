package animators;

/**
 * Rows fade in and out, as with the default animator; used when moving to a lower tab.
 */
public class FeedItemAnimator extends FeedAnimator {
}
