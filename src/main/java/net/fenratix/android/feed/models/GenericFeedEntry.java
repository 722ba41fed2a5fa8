/*
 * Adds read-only feed counters for other followers, colleagues following, new comments and others
 * commenting. FeedEntry and CommentedFeedEntry copy these into a FeedCase.
 */
package net.fenratix.android.feed.models;

import net.fenratix.android.api.models.BaseTarget;

public abstract class GenericFeedEntry<T extends BaseTarget> extends GenericEntry<T> {
    /**
     * No setters are shown; these fields are filled by deserialization or by subclasses.
     */
    protected int othersFollowingCount;
    protected int colleaguesFollowingCount;
    protected int newCommentCount;
    protected int othersCommentingCount;

    public GenericFeedEntry() {
        super();
    }

    public int getOthersFollowingCount() {
        return othersFollowingCount;
    }

    public int getColleaguesFollowingCount() {
        return colleaguesFollowingCount;
    }

    public int getNewCommentCount() {
        return newCommentCount;
    }

    public int getOthersCommentingCount() {
        return othersCommentingCount;
    }
}
