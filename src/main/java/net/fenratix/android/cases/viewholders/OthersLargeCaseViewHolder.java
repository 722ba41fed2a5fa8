/*
 * Binds one feed case or poll to a large card and routes taps to the presenter. bind() drives most
 * of the work: the author header with the follow and share labels, the new-comments badge, a
 * statistics line built by bindStatistics, the extra-followers count, and the choice between the
 * poll card and the image area. Follower avatars go into ImageViews built once in the constructor,
 * with their count taken from the static maxThumbnails computed from screen width.
 * bindInterestedUsers fills those views from UserCache. bind() sets isPoll, which
 * onFollowStateChanged reads afterwards.
 */
package net.fenratix.android.cases.viewholders;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.casedetails.UrlRouterWebViewClient;

import butterknife.BindView;

import presenter.CaseCardActions;
import feedviews.PrinoNoView;

import listeners.CaseBinder;
import listeners.CaseInteractionListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import casecard.CaseHeaderHelper;

import net.fenratix.android.R;
import net.fenratix.android.UserCache;
import net.fenratix.android.api.BaseIdentifiable;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.CaseVisibility;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.ImageUtilsKt;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.PollDurationHelper;
import net.fenratix.android.views.PollCardView;
import com.makeramen.roundedimageview.RoundedImageView;
import net.fenratix.android.views.UserThumbnailView;

import kotlin.Unit;

public abstract class OthersLargeCaseViewHolder<P extends CaseCardActions> extends BaseCaseViewHolder<P>
        implements CaseBinder, CaseInteractionListener, PrinoNoView {
    @BindView(R.id.row_feed_list_entry_new_comments)
    TextView newComments;
    @BindView(R.id.case_recommended_for)
    TextView recommendedFor;
    WebView recommendedForWebView;
    @BindView(R.id.btn_follow)
    Button btnFollow;

    @BindView(R.id.lblOtherLargeCaseVhStatistics)
    TextView lblOtherLargeCaseVhStatistics;

    @BindView(R.id.colleagues_profile_pic_layout)
    LinearLayout thumbnailHolder;

    @BindView(R.id.btn_share)
    Button btnShare;
    /**
     * Set on each bind(); onFollowStateChanged relies on it to pick the poll or case wording for
     * the follow label.
     */
    private boolean isPoll;

    public OthersLargeCaseViewHolder(View itemView, FragmentActivity activity) {
        super(itemView, activity);
        // Thumbnail views are created here, once per holder, not on each bind, so a recycled
        // holder reuses them.
        initThumbnails(itemView);
        recommendedForWebView = itemView.findViewById(R.id.case_recommended_for_webview);

    }

    private void showRecommendedFor(String html, String text) {
        // HTML takes precedence over plain text, but only when the WebView exists; otherwise plain
        // text is used, and with neither both views are hidden.
        if (!TextUtils.isEmpty(html) && recommendedForWebView != null) {
            recommendedFor.setVisibility(View.GONE);
            recommendedForWebView.setVisibility(View.VISIBLE);
            // A null base URL and the router client mean link taps inside the HTML are handled by
            // UrlRouterWebViewClient.
            recommendedForWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            recommendedForWebView.setWebViewClient(new UrlRouterWebViewClient(itemView.getContext()));
            recommendedForWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(text)) {
            if (recommendedForWebView != null)
                recommendedForWebView.setVisibility(View.GONE);
            recommendedFor.setVisibility(View.VISIBLE);
            recommendedFor.setText(text);
        } else {
            recommendedFor.setVisibility(View.GONE);
            if (recommendedForWebView != null)
                recommendedForWebView.setVisibility(View.GONE);

        }
    }

    // Parse errors of the poll end date are ignored
    private Unit onDateParseError(ParseException e) {
        // Returns null as the Kotlin Unit value, so a parse failure just leaves describeTimeLeft
        // to produce its own result.
        return null;
    }

    private void bindShareButton(FeedCase fc) {
        // A null canShare counts as not shareable.
        btnShare.setVisibility((fc.getCanShare() != null) && fc.getCanShare() ? View.VISIBLE : View.GONE);
    }

    private void bindStatistics(FeedCase fc) {
        showRecommendedFor(fc.getRecommendedForHtml(), fc.getRecommendedForText());
        // Holds at most three entries: a poll gets closed-or-remaining-time, votes and comments,
        // and another case gets comments, views and followers, which the size branches below
        // cover.
        List<String> statistics = new ArrayList<String>();

        int nComments = fc.getCommentCount();
        // Null follower and view counts are treated as zero, so those entries are skipped.
        int nInterestedUsers = fc.getFollowerCount() == null ? 0 : fc.getFollowerCount();
        int nViews = fc.getViewCount() == null ? 0 : fc.getViewCount();

        if (fc.getCreatedAs() != null && fc.getCreatedAs().equals("poll") && fc.getPoll() != null) {
            // We don't want to show duration for polls that are already done
            boolean isPollOver = (fc.getPoll().getExpired() != null && fc.getPoll().getExpired());
            if (isPollOver) {
                statistics.add(itemView.getContext().getString(R.string.case_card_statistics_voting_closed));
            }
            else {
                Date pollDate = fc.getPoll().getExpiresAt();
                // describeTimeLeft is called even when expiresAt is null, but its result is added
                // only when the date is present.
                String displayableDate = new PollDurationHelper().describeTimeLeft(fc.getPoll().getExpiresAt(),
                        new Date(),
                        OthersLargeCaseViewHolder.this::onDateParseError);
                if (pollDate != null) {
                    statistics.add(displayableDate);
                }
            }

            int votes = (fc.getPoll().getTotalVotes() != null) ? fc.getPoll().getTotalVotes() : 0;
            if (votes > 0) {
                statistics.add(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_poll_votes, votes,
                        votes));
            }
        }

        if (nComments > 0) {
            statistics.add(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_case_comments,
                    nComments, nComments));
        }

        // Views and followers are shown only for non-poll cases; polls show votes instead.
        if (fc.getCreatedAs() == null || !fc.getCreatedAs().equals("poll")) {
            if (nViews > 0) {
                statistics.add(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_case_views, nViews,
                        nViews));
            }

            if (nInterestedUsers > 0) {
                statistics.add(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_case_followers,
                        nInterestedUsers, nInterestedUsers));
            }
        }

        lblOtherLargeCaseVhStatistics.setVisibility(View.VISIBLE);
        if (statistics.size() == 0) {
            lblOtherLargeCaseVhStatistics.setVisibility(View.GONE);
        } else if (statistics.size() == 1) {
            // The label is set VISIBLE above, so a label hidden on an earlier bind of this
            // recycled holder shows again.
            lblOtherLargeCaseVhStatistics.setText(statistics.get(0));
        } else if (statistics.size() == 2) {
            // The format resource joins the items, e.g. comments and views become one string with
            // two placeholders filled in order.
            String s = String.format(itemView.getContext().getString(R.string.case_card_statistics_2_items),
                    statistics.get(0), statistics.get(1));

            lblOtherLargeCaseVhStatistics.setText(s);
        } else if (statistics.size() == 3) {
            String s = String.format(itemView.getContext().getString(R.string.case_card_statistics_3_items),
                    statistics.get(0), statistics.get(1), statistics.get(2));

            lblOtherLargeCaseVhStatistics.setText(s);
        }
    }

    @Override
    public void bind(final BaseTarget target, boolean showImage) {
        super.bind(target, showImage);
        final FeedCase fc = (FeedCase) target;

        isPoll = fc.getCreatedAs() != null && fc.getCreatedAs().equals("poll");

        showRecommendedFor(fc.getRecommendedForHtml(), fc.getRecommendedForText());

        // Replaces any listener from an earlier bind, so the tap opens the case now bound.
        itemView.setOnClickListener(v -> {
            presenter.openCase(fc);
        });

        final BasicUser user = UserCache.getUser(fc.getCreatedBy());
        // Without a cached author or a userView, the outer else sets the follow and share buttons
        // as for someone else's case.
        if (user != null && userView != null) {
            userView.setupWithDisplayable(user);
            if (userView != null) {
                userView.setOnClickListener(v -> {
                    presenter.openUserProfile(user.getId());
                });
            }

            BaseIdentifiable owner = UserRepository.getCachedUser2(itemView.getContext());
            // When the signed-in user wrote the case, follow is hidden and the share button offers
            // a visibility change for private cases instead of sharing.
            if (owner.getId() != null && user.getId().equals(owner.getId())) {
                btnFollow.setVisibility(View.GONE);
                String visibility = fc.getVisibility();
                if(CaseVisibility.PRIVATE.getShortName().equals(visibility)){
                    btnShare.setText(R.string.case_card_change_case_visibility);
                    btnShare.setText(isPoll ? R.string.case_card_change_poll_visibility : R.string.case_card_change_case_visibility);
                }else {
                    btnShare.setText(isPoll ? R.string.case_card_share_poll : R.string.case_card_share_case);
                }
                btnFollow.setText(R.string.case_card_unfollow);
            } else {
                // When the author is not cached or userView is missing, the outer else below sets
                // the same button state.
                btnShare.setText(isPoll ? R.string.case_card_share_poll : R.string.case_card_share_case);
                btnFollow.setVisibility(View.VISIBLE);
                // Only an explicit TRUE counts as following; null falls to the follow wording.
                if (Boolean.TRUE.equals(fc.getFollowsTarget())) {
                    btnFollow.setText(R.string.case_card_unfollow);
                } else {
                    btnFollow.setText(isPoll ? R.string.case_card_follow_poll : R.string.case_card_follow);
                }
            }
        } else {
            btnShare.setText(isPoll ? R.string.case_card_share_poll : R.string.case_card_share_case);
            btnFollow.setVisibility(View.VISIBLE);
            btnFollow.setText(Boolean.TRUE.equals(fc.getFollowsTarget()) ? R.string.case_card_unfollow
                    : (isPoll ? R.string.case_card_follow_poll : R.string.case_card_follow));
        }

        // Listeners call the presenter without the case, so the presenter must already know which
        // case this holder shows.
        btnShare.setOnClickListener(v -> presenter.shareCase());
        btnFollow.setOnClickListener(v -> presenter.toggleFollow());

        int numComments = fc.getNewCommentCount();
        if (numComments > 0) {
            newComments.setVisibility(View.VISIBLE);
            newComments.setText(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_case_new_comments,
                    numComments, numComments));

            // The badge background marks whether the user follows the case: red when following,
            // dark blue otherwise.
            newComments.setBackgroundResource(Boolean.TRUE.equals(fc.getFollowsTarget()) ? R.drawable.shape_rounded_edges_red_background :
                    R.drawable.shape_rounded_edges_dark_blue_background_card_comments);
        } else {
            newComments.setVisibility(View.GONE);
        }

        bindStatistics(fc);

        if (numberOfOtherFollowers != null) {
            int followersThumbnailCount = fc.getUserIds() != null ? fc.getUserIds().size() : 0;
            // Caps the avatar count at the number of thumbnail slots, so the extra count matches
            // what is actually shown.
            followersThumbnailCount = Math.min(followersThumbnailCount, maxThumbnails);
            int nInterestedUsers = fc.getFollowerCount() == null ? 0 : fc.getFollowerCount();
            if (nInterestedUsers > 0) {
                String numberOfOtherInterestedUsersString = "";
                numberOfOtherFollowers.setVisibility(View.VISIBLE);

                // Only the followers without a thumbnail are counted
                if (nInterestedUsers > followersThumbnailCount) {
                    numberOfOtherInterestedUsersString = itemView.getContext().getString(R.string
                            .feed_list_number_extra_followers, Logger.formatCount(nInterestedUsers - followersThumbnailCount));
                }

                numberOfOtherFollowers.setText(numberOfOtherInterestedUsersString);
            } else {
                numberOfOtherFollowers.setVisibility(View.GONE);
            }
        }

        RelativeLayout imageRlLayout = itemView.findViewById(R.id.rlFeedListEntryImage);
        PollCardView pollCard = itemView.findViewById(R.id.pcvFeedListEntry);

        TextView tv = itemView.findViewById(R.id.cpnFeedListEntryPollHeader);
        CaseHeaderHelper.bindHeader(fc, tv, itemView.getContext());

        // A poll needs more than one answer to show the poll card; otherwise it is laid out like
        // an ordinary case with its image area.
        if (isPoll && fc.getPoll() != null && fc.getPoll().getAnswer().size() > 1) {
            imageRlLayout.setVisibility(fc.getImageUrl() != null ? View.VISIBLE : View.GONE);
            pollCard.setVisibility(View.VISIBLE);

            pollCard.setQuestion(fc.getPoll().getQuestion());
            pollCard.setAnswers(fc.getPoll());

            // INVISIBLE, not GONE, keeps the title's space in the layout while the poll card is
            // shown.
            imageText.setVisibility(View.INVISIBLE);
        } else {
            imageRlLayout.setVisibility(View.VISIBLE);
            pollCard.setVisibility(View.GONE);
            imageText.setVisibility(View.VISIBLE);
        }

        // Runs last, so canShare decides the share button's visibility whatever label was set
        // above.
        bindShareButton(fc);
    }

    /**
     * Static, so every holder shares it; each constructor recomputes it from screen width before
     * creating its thumbnail views.
     */
    private static int maxThumbnails = 20;
    @BindView(R.id.tv_number_of_other_followers)
    TextView numberOfOtherFollowers;
    @BindView(R.id.feed_user_thumbnail)
    UserThumbnailView userView;
    private ImageView[] thumbnailViews;
    /**
     * One URL per thumbnail slot, remembering what each view last loaded so a rebind with the same
     * avatar skips reloading.
     */
    private String[] thumbnailUrls;

    @BindView(R.id.tv_case_title)
    TextView imageText;

    public void initThumbnails(View v) {
        computeThumbnailCount(App.getInstance().getScreenSize().x, App.getAppContext().getResources());

        if (thumbnailHolder != null) {
            // Slot count is fixed at construction; later changes to maxThumbnails do not resize
            // this holder's array.
            thumbnailViews = new ImageView[maxThumbnails];

            for (int i = 0; i < maxThumbnails; i++) {
                RoundedImageView ri = new RoundedImageView(v.getContext());

                // Each avatar is a 30dp square with a 5dp right margin; a corner radius equal to
                // its size makes it round.
                float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, v.getResources().getDisplayMetrics());
                int sizeInt = (int) size;

                float rightMarginF = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, v.getResources().getDisplayMetrics());
                int rightMargin = (int) rightMarginF;

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(sizeInt, sizeInt);
                llp.setMargins(0, 0, rightMargin, 0);
                ri.setLayoutParams(llp);
                ri.setAdjustViewBounds(true);
                thumbnailViews[i] = ri;

                thumbnailHolder.addView(ri);
                ri.setCornerRadius(sizeInt);
            }
        } else {
            thumbnailViews = new ImageView[0];
        }

        // Starts all null, so the first bindInterestedUsers loads every visible slot.
        thumbnailUrls = new String[thumbnailViews.length];
    }

    // Number of thumbnails that fit across the card, leaving two slots free
    public void computeThumbnailCount(int screenWidth, Resources r) {
        int margin = (int) r.getDimension(R.dimen.view_margin_normal);
        int doubleMargin = margin * 2;
        int marginCard = (int) r.getDimension(R.dimen.view_margin_small);
        int thumbnailSize = (int) r.getDimension(R.dimen.thumbnail_size);

        int cardWidth = screenWidth - doubleMargin;
        int thumbnailSizeWithMargin = thumbnailSize + marginCard;
        // Example with pixel sizes: width 1080 and margin 16 give a 1048 card; thumbnail 90 plus 8
        // gives 98, so 10 fit and 8 slots remain after leaving two free.
        maxThumbnails = (cardWidth / thumbnailSizeWithMargin) - 2;
    }

    @Override
    public void onFollowStateChanged(Boolean isFollowing) {
        // Unboxing a null isFollowing throws here, so callers must pass a non-null value.
        if (isFollowing) {    // User followed this case
            btnFollow.setText(R.string.case_card_unfollow);
        } else {
            btnFollow.setText(isPoll ? R.string.case_card_follow_poll : R.string.case_card_follow);
        }
    }

    @Override
    public void bindInterestedUsers(FeedCase cs) {
        List<String> caseInterestedUsers = cs.getUserIds();

        boolean hide = true;
        // Each slot is reset first: its old click listener is removed, and it is shown only if the
        // matching user id resolves in UserCache.
        for (int i = 0; i < thumbnailViews.length; i++) {
            ImageView iv = thumbnailViews[i];
            iv.setOnClickListener(null);
            if (caseInterestedUsers != null && i < caseInterestedUsers.size()) {
                final BasicUser follower = UserCache.getUser(caseInterestedUsers.get(i));
                if (follower != null) {
                    String avatarUrl = follower.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB);
                    String currentUrl = thumbnailUrls[i];
                    if (currentUrl == null || !currentUrl.equals(avatarUrl)) {
                        thumbnailUrls[i] = avatarUrl;
                        ImageUtilsKt.loadImage(iv, avatarUrl, null);
                    }

                    iv.setOnClickListener(v -> presenter.openUserProfile(follower.getId()));

                    hide = false;
                    iv.setVisibility(View.VISIBLE);
                } else {
                    // Slots whose follower is not cached are hidden, so visible avatars can have
                    // gaps relative to the id list order.
                    iv.setVisibility(View.GONE);
                }
            } else {
                iv.setVisibility(View.GONE);
            }
        }

        View containerView = itemView.findViewById(R.id.case_interested_container);
        if (containerView != null) {
            // The whole row is hidden when no slot showed an avatar.
            containerView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void openProfile(Object user) {
        // The argument must be a String user id; any other type fails the cast.
        Intent intent = ProfileActivity.createIntent((String) user, activity);
        activity.startActivity(intent);
    }

}
