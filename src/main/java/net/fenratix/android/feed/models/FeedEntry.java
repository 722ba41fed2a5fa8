package net.fenratix.android.feed.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.FeedCase;

public class FeedEntry extends GenericFeedEntry<BaseTarget>{

    @SerializedName("users")
    private List<String> userIds;

    /**
     * Only a FeedTarget is converted into a FeedCase carrying this entry's counters and flags. Any
     * other target is returned unchanged.
     */
    public BaseTarget toFeedCase() {
        if (getTarget() instanceof FeedTarget) {
            FeedTarget feedCase = (FeedTarget) getTarget();
            FeedCase feedtarget = new FeedCase(feedCase);
            feedtarget.setCommentCount(getCommentCount());
            feedtarget.setFollowsTarget(isFollowed());
            feedtarget.setReason(getReason());
            feedtarget.setReasonHtml(getReasonHtml());


            feedtarget.setFollowerCount(getFollowerCount());
            feedtarget.setLastActivityAt(getLastActivityAt());
            feedtarget.setViewCount(getViewCount());
            feedtarget.setOthersCommentingCount(getOthersCommentingCount());
            feedtarget.setOthersFollowingCount(getOthersFollowingCount());
            feedtarget.setNewCommentCount(getNewCommentCount());
            feedtarget.setColleaguesFollowingCount(getColleaguesFollowingCount());
            feedtarget.setMutedTarget(isMutedTarget());
            feedtarget.setUrl(getUrl());

            feedtarget.setUserIds(getUserIds());

            // These two getters are called for no effect. Their results are discarded.
            feedtarget.getCanUnverifiedComment();
            feedtarget.getCanUnverifiedView();
            feedtarget.setScreenId(getTarget().getScreenId());
            // This overwrites the url set a few lines above with the target's own url, so the
            // target's url wins.
            feedtarget.setUrl(getTarget().getUrl());
            feedtarget.setCard(getCard());

            return feedtarget;
        } else return getTarget();
    }

    /**
     * Copies back only the fields the FeedCase can change. The other-people counts are left as
     * they are.
     */
    public void updateFromFeedCase(FeedCase feedCase) {
        setCommentCount(feedCase.getCommentCount());
        // This goes through setFollowsTarget, so a change also adjusts the follower count and the
        // user id list. The follower count is then overwritten by the one from the FeedCase just
        // below.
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
