/*
 * Defines the screen contract for a case-detail feed entry. A presenter uses it to show a case and
 * its post, page in comments, list followers or other users, report group joins and follow
 * changes, and switch between loading, empty, retry and error states. It extends BaseView and the
 * comment and follower adapter listener interfaces, so one implementing view also receives those
 * adapters' callbacks.
 */
package app.casedetails;

import java.util.List;

import mvp.BaseView;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.casedetails.comments.CommentAdapter;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.CommentPaginatedReply;
import net.fenratix.android.feed.models.CommentedFeedEntry;
import net.fenratix.android.orgs.models.GroupEntry;

import app.followers.FollowersAdapter;

public interface FeedView extends BaseView, CommentAdapter.Listener, FollowersAdapter.FollowersListener {
    void showMessage(String message);

    boolean appendComments(CommentPaginatedReply commentsReply);

    void bindCase(CommentedFeedEntry post, Case item);

    void showJoinedGroup(GroupEntry entry);

    void showUsers(List<BasicUser> pagedList, int total, boolean isFollowers);

    void addComment(CommentedFeedEntry post);

    void hideKeyboard();

    /**
     * hideProgress is not declared in this interface, so it comes from BaseView; implementers get
     * loading-hide behaviour without overriding this.
     */
    default void hideLoading() {
        hideProgress();
    }

    void invalidateOptionsMenu();

    void onFollowChanged(FollowReply followReply);

    void onRefresh();

    void showCase(Case item);

    void showComments(CommentPaginatedReply commentsReply);

    void showConnection(ConnectionResponse connectionResponse);

    /**
     * showCommentError forwards here by default, so overriding this also changes how comment
     * failures are shown.
     */
    void showError(String message);

    /**
     * A comment could not be posted; shown as any other error.
     */
    default void showCommentError(String message) {
        showError(message);
    }

    void showDialog(String title, String message);

    /**
     * Loading the comments failed; the user can ask for them again.
     */
    void showRetry();

    /**
     * Offers the downloaded PDF at this content address to a viewer.
     */
    void showLink(String pdf);

    void showLoadingState();

    void showEmptyView();

    void showGroup(GroupEntry group);
}
