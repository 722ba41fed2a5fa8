/*
 * Feed entry whose target is a case, plus entry-level data: a score and related user ids read from
 * the JSON "users" field. toFeedCase builds a FeedCase from the target and copies the entry's
 * counters, follow and mute flags, reasons and card onto it. toFeedCases applies that to a whole
 * list.
 */
package net.fenratix.android.cases.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.fenratix.android.feed.models.GenericFeedEntry;

public class FeedCaseEntry extends GenericFeedEntry<FeedCase> {

    private Float score;

    @Getter
    @SerializedName("users")
    private List<String> userIds;

    /**
     * The url comes from the target, while score comes from this entry's own nullable field, so it
     * may be null.
     */
    public FeedCase toFeedCase() {
        FeedCase feedCase = new FeedCase(getTarget());

        feedCase.setCommentCount(getCommentCount());
        feedCase.setFollowsTarget(isFollowed());
        feedCase.setFollowerCount(getFollowerCount());
        feedCase.setLastActivityAt(getLastActivityAt());
        feedCase.setScore(score);
        feedCase.setReason(getReason());
        feedCase.setReasonHtml(getReasonHtml());
        feedCase.setViewCount(getViewCount());
        feedCase.setOthersCommentingCount(getOthersCommentingCount());
        feedCase.setOthersFollowingCount(getOthersFollowingCount());
        feedCase.setNewCommentCount(getNewCommentCount());
        feedCase.setColleaguesFollowingCount(getColleaguesFollowingCount());
        feedCase.setMutedTarget(isMutedTarget());
        feedCase.setUrl(getTarget().getUrl());
        feedCase.setUserIds(getUserIds());
        feedCase.setCard(getCard());

        return feedCase;
    }

    /**
     * Produces one FeedCase per entry, in order; an empty input gives an empty list.
     */
    public static ArrayList<FeedCase> toFeedCases(ArrayList<FeedCaseEntry> entries) {
        ArrayList<FeedCase> items = new ArrayList<>();

        for (FeedCaseEntry entry : entries) {
            items.add(entry.toFeedCase());
        }

        return items;
    }
}
