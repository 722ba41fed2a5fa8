/*
 * Holds a feed entry whose target is any BaseTarget, with user ids read from the JSON key "users".
 * It converts to a FeedCase when the target is a FeedTarget, and can copy a FeedCase's counts and
 * flags back into itself.
 */
package net.fenratix.android.feed.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.FeedCase;

public class FeedEntry extends GenericFeedEntry<BaseTarget>{

    @SerializedName("users")
    private List<String> userIds;

    /**
     * Returns a new FeedCase only for a FeedTarget target. Any other target is returned as it is,
     * so callers must not assume the result is a FeedCase.
     */
    public BaseTarget toFeedCase() {
        if (getTarget() instanceof FeedTarget) {
            FeedTarget feedTarget = (FeedTarget) getTarget();
            FeedCase feedCase = new FeedCase(feedTarget);
            feedCase.setCommentCount(getCommentCount());
            feedCase.setFollowsTarget(isFollowed());
            feedCase.setReason(getReason());
            feedCase.setReasonHtml(getReasonHtml());


            feedCase.setFollowerCount(getFollowerCount());
            feedCase.setLastActivityAt(getLastActivityAt());
            feedCase.setViewCount(getViewCount());
            feedCase.setOthersCommentingCount(getOthersCommentingCount());
            feedCase.setOthersFollowingCount(getOthersFollowingCount());
            feedCase.setNewCommentCount(getNewCommentCount());
            feedCase.setColleaguesFollowingCount(getColleaguesFollowingCount());
            feedCase.setMutedTarget(isMutedTarget());
            feedCase.setUrl(getUrl());

            feedCase.setUserIds(getUserIds());

            feedCase.getCanUnverifiedComment();
            feedCase.getCanUnverifiedView();
            feedCase.setScreenId(getTarget().getScreenId());
            // Runs after the earlier setUrl(getUrl()), so the target's URL overrides the entry's
            // URL on the case.
            feedCase.setUrl(getTarget().getUrl());
            feedCase.setCard(getCard());

            return feedCase;
        } else return getTarget();
    }

    /**
     * The order matters here. setFollowsTarget adjusts followerCount and the user-id list, and
     * then setFollowerCount overwrites the count with the case's value. Reversing the two calls
     * would leave the count off by one after a follow change.
     */
    public void updateFromFeedCase(FeedCase feedCase) {
        setCommentCount(feedCase.getCommentCount());
        setFollowsTarget(feedCase.getFollowsTarget());

        setReason(feedCase.getReason());
        setReasonHtml(feedCase.getReasonHtml());

        setFollowerCount(feedCase.getFollowerCount());
        setLastActivityAt(feedCase.getLastActivityAt());
        setViewCount(feedCase.getViewCount());

        setMutedTarget(feedCase.getMutedTarget());
        setUrl(feedCase.getUrl());
    }



    @Override
    public List<String> getUserIds() {
        return userIds;
    }
}
