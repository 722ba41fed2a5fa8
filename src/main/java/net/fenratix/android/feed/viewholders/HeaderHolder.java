/*
 * Draws the header of a case's details list: views count, title, description, tags with a
 * show-more toggle, author thumbnail, a pager of case files, follow and unfollow snack bars, and
 * an optional featured group with a join button. The adapter pushes data in through the public
 * setters one piece at a time, and user actions go out through HeaderListener callbacks. Fields
 * such as caseFiles, featuredGroup and descriptionExpanded hold the last values set, so later
 * clicks and later calls read them. showFeaturedGroup must come before any join tap, because
 * requestJoinGroup reads featuredGroup.
 */
package net.fenratix.android.feed.viewholders;


import net.fenratix.android.viewholders.UserHolder;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.analytics.models.AnalyticsType;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.responses.ConnectionReply;
import net.fenratix.android.cases.models.CaseFile;
import net.fenratix.android.common.BaseListener;
import app.network.follows.FollowRepository;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.orgs.models.GroupAccessType;
import net.fenratix.android.utils.App;
import net.fenratix.android.viewholders.ContentHolder;
import com.viewpagerindicator.CirclePageIndicator;
import net.fenratix.android.views.UserThumbnailView;

public class HeaderHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.view_feed_entry_number_of_views)
    TextView viewsText;

    @BindView(R.id.view_feed_entry_header_title)
    TextView titleText;

    @BindView(R.id.view_feed_entry_header_description)
    TextView descriptionText;

    @BindView(R.id.view_feed_entry_header_tags)
    TextView tagsText;

    @BindView(R.id.view_feed_entry_header_user_thumbnail_view)
    UserThumbnailView thumbnailView;

    @BindView(R.id.view_feed_entry_header_pager)
    ViewPager pager;

    @BindView(R.id.view_feed_entry_header_pager_position_indicator)
    CirclePageIndicator pageIndicator;

    @BindView(R.id.view_feed_entry_header_show_more)
    TextView showMoreView;

    @BindView(R.id.view_feed_entry_follow_case_text)
    TextView tvFollow;

    @BindView(R.id.view_feed_entry_unfollow_case_text)
    TextView tvUnFollow;

    @BindView(R.id.ll_case_details_featured_group)
    LinearLayout llCaseDetailsFeaturedGroup;

    @BindView(R.id.lbl_case_details_featured_in_group)
    TextView lblFeaturedInGroup;

    @BindView(R.id.thumbnail_group)
    UserThumbnailView thumbnailGroup;

    @BindView(R.id.tv_case_details_join_group)
    TextView tvCaseDetailsJoinGroup;

    @BindView(R.id.progress_case_details_featured_group)
    ProgressBar pgCaseFeaturedGroup;

    /**
     * The last list given to setCaseFiles; used to decide whether the pager needs a new adapter
     * and to find the file for the page that was clicked.
     */
    private List<CaseFile> caseFiles = new ArrayList<>();

    /**
     * Despite the name, this flag controls how many lines of the tags text show: 2 when false,
     * unlimited when true.
     */
    private boolean descriptionExpanded = false;
    final private int collapsedMaxLines = 2;

    private HeaderListener listener;

    private View followSnackBar, unfollowSnackBar;
    private View lockedContentHolder;
    private Group featuredGroup;

    public HeaderHolder(View itemView, HeaderListener listener) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        this.listener = listener;
        followSnackBar = itemView.findViewById(R.id.view_feed_entry_follow_case_snack_bar);
        unfollowSnackBar = itemView.findViewById(R.id.view_feed_entry_unfollow_case_snack_bar);

        // Hidden until setTags finds that the tags text is cut off.
        showMoreView.setVisibility(View.GONE);
        showMoreView.setOnClickListener(
                (v) -> {
                    // Change state
                    setDescriptionExpanded(!descriptionExpanded);
                    // The label shows the next action: after expanding it reads "Show less", after
                    // collapsing "Show more".
                    showMoreView.setText(!descriptionExpanded ? R.string.feed_view_target_Show_more : R.string.feed_view_target_Show_less);
                }
        );

        lockedContentHolder = itemView.findViewById(R.id.view_feed_entry_header_locked_content_holder);
        // Starts collapsed, so the tags are limited to collapsedMaxLines before any data arrives.
        setDescriptionExpanded(false);
    }

    /**
     * Maps the group's connection status to the join button: CONFIRMED or RECEIVED shows "member",
     * SENT shows "pending", and both disable the button. Any other status falls through to the
     * access type: OPEN or APPROVED set a label and a click that calls requestJoinGroup, and any
     * other access type clears the label and removes the thumbnail click.
     */
    public void showFeaturedGroup(Group group) {
        featuredGroup = group;
        llCaseDetailsFeaturedGroup.setVisibility(View.VISIBLE);
        lblFeaturedInGroup.setVisibility(View.VISIBLE);
        thumbnailGroup.setupWithGroup(group);

        thumbnailGroup.setOnClickListener(v -> listener.onGroupClicked(group));

        if (group.getConnectionStatus() == ConnectionStatus.CONFIRMED || group.getConnectionStatus() == ConnectionStatus.RECEIVED) {
            tvCaseDetailsJoinGroup.setClickable(false);
            tvCaseDetailsJoinGroup.setText(R.string.group_list_member);
            tvCaseDetailsJoinGroup.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.fenratix_color_text_primary));
        } else if (group.getConnectionStatus() == ConnectionStatus.SENT) {
            tvCaseDetailsJoinGroup.setClickable(false);
            tvCaseDetailsJoinGroup.setText(R.string.group_request_pending);
            tvCaseDetailsJoinGroup.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.fenratix_color_text_primary));
        } else {
            if (group.getAccessType() == GroupAccessType.OPEN) {
                tvCaseDetailsJoinGroup.setText(R.string.network_join);
                tvCaseDetailsJoinGroup.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.fenratix_color_secondary));
                tvCaseDetailsJoinGroup.setOnClickListener(v -> requestJoinGroup());
            } else if (group.getAccessType() == GroupAccessType.APPROVED) {
                tvCaseDetailsJoinGroup.setText(R.string.group_link_request_membership);
                tvCaseDetailsJoinGroup.setOnClickListener(v -> requestJoinGroup());
                tvCaseDetailsJoinGroup.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.fenratix_color_secondary));
            } else {
                tvCaseDetailsJoinGroup.setText("");
                thumbnailGroup.setOnClickListener(null);
            }
        }
    }

    /**
     * The button is hidden and a progress bar shown while the request runs; the reply or error
     * brings the button back.
     */
    private void requestJoinGroup() {
        tvCaseDetailsJoinGroup.setClickable(false);
        tvCaseDetailsJoinGroup.setVisibility(View.GONE);
        pgCaseFeaturedGroup.setVisibility(View.VISIBLE);
        AnalyticsTracker.track("Profile", "Connect", featuredGroup.getId(), AnalyticsType.ALL_TYPES);

        // featuredGroup comes from the last showFeaturedGroup call; the final true is passed
        // through unchanged to FollowRepository.
        FollowRepository.requestConnection(Typeable.TargetType.GROUP.toString(), featuredGroup.getId(), true)
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handleConnectionReply((ConnectionReply) o);
                    }

                    public void handleConnectionReply(ConnectionReply reply) {
                        // Only CONFIRMED shows "member"; every other returned status shows
                        // "pending", and the button stays non-clickable either way.
                        listener.onConnectionStatusChanged(reply.getStatus());
                        pgCaseFeaturedGroup.setVisibility(View.GONE);
                        tvCaseDetailsJoinGroup.setVisibility(View.VISIBLE);
                        if (reply.getStatus() == ConnectionStatus.CONFIRMED) {
                            tvCaseDetailsJoinGroup.setText(R.string.group_list_member);
                        } else {
                            tvCaseDetailsJoinGroup.setText(R.string.group_request_pending);
                        }
                        tvCaseDetailsJoinGroup.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.fenratix_color_text_primary));

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The listener is told first; then the button is made clickable and
                        // visible again so the user can retry.
                        listener.onJoinFailed();
                        tvCaseDetailsJoinGroup.setClickable(true);
                        tvCaseDetailsJoinGroup.setVisibility(View.VISIBLE);
                        pgCaseFeaturedGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Setting the height field alone does not make the view lay out again; passing the same
     * LayoutParams object back through setLayoutParams does. The equality check skips that layout
     * request when the height is unchanged.
     */
    public void setLockedContentHeight(int height) {
        // No setter for height in LayoutParams; set the entire LayoutParams
        if (lockedContentHolder.getLayoutParams().height != height) {
            lockedContentHolder.getLayoutParams().height = height;
            lockedContentHolder.setLayoutParams(lockedContentHolder.getLayoutParams());
        }
    }

    /**
     * A null user hides the thumbnail and drops its click so a stale author cannot be opened.
     */
    public void setThumbnailUser(BasicUser user) {
        if (user == null) {
            thumbnailView.setVisibility(View.GONE);
            thumbnailView.setOnClickListener(null);
        } else {
            thumbnailView.setupWithDisplayable(user);
            // The lambda keeps this user, and the adapter position is read at tap time.
            thumbnailView.setOnClickListener(v -> listener.onUserClicked(user, getAdapterPosition()));
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats a null list as empty. The pager keeps its adapter when the new list has the same size
     * and each new file is contained in the old one, compared with equals; order is not compared.
     * E.g. old [a, b] and new [b, a] keep the adapter, while old [a, b] and new [a, c] rebuild it.
     */
    public void setCaseFiles(List<CaseFile> caseFiles) {
        boolean isPagerUpToDate = true;
        if (caseFiles == null) caseFiles = new ArrayList<>();

        if (this.caseFiles == null || this.caseFiles.size() != caseFiles.size()) {
            isPagerUpToDate = false;
        } else {
            for (CaseFile caseFile : caseFiles) {
                if (!this.caseFiles.contains(caseFile)) {
                    isPagerUpToDate = false;
                    break;
                }
            }
        }

        this.caseFiles = caseFiles;

        // With no files the pager's parent container is hidden as a whole.
        if (this.caseFiles.size() == 0) {  // Hide if no images
            ((View) pager.getParent()).setVisibility(View.GONE);
        } else {
            ((View) pager.getParent()).setVisibility(View.VISIBLE);
            if (!isPagerUpToDate) {
                // The click looks up the file at the pager's current page in the list stored on
                // the holder at tap time.
                pager.setAdapter(new net.fenratix.android.feed.adapters.CaseFilesPagerAdapter(this.caseFiles, pager.getContext(), v -> listener.onCaseFileClicked(HeaderHolder.this.caseFiles.get(pager.getCurrentItem()))));
                // Setup page position indicator
                if (this.caseFiles.size() == 1) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                    pageIndicator.setViewPager(pager);
                }
            }
        }
    }


    public void setTitle(String title) {
        // Null or empty input hides the title rather than showing a blank line.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    public void setDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        }
    }

    /**
     * A null followed value hides both snack bars, as does the user's own case.
     */
    public void setFollowState(boolean ownCase, Boolean followed) {
        // ownCase or a null followed hides both; false shows the follow bar; true shows the
        // unfollow bar.
        int snackbarVisibility, unfollowSnackBarVisibility;

        // Convert states to snackbar visibility
        if(ownCase || followed == null) {
            snackbarVisibility = View.GONE;
            unfollowSnackBarVisibility = View.GONE;
        } else if(!followed) {
            snackbarVisibility = View.VISIBLE;
            unfollowSnackBarVisibility = View.GONE;
        } else {
            snackbarVisibility = View.GONE;
            unfollowSnackBarVisibility = View.VISIBLE;
        }

        followSnackBar.setVisibility(snackbarVisibility);
        unfollowSnackBar.setVisibility(unfollowSnackBarVisibility);
        // Listeners are replaced on each call, so they always use the latest ownCase value.
        tvFollow.setOnClickListener(v -> {
            // On the follow text, ownCase calls onUnfollowRequested; otherwise it asks to follow.
            if(ownCase) {
                listener.onUnfollowRequested();
            } else {
                listener.onFollowRequested(true);
            }
        });
        tvUnFollow.setOnClickListener(v -> listener.onFollowRequested(false));
    }

    /**
     * Tags are treated as HTML after stripping newline characters, and are always reset to
     * collapsedMaxLines, so a rebind starts collapsed. "Show more" appears only if isTextTruncated
     * says the text is cut off at the time of the call.
     */
    public void setTags(String tags) {
        if (TextUtils.isEmpty(tags)) {
            tagsText.setVisibility(View.GONE);
            showMoreView.setVisibility(View.GONE);
            tags = "";
        } else {
            tagsText.setVisibility(View.VISIBLE);
            tagsText.setMaxLines(collapsedMaxLines);
            tags = tags.replaceAll("\n", "");
            tagsText.setText(Html.fromHtml(tags));
            showMoreView.setText(R.string.feed_view_target_Show_more);
            showMoreView.setVisibility(isTextTruncated(tagsText) ? View.VISIBLE : View.GONE);
        }
        // Runs for both branches; in the empty branch tags is "" at this point, so the old text is
        // cleared.
        tagsText.setText(Html.fromHtml(tags));
    }

    /**
     * True only when the text is non-empty, a layout exists, and the layout's text differs from
     * the view's full text. Before the view has been laid out, getLayout returns null, so the
     * result is false.
     */
    private boolean isTextTruncated(TextView text) {
        return !TextUtils.isEmpty(text.getText()) && text.getLayout() != null && !(text.getLayout().getText().toString().equals(text.getText().toString()));
    }

    /**
     * Shown exactly as given; any formatting is up to the caller.
     */
    public void setViewsCount(String viewsCount) {
        viewsText.setText(viewsCount);
    }

    /**
     * Changes only tagsText: expanded removes the line limit (Integer.MAX_VALUE), collapsed
     * restores collapsedMaxLines (2). The minimum of 0 lines keeps a short tag list from reserving
     * empty lines.
     */
    private void setDescriptionExpanded(boolean expanded) {
        descriptionExpanded = expanded;
        if (expanded) {
            tagsText.setMinLines(0);
            tagsText.setMaxLines(Integer.MAX_VALUE);
        } else {
            tagsText.setMinLines(0);
            tagsText.setMaxLines(collapsedMaxLines);
        }
    }

    /**
     * Receives every action the header sends out: file clicks, follow and unfollow requests, join
     * results and group clicks. It also takes the callbacks of the extended listener types, among
     * them the onUserClicked used by the thumbnail.
     */
    public interface HeaderListener extends ContentHolder.ContentHolderListener, UserHolder.UserHolderListener, BaseListener {
        void onCaseFileClicked(CaseFile caseFile);

        void onFollowRequested(boolean follow);

        void onUnfollowRequested();

        void onConnectionStatusChanged(ConnectionStatus status);

        void onJoinFailed();

        void onGroupClicked(Group group);
    }
}
