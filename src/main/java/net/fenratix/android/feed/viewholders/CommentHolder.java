/*
 * Shows one comment row in a case's details list: the comment body, a short relative creation
 * time, the author's thumbnail and a thumbs-up button with a like count. bind stores the comment
 * and author in fields that the click handlers and refreshLikeState read later, so bind must run
 * before any tap is handled. A like tap first flips the stored Comment and redraws the row, then
 * posts the like through FeedRepository. A reply overwrites the comment with the server's liked
 * flag and count and records analytics. An error flips the comment back and asks the listener to
 * refresh.
 */
package net.fenratix.android.feed.viewholders;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.analytics.models.AnalyticsType;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.FeedRepository;
import net.fenratix.android.feed.casedetails.CaseDetailsAdapter;
import net.fenratix.android.feed.liking.PostLikeReply;
import net.fenratix.android.feed.models.Comment;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DrawableUtils;
import net.fenratix.android.utils.DateUtils;
import net.fenratix.android.views.UserThumbnailView;

public class CommentHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.row_feed_comment_user_thumb)
    UserThumbnailView userView;

    @BindView(R.id.row_feed_comment_text)
    TextView lblComment;

    @BindView(R.id.ib_user_liked)
    ImageButton ibUserLiked;

    @BindView(R.id.lbl_like_count)
    TextView lblLikeCount;

    @BindView(R.id.row_feed_comment_created_time_text)
    TextView createdAt;


    /**
     * Fixed at construction, and its id goes with every like this row sends, so one holder serves
     * comments of a single case only.
     */
    private final Case currentCase;
    /**
     * Set by bind and null before the first bind; the thumbnail click handler checks it for null,
     * but the like handlers read comment without a check.
     */
    private BasicUser commentUser;
    private Comment comment;
    private CaseDetailsAdapter.CaseDetailsListener listener;

    public CommentHolder(View itemView, Case currentCase, CaseDetailsAdapter.CaseDetailsListener listener) {
        super(itemView);
        this.currentCase = currentCase;
        ButterKnife.bind(this, itemView);
        this.listener = listener;
        // Forwards the author and the row's current adapter position; taps before bind, or with a
        // null author, are ignored.
        userView.setOnClickListener(view -> {
            if (commentUser != null && this.listener != null) {
                this.listener.onUserClicked(commentUser, getAdapterPosition());
            }
        });

        ibUserLiked.setOnClickListener((v) -> {
            // Optimistic update: the flag flips first and the count follows the new flag, e.g.
            // unliked with 3 likes becomes liked with 4, and a second tap gives unliked with 3
            // again.
            comment.setHasUserLiked(!comment.getHasUserLiked());
            comment.setLikeCount(comment.getLikeCount() + (!comment.getHasUserLiked() ? -1 : 1)); // if user liked then increment
            // Redraws before the network call, so the user sees the change at once.
            refreshLikeState();
            sendLike(currentCase.getId(), comment.getId());
        });

        // Uses the constructor's listener argument and hands it the current count and comment id.
        lblLikeCount.setOnClickListener((view) -> listener.updateUserStatus(comment.getLikeCount(), comment.getId()));
    }

    public void bind(BasicUser commentUser, Comment comment) {
        this.commentUser = commentUser;
        this.comment = comment;
        lblComment.setText(comment.getBody());

        String formattedTimeString = DateUtils.getShortTimeAgo(comment.getCreatedAt());
        createdAt.setText(formattedTimeString);

        // mutate gives this drawable its own state, so tinting it does not change the thumbs-up
        // icon drawn in other rows.
        VectorDrawableCompat unwrappedDrawable = VectorDrawableCompat.create(App.getInstance().getResources(), R.drawable.ic_thumbs_up, null);
        if (unwrappedDrawable != null) unwrappedDrawable.mutate();

        // A liked comment uses the primary dark colour for both icon and count; an unliked one
        // uses the secondary colour.
        if (comment.getHasUserLiked()) {
            ibUserLiked.setImageDrawable(DrawableUtils.tintVectorDrawable(App.getInstance(), unwrappedDrawable, R.color.fenratix_color_primary_dark));
            lblLikeCount.setTextColor(App.getInstance().getResources().getColor(R.color.fenratix_color_primary_dark));
        } else {
            ibUserLiked.setImageDrawable(DrawableUtils.tintVectorDrawable(App.getInstance(), unwrappedDrawable, R.color.fenratix_color_secondary));
            lblLikeCount.setTextColor(App.getInstance().getResources().getColor(R.color.fenratix_color_secondary));
        }

        // A count of zero or less hides the label instead of showing "0".
        if (comment.getLikeCount() > 0) {
            lblLikeCount.setText(String.valueOf(comment.getLikeCount()));
            lblLikeCount.setVisibility(View.VISIBLE);
        } else {
            lblLikeCount.setVisibility(View.GONE);
        }

        setUserThumbnail(commentUser);
    }

    private void setUserThumbnail(BasicUser user) {
        // A null author leaves the thumbnail view as it is.
        if (user != null) {
            userView.setupWithDisplayable(user);
        }
    }


    private void sendLike(String caseId, String commentId) {
        // Captured so that a reply that arrives after this holder has been rebound to another
        // comment still updates the comment that was tapped.
        final Comment likedComment = comment;
        FeedRepository.postLike(caseId, commentId)
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleReply((PostLikeReply) o);
                    }

                    public void handleReply(PostLikeReply reply) {
                        likedComment.setHasUserLiked(reply.getHasUserLiked());
                        likedComment.setLikeCount(reply.getLikeCount());
                        // The row is redrawn only if it still shows the same Comment object;
                        // otherwise only the model changes.
                        if (likedComment == comment) refreshLikeState();
                        trackLike(reply, caseId, commentId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restore previous state
                        likedComment.setHasUserLiked(!likedComment.getHasUserLiked());
                        likedComment.setLikeCount(likedComment.getLikeCount() + (!likedComment.getHasUserLiked() ? -1 : 1)); // if user liked then increment
                        if (likedComment == comment) refreshLikeState();
                        // Lets the listener reload, since the local state may no longer match the
                        // server.
                        listener.refresh();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends two events, a general "Comment" event labelled Liked or Unliked with the case and
     * comment ids joined by a space, and a dedicated comment-like event; both take the flag from
     * the server reply.
     */
    private void trackLike(PostLikeReply reply, String caseId, String commentId) {
        AnalyticsTracker.track("Comment",
                reply.getHasUserLiked() ? "Liked" : "Unliked",
                caseId + " " + commentId,
                AnalyticsType.WITHOUT_FENRATIX);
        AnalyticsTracker.trackCommentLike(caseId, commentId, reply.getHasUserLiked());
    }

    /**
     * Repaints the icon tint and the count label from the current comment, the same way bind does;
     * called after a local flip and after a reply or error for the shown comment.
     */
    private void refreshLikeState() {
        VectorDrawableCompat unwrappedDrawable = VectorDrawableCompat.create(App.getInstance().getResources(), R.drawable.ic_thumbs_up, null);
        if (unwrappedDrawable != null) unwrappedDrawable.mutate();

        if (comment.getHasUserLiked()) {
            ibUserLiked.setImageDrawable(DrawableUtils.tintVectorDrawable(App.getInstance(), unwrappedDrawable, R.color.fenratix_color_primary_dark));
            lblLikeCount.setTextColor(App.getInstance().getResources().getColor(R.color.fenratix_color_primary_dark));
        } else {
            ibUserLiked.setImageDrawable(DrawableUtils.tintVectorDrawable(App.getInstance(), unwrappedDrawable, R.color.fenratix_color_secondary));
            lblLikeCount.setTextColor(App.getInstance().getResources().getColor(R.color.fenratix_color_secondary));
        }

        if (comment.getLikeCount() > 0) {
            lblLikeCount.setText(String.valueOf(comment.getLikeCount()));
            lblLikeCount.setVisibility(View.VISIBLE);
        } else {
            lblLikeCount.setVisibility(View.GONE);
        }
    }


}
