package listeners;

import net.fenratix.android.cases.models.FeedCase;

/**
 * Case card parts that the card's presenter updates after the first bind.
 */
public interface CaseBinder {
    /**
     * Shows the thumbnails of the users who follow the case.
     */
    void bindInterestedUsers(FeedCase feedCase);

    /**
     * Changes the follow button to match the new state.
     */
    void onFollowStateChanged(Boolean isFollowing);
}
