/*
 * Lets the feed UI report a comment or a post-like reply and ask for the item's current adapter
 * position.
 */
package feed.ui;

import net.fenratix.android.feed.liking.PostLikeReply;
import net.fenratix.android.feed.models.Comment;

public interface PostInteractionListener {

    void onComment(Comment feedEntry);

    int getAdapterPosition();


    void onPostLike(final PostLikeReply response, String feedEntryId, String commentId);
}
