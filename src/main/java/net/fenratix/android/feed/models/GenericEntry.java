/*
 * Holds the state shared by feed and update entries: a typed target, a card, a comment count,
 * reason text, last activity time, follow and mute flags, follower and view counts, and a URL.
 * Subclasses supply the list of user ids. The copying constructor turns an entry with a loosely
 * typed target into one with a concrete target type by a Gson round trip. setFollowsTarget keeps
 * followerCount and the user-id list in step with the follow flag, using the cached current user.
 */
package net.fenratix.android.feed.models;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.fenratix.android.api.BaseRepository;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.ProguardKeep;
import net.fenratix.android.utils.ProguardKeepForTesting;

import net.fenratix.android.api.Identifiable;

@ProguardKeep
public abstract class GenericEntry <T extends Typeable> implements Identifiable {

    private T target;
    private Card  card;
    private int commentCount;
    private String reason;
    private String reasonHtml;
    /**
     * Kept as the raw string from the data; it is not parsed into a date here.
     */
    private String lastActivityAt;
    private boolean followsTarget;
    private boolean mutedTarget;
    private int followerCount;
    private int viewCount;
    private String url;

    /**
     * The list setFollowsTarget edits in place, so subclasses decide whether those edits persist.
     */
    public abstract List<String> getUserIds();

    public GenericEntry(){

    }

    /**
     * Copies the entry and reads its target again as the type the token names, so an entry read
     * without knowing its kind becomes one of a known kind.
     */
    public GenericEntry(GenericEntry<?> entry, TypeToken<T> type) {
        Gson gson = BaseRepository.getGson();
        target = gson.fromJson(gson.toJsonTree(entry.getTarget()), type.getType());
        // Only the target is re-read. The card and string references are shared with the source
        // entry, and the primitives are copied.
        card = entry.card;
        commentCount = entry.commentCount;
        reason = entry.reason;
        reasonHtml = entry.reasonHtml;
        lastActivityAt = entry.lastActivityAt;
        followsTarget = entry.followsTarget;
        mutedTarget = entry.mutedTarget;
        followerCount = entry.followerCount;
        viewCount = entry.viewCount;
        url = entry.url;
    }
    public boolean isFollowed() {
        return followsTarget;
    }

    public Card getCard() {
        return card;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Returns the same value as getCommentCount.
     */
    public int getCommentsTotal() {
        return commentCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public String getLastActivityAt() {
        return lastActivityAt;
    }

    @Override
    public String getId() {
        // Delegates to the target, so an entry needs a target before its id is read.
        return target.getId();
    }

    public String getReason() {
        // A missing reason reads as an empty string, never null.
        return reason == null ? "" : reason;
    }

    public String getReasonHtml() {
        return reasonHtml == null ? "" : reasonHtml;
    }

    public T getTarget() {
        return target;
    }

    public String getUrl() {
        return url;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isFollowsTarget() {
        return followsTarget;
    }

    public boolean isMutedTarget() {
        return mutedTarget;
    }


    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }



    /**
     * followerCount changes only on a real transition. For example, 4 followers going false to
     * true gives 5, and setting true again keeps 5.
     */
    public void setFollowsTarget(boolean followsTarget) {
        if(this.followsTarget != followsTarget){
            if(followsTarget){
                followerCount++;
            }else{
                followerCount--;
            }
        }
        this.followsTarget = followsTarget;
        // Add user to followed array if user not in it.

        String currentUserId = UserRepository.getCachedUser2(App.getAppContext()).getId();

        // Checking contains first keeps the current user from being added twice.
        if(followsTarget && !getUserIds().contains(currentUserId) ){
            getUserIds().add(currentUserId);
        }
        // Removes the current user's id when they stop following. The call has no effect when the
        // id is absent.
        if(!followsTarget && getUserIds().contains(currentUserId) ){
            getUserIds().remove(currentUserId);
        }
    }

    public void setMutedTarget(boolean mutedTarget) {
        this.mutedTarget = mutedTarget;
    }

    @ProguardKeepForTesting
    public void setLastActivityAt(String lastActivityAt) {
        this.lastActivityAt = lastActivityAt;
    }

    @ProguardKeepForTesting
    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReasonHtml(String reasonHtml) {
        this.reasonHtml = reasonHtml;
    }

    public void setTarget(T target) {
        this.target = target;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
