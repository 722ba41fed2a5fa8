/*
 * Binds one feed card row to an entry whose target is a case or poll, a learning module or a
 * learning series; bindEntry picks the bind path from the target's runtime type. The constructor
 * looks up the row's views once and builds a strip of colleague thumbnails; several views are
 * null-checked because a layout may lack them. Bind methods then fill title, photo, statistics,
 * reason text, follow state, new-comment badge and avatars. Clicks go out through the CaseCallback
 * set by bindEntryWithListener, through repository calls for poll votes, and through a
 * FeedCardPresenter that calls back into openProfile. The last photo URL is remembered so
 * rebinding the same case skips reloading unless forceReload is set.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.analytics.Provider2;
import app.casedetails.UrlRouterWebViewClient;
import app.feed.promo.FeedCardView;
import app.feed.promo.VerifyDialogDelegate;

import casecard.CaseHeaderHelper;

import io.reactivex.disposables.Disposable;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import imageloader.ImageCacheManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.fenratix.android.R;
import net.fenratix.android.UserCache;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.FollowReply;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.cases.CaseCallback;
import net.fenratix.android.cases.CaseRepository;
import net.fenratix.android.cases.models.Answer;
import net.fenratix.android.cases.models.FeedCase;
import net.fenratix.android.cases.models.FeedCaseEntry;
import net.fenratix.android.cases.models.Poll;
import net.fenratix.android.cases.models.PollVote;
import net.fenratix.android.createcase.model.Accreditation;
import net.fenratix.android.feed.models.FeedEntry;
import net.fenratix.android.feed.models.FeedTarget;
import net.fenratix.android.feed.models.GenericEntry;
import net.fenratix.android.feed.models.GenericFeedEntry;
import net.fenratix.android.learning.LearningModule;
import net.fenratix.android.learning.LearningModuleLibrary;
import net.fenratix.android.learning.LearningModuleSeries;
import net.fenratix.android.learning.LearningSeries;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.profile.ProfileFrag;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DisplayUtils;
import net.fenratix.android.utils.ImageUtils;
import net.fenratix.android.utils.ImageUtilsKt;
import net.fenratix.android.utils.Logger;
import net.fenratix.android.utils.PollDurationHelper;
import net.fenratix.android.views.PollCardView;
import com.makeramen.roundedimageview.RoundedImageView;
import net.fenratix.android.views.UserThumbnailView;

import app.rx.ReplyObserver;

import io.reactivex.Observer;

import holders.BaseViewHolder;

/**
 * Implements FeedCardView so the presenter can ask this holder to open a profile; getPresenter
 * returns the verify dialog delegate built from the activity.
 */
public class FeedCaseViewHolder extends BaseViewHolder implements FeedCardView {
    /**
     * Activity that openProfile starts the profile screen from.
     */
    private final FragmentActivity activity;

    private TextView titleView;
    private ImageView photoView;
    public Button ctaButton;
    public TextView editButton;
    public TextView addCommentButton;
    private TextView recommendedForView;
    private WebView recommendedForWebView;
    private TextView ownCaseReasonView;
    private WebView ownCaseReasonWebView;
    public Button shareButton;
    public Button followButton;
    private TextView otherFollowersView;
    public UserThumbnailView userThumbnail;
    /**
     * colleagueImages and colleagueImageUrls are parallel arrays of the same length; each URL slot
     * remembers what was last loaded into that thumbnail, so a rebind with the same avatar skips
     * the load.
     */
    private ImageView[] colleagueImages;
    private String[] colleagueImageUrls;
    private TextView smallAccessoryView;
    private TextView newCommentsView;
    /**
     * URL last passed to loadPhoto; loadImage compares against it to skip a redundant load.
     */
    private String lastImageUrl;
    private TextView visibilityView;
    private TextView noImageLabel;
    private TextView statisticsView;
    /**
     * Set in bindTarget: true only when the case was created as a poll and also carries a Poll
     * object.
     */
    private boolean isPoll;
    /**
     * Id of the bound target, sent with every analytics event from trackAction.
     */
    private String targetId;
    private TextView createdView;
    private TextView learningSeriesTitleView;
    private TextView learningSeriesLabelView;
    private TextView learningLibraryTitleView;
    private TextView learningLibraryLabelView;
    private LinearLayout learningSeriesLayout;
    private LinearLayout learningLibraryLayout;
    private int adapterPosition = 0;
    public boolean selected = false;
    private VerifyDialogDelegate helper;
    /**
     * Last FeedCaseEntry bound; the follow click listener reads this field when tapped, so it
     * refers to the most recent bind.
     */
    FeedCaseEntry feedCaseEntry;
    /**
     * Static, so all holders share it, and updateAvatarCount overwrites it in every constructor;
     * 20 is only the starting value.
     */
    private static int maxColleagueImages = 20;
    /**
     * Set by bindEntryWithListener; the share, follow and case-changed paths read it at tap or
     * reply time, so bindEntry alone keeps whatever listener was set before.
     */
    CaseCallback listener;
    /**
     * Handles profile taps from the creator thumbnail and the colleague avatars; it holds this
     * holder as its view only between attach and detach.
     */
    private FeedCardPresenter commentsPresenter = new FeedCardPresenter();

    public FeedCaseViewHolder(View itemView, FragmentActivity activity) {
        super(itemView);
        // The presenter gets this holder as its view when the row is attached and detachView when
        // it leaves the window; onProfileClicked calls openProfile only while getView is non-null.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                commentsPresenter.attachView(FeedCaseViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                commentsPresenter.detachView();
            }
        });
        this.activity = activity;
        // Created once per holder from the activity and handed out by getPresenter.
        helper = new VerifyDialogDelegate(activity);
        this.titleView = itemView.findViewById(R.id.tv_case_title);
        noImageLabel = itemView.findViewById(R.id.lblCaseCardNoImage);
        photoView = itemView.findViewById(R.id.case_descriptive_photo);
        learningSeriesTitleView = itemView.findViewById(R.id.tv_case_learning_series_title);
        learningSeriesLabelView = itemView.findViewById(R.id.tv_case_learning_series_label);
        learningLibraryTitleView = itemView.findViewById(R.id.tv_case_learning_lib_title);
        learningLibraryLabelView = itemView.findViewById(R.id.tv_case_learning_library_label);
        learningSeriesLayout = itemView.findViewById(R.id.case_learning_series);
        learningLibraryLayout = itemView.findViewById(R.id.case_learning_library);
        ctaButton = itemView.findViewById(R.id.case_main_cta_button);
        editButton = itemView.findViewById(R.id.case_edit_case_button);
        addCommentButton = itemView.findViewById(R.id.case_add_comment_button);
        visibilityView = itemView.findViewById(R.id.cpn_case_visibility);
        ownCaseReasonView = itemView.findViewById(R.id.lblOwnCaseReason);
        ownCaseReasonWebView = itemView.findViewById(R.id.lblOwnCaseReasonWebView);
        otherFollowersView = itemView.findViewById(R.id.tv_number_of_other_followers);
        userThumbnail = itemView.findViewById(R.id.feed_user_thumbnail);
        newCommentsView = itemView.findViewById(R.id.row_feed_list_entry_new_comments);
        recommendedForView = itemView.findViewById(R.id.case_recommended_for);
        recommendedForWebView = itemView.findViewById(R.id.case_recommended_for_webview);
        followButton = itemView.findViewById(R.id.btn_follow);
        shareButton = itemView.findViewById(R.id.btn_share);
        statisticsView = itemView.findViewById(R.id.lblOtherLargeCaseVhStatistics);
        createdView = itemView.findViewById(R.id.case_created);
        // Must run before the thumbnail loop below, because that loop sizes the colleague array
        // from the count this computes.
        updateAvatarCount(App.getInstance().getScreenSize().x, App.getAppContext().getResources());

        LinearLayout images = itemView.findViewById(R.id.colleagues_profile_pic_layout);
        if (images != null) {
            // One thumbnail per possible avatar; bindFeedEntry hides the slots beyond the entry's
            // user list.
            colleagueImages = new ImageView[maxColleagueImages];
            for (int i = 0; i < maxColleagueImages; i++) {
                RoundedImageView colleagueImage = new RoundedImageView(itemView.getContext());
                // Each thumbnail is 30dp square with a 5dp right margin.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F, itemView.getResources().getDisplayMetrics());
                int marginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, itemView.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.setMargins(0, 0, marginRight, 0);
                colleagueImage.setLayoutParams(params);
                colleagueImage.setAdjustViewBounds(true);
                colleagueImages[i] = colleagueImage;
                images.addView(colleagueImage);
                colleagueImage.setCornerRadius(width);
            }
        } else {
            // Layouts without the avatar strip get an empty array, so the avatar loop in
            // bindFeedEntry runs zero times.
            colleagueImages = new ImageView[0];
        }

        View smallAccessory = itemView.findViewById(R.id.case_small_accessory_view);
        // Kept only when the view is a TextView; any other view type leaves smallAccessoryView
        // null.
        if (smallAccessory != null && smallAccessory instanceof TextView) {
            smallAccessoryView = (TextView) smallAccessory;
        }

        // Sized from colleagueImages so both arrays stay index-aligned; every slot starts null,
        // which forces the first load of each thumbnail.
        colleagueImageUrls = new String[colleagueImages.length];
    }

    /**
     * Fills the case reason and the statistics line. Items are gathered in display order: poll
     * status and votes first, then comments, then views and followers, the last two only for
     * non-polls. Example: a non-poll case with 3 comments, 0 views and 10 followers gives two
     * items, comments then followers, which setStatisticsText joins.
     */
    private void bindCaseDetails(FeedCase feedCase) {
        // Either view may be missing from this row layout, so the reason is bound only if both of
        // them exist.
        if (recommendedForView != null && recommendedForWebView != null) {
            String html = feedCase.getReasonHtml();
            String text = feedCase.getReason();
            bindHtmlOrText(html, text, recommendedForView, recommendedForWebView);
        }
        ArrayList<String> statistics = new ArrayList<>();
        // The comment count shown on the card is read from getRank.
        int comments = feedCase.getRank();
        int followers = feedCase.getFollowerCount();
        int views = feedCase.getViewCount();
        addPollStatistics(feedCase, statistics);

        // Zero counts add no item, so the card never shows a count of 0.
        if (comments > 0) {
            statistics.add(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_case_comments,
                    comments, comments));
        }
        addViewsAndFollowers(feedCase, statistics, followers, views);
        setStatisticsText(statistics);
    }

    /**
     * Views and followers are skipped for polls, where createdAs equals "poll"; a null createdAs
     * counts as not a poll.
     */
    private void addViewsAndFollowers(FeedCase feedCase, ArrayList<String> statistics, int followers, int views) {
        if (feedCase.getCreatedAs() == null || !feedCase.getCreatedAs().equals("poll")) {
            if (views > 0) {
                statistics.add(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_case_views,
                        views, views));
            }

            if (followers > 0) {
                statistics.add(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_case_followers,
                        followers, followers));
            }
        }
    }

    /**
     * Polls only: adds "voting closed" when expired is TRUE (null counts as not expired),
     * otherwise the time left until expiresAt, then the vote count when it is above zero. A
     * missing expiry date adds an empty string, which still takes one of the slots counted by
     * setStatisticsText.
     */
    private void addPollStatistics(FeedCase feedCase, ArrayList<String> statistics) {
        if (feedCase.getCreatedAs() != null && feedCase.getCreatedAs().equals("poll")) {
            if (feedCase.getPoll().getExpired() != null && feedCase.getPoll().getExpired())
                statistics.add(itemView.getContext().getString(R.string.case_card_statistics_voting_closed));
            else {
                Date pollExpirationDate = feedCase.getPoll().getExpiresAt();
                // The time left is measured from the current time; the error callback logs the
                // exception and returns null.
                statistics.add((pollExpirationDate != null) ? new PollDurationHelper().describeTimeLeft(pollExpirationDate, new Date(), (e) -> {
                    Logger.error("Error parsing poll expiration date: " + e.getMessage(), e);
                    return null;
                }) : "");
            }
            int votes = 0;
            // A null total counts as zero votes, so no vote item is added.
            if (feedCase.getPoll().getTotalVotes() != null)
                votes = feedCase.getPoll().getTotalVotes();
            if (votes > 0) {
                statistics.add(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_poll_votes,
                        votes, votes));
            }
        }
    }

    /**
     * For a FeedCaseEntry on a layout that has the own-case reason view, the reason goes there,
     * but only when the case has at least one accreditation and the first one's status is not
     * NONE; otherwise that view pair is hidden. Any other entry, or a layout without that view,
     * shows the reason in the recommended-for pair when both of those views exist.
     */
    private void bindRecommendedFor(GenericEntry genericEntry) {
        String text = genericEntry.getReason();
        String html = genericEntry.getReasonHtml();
        if (ownCaseReasonView != null && genericEntry instanceof FeedCaseEntry) {
            ArrayList<Accreditation> accreditations =
                    ((FeedCaseEntry) genericEntry).getTarget().getAccreditations();
            if (accreditations.size() > 0) {
                Accreditation accreditation = accreditations.get(0);
                if (accreditation.getStatus() == Accreditation.AccreditationStatus.NONE) {
                    hideRecommended(ownCaseReasonView, ownCaseReasonWebView);
                    return;
                }
            } else {
                hideRecommended(ownCaseReasonView, ownCaseReasonWebView);
                return;
            }
            // Returns so the recommended-for views below are left untouched for this entry.
            bindHtmlOrText(html, text, ownCaseReasonView, ownCaseReasonWebView);
            return;
        }
        if (recommendedForView != null && recommendedForWebView != null) {
            bindHtmlOrText(html, text, recommendedForView, recommendedForWebView);
        }
    }

    /**
     * HTML wins over plain text: non-empty html shows the WebView and hides the TextView, else
     * non-empty text does the reverse, else both are hidden. Afterwards at most one view of the
     * pair is visible.
     */
    private void bindHtmlOrText(String html, String text, TextView textView, WebView webView) {
        if (!TextUtils.isEmpty(html)) {
            textView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Links tapped inside the HTML are handled by UrlRouterWebViewClient with the row's
            // context.
            webView.setWebViewClient(new UrlRouterWebViewClient(itemView.getContext()));
            // With a null base URL the WebView uses about:blank as the base, so relative links in
            // the HTML have nothing to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(text)) {
            webView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            hideRecommended(textView, webView);
        }
    }

    /**
     * Used for any text and web view pair, not only the recommended-for one.
     */
    private void hideRecommended(TextView textView, WebView webView) {
        textView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Verified users get the image loaded as is. For everyone else the photo is cleared, loaded
     * through ImageCacheManager and passed to FastBlurTask, whose onPostExecute sets the blurred
     * bitmap.
     */
    private void loadPhoto(Context context, String imageUrl) {
        if (UserRepository.getCachedUser2(context).isVerified()) {
            ImageUtilsKt.loadImage(photoView, imageUrl, null);
            return;
        }
        // Cleared first so the image from a previous bind does not stay visible while this one
        // loads and blurs.
        photoView.setImageBitmap(null);
        ImageCacheManager.getInstance().loadImage(imageUrl, DisplayUtils.getImageOptions(photoView.getContext()), new ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failure) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Only this path sets a bitmap; a failed or cancelled load leaves the cleared view
                // empty.
                new ImageUtils.FastBlurTask(0, 12, 8.0F) {
                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        photoView.setImageBitmap(bitmap);
                    }
                }.execute(bitmap);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

        });
    }

    /**
     * Sends one vote carrying the chosen answer's text. Success only logs the new total; an error
     * shows its localized message in a long toast.
     */
    private void submitVote(String pollId, String answerText) {
        CaseRepository.votePoll(pollId, new PollVote(answerText)).subscribe(new Observer<ResponseReply<Poll>>() {
            @Override
            public void onNext(ResponseReply<Poll> t) {
                Log.d("logcatText", "onNext: " + t.getResponse().getTotalVotes());
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                // The toast uses the application context rather than this row's context.
                Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                Log.d("logcatText", "onError: " + e.getLocalizedMessage() + e.toString());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Every event goes under the "Case" category with the bound targetId and is sent to all
     * providers.
     */
    private void trackAction(String action) {
        AnalyticsTracker.trackEventWithTargets("Case", action, targetId, Provider2.ALL);
    }

    /**
     * Hides the view when the list is empty. One item is shown as it is; two or three are passed
     * as arguments to the matching format string, e.g. items A and B fill
     * case_card_statistics_2_items in that order.
     */
    private void setStatisticsText(ArrayList<String> textArray) {
        if (textArray.size() == 0)
            statisticsView.setVisibility(View.GONE);
        else
            statisticsView.setVisibility(View.VISIBLE);
        if (textArray.size() == 1)
            statisticsView.setText(textArray.get(0));
        else if (textArray.size() == 2) {
            String statistics2Items = itemView.getContext().getString(R.string.case_card_statistics_2_items);
            String statisticsText = String.format(statistics2Items, textArray.get(0), textArray.get(1));
            statisticsView.setText(statisticsText);
        } else if (textArray.size() == 3) {
            String statistics2Items = itemView.getContext().getString(R.string.case_card_statistics_3_items);
            String statisticsText = String.format(statistics2Items, textArray.get(0), textArray.get(1), textArray.get(2));
            statisticsView.setText(statisticsText);
        }
    }

    /**
     * Empty URL: shows a placeholder, light grey plus the no-image label when that label exists,
     * else a gradient drawable; lastImageUrl is left as it is. Non-empty URL: loads only when it
     * differs from lastImageUrl or forceReload is true, so rebinding the same case with
     * forceReload false keeps the current bitmap.
     */
    private void loadImage(String imageUrl, Boolean forceReload, Boolean show) {
        if (photoView != null) {
            if (TextUtils.isEmpty(imageUrl)) {
                if (noImageLabel != null) {
                    noImageLabel.setVisibility(View.VISIBLE);
                    photoView.setImageDrawable(App.getAppContext().getResources().getDrawable(R.color.fenratix_color_light_grey_3));
                } else {
                    photoView.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.shape_gradient_case_background));
                }
            } else if (lastImageUrl == null || !lastImageUrl.equals(imageUrl) || forceReload) {
                if (noImageLabel != null) noImageLabel.setVisibility(View.GONE);
                // Recorded before the load starts, so a second bind with the same URL during
                // loading is skipped.
                lastImageUrl = imageUrl;
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loadPhoto(itemView.getContext(), imageUrl);
            }
        }
        show.getClass();
    }

    // How many colleague thumbnails fit across the screen, less two.
    private void updateAvatarCount(int screenWidth, Resources res) {
        int margin = (int) res.getDimension(R.dimen.view_margin_normal);
        int smallMargin = (int) res.getDimension(R.dimen.view_margin_small);
        // Example: a 1080 px wide screen, 16 px margin, 60 px thumbnail and 8 px small margin give
        // (1080 - 32) / 68 = 15 by integer division, minus 2 = 13.
        maxColleagueImages = ((screenWidth - margin * 2) / ((int) res.getDimension(R.dimen.thumbnail_size) + smallMargin)) - 2;
    }

    /**
     * Binds a case-style entry: hides the learning rows, binds title, photo and poll through
     * bindTarget, then wires share and follow, the reason, statistics, the new-comment badge,
     * colleague avatars and the extra-followers count.
     */
    private void bindFeedEntry(GenericEntry entry, FeedTarget feedTarget, boolean forceReload) {
        if (learningLibraryLayout != null && learningSeriesLayout != null) {
            learningLibraryLayout.setVisibility(View.GONE);
            learningSeriesLayout.setVisibility(View.GONE);
        }
        FeedCase feedCase = null;
        if (entry instanceof FeedEntry) {
            // Only a FeedEntry supplies its own FeedCase; for other entries bindTarget builds one
            // from feedTarget.
            feedCase = (FeedCase) ((FeedEntry) entry).toFeedCase();
        }

        bindTarget(itemView.getContext(), feedTarget, forceReload, feedCase);

        if (shareButton != null) {
            // Tapping share calls listener.muteTarget with this target, reading listener at tap
            // time.
            shareButton.setOnClickListener((v) -> listener.muteTarget(feedTarget));
            if (isPoll) shareButton.setText(R.string.case_card_share_poll);
        }
        // Layouts without a statistics view stop here and skip the follow, reason, statistics,
        // badge and avatar binding.
        if (statisticsView == null) return;

        if (entry.isFollowed())
            followButton.setText(R.string.case_card_unfollow);
        else
            followButton.setText(R.string.case_card_follow);
        if (entry instanceof FeedCaseEntry) {
            feedCaseEntry = (FeedCaseEntry) entry;
            // The follow state is read again when tapped, not at bind time, so it reflects the
            // toggle made by FollowCallback.
            followButton.setOnClickListener(v -> {
                int followType;
                String trackingAction;
                if (entry.isFollowed()) {
                    // 7 goes with the Unfollow action and 6 with Follow; the value is passed
                    // unchanged to followCase.
                    followType = 7;
                    trackingAction = "Unfollow";
                } else {
                    followType = 6;
                    trackingAction = "Follow";
                }
                trackAction(trackingAction);
                // The button text and the entry's follow flag change only after the reply arrives,
                // in FollowCallback.
                listener.followCase(feedCaseEntry.toFeedCase(), followType).subscribe(new FollowCallback(FeedCaseViewHolder.this, entry));

            });
        }

        bindRecommendedFor(entry);
        // A FeedCaseEntry gives its own target as the case; a FeedEntry is converted again here.
        if (entry instanceof FeedCaseEntry) {
            FeedCaseEntry feedCaseEntry = (FeedCaseEntry) entry;
            bindCaseDetails(feedCaseEntry.getTarget());
        } else if (entry instanceof FeedEntry) {
            FeedCase entity = (FeedCase) ((FeedEntry) entry).toFeedCase();
            bindCaseDetails(entity);
        }

        // The badge is red for followed entries and dark blue otherwise; zero new comments hides
        // it.
        if (entry instanceof GenericFeedEntry) {
            int newComments = ((GenericFeedEntry<FeedTarget>) entry).getNewCommentCount();

            if (newComments > 0) {
                newCommentsView.setVisibility(TextView.VISIBLE);
                newCommentsView.setText(itemView.getContext().getResources().getQuantityString(R.plurals.plurals_case_new_comments,
                        newComments, newComments));
                if (entry.isFollowed())
                    newCommentsView.setBackgroundResource(R.drawable.shape_rounded_edges_red_background);
                else
                    newCommentsView.setBackgroundResource(R.drawable.shape_rounded_edges_dark_blue_background_card_comments);
            } else {
                newCommentsView.setVisibility(TextView.GONE);
            }
        }

        List<String> userIds = entry.getUserIds();
        // Slot i shows the avatar of userIds[i] when that user is in UserCache; slots past the
        // list or for uncached users are hidden. The click handler is cleared first so a reused
        // slot never opens a previous user's profile.
        for (int i = 0; i < colleagueImages.length; i++) {
            ImageView colleagueImage = colleagueImages[i];
            colleagueImage.setOnClickListener(null);
            int visibility;
            if (userIds != null && i < userIds.size()) {
                BasicUser user = UserCache.getUser(userIds.get(i));
                if (user != null) {
                    String url = user.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB);
                    // Reloads only when the URL changed, so rebinding the same entry does not
                    // restart the avatar load.
                    if (colleagueImageUrls[i] == null || !colleagueImageUrls[i].equals(url)) {
                        colleagueImageUrls[i] = url;
                        ImageUtilsKt.loadImage(colleagueImage, url, null);
                    }

                    colleagueImage.setOnClickListener(v -> commentsPresenter.onProfileClicked(user.getId()));

                    visibility = View.VISIBLE;
                } else visibility = View.GONE;
            } else visibility = View.GONE;
            colleagueImage.setVisibility(visibility);
        }

        // Example: 30 followers, 5 user ids and 13 avatar slots give min(5, 13) = 5 shown avatars
        // and the text for 25 more; with 5 or fewer followers the text is empty but the view stays
        // visible.
        if (otherFollowersView != null) {
            int userIdsSize = entry.getUserIds() != null ? entry.getUserIds().size() : 0;
            int actuallyShownAvatarCount = Math.min(userIdsSize, maxColleagueImages);
            if (entry.getFollowerCount() > 0) {
                otherFollowersView.setVisibility(View.VISIBLE);
                String number = entry.getFollowerCount() > actuallyShownAvatarCount
                        ? itemView.getContext().getString(R.string.feed_list_number_extra_followers,
                        Logger.formatCount(entry.getFollowerCount() - actuallyShownAvatarCount)) : "";
                otherFollowersView.setText(number);
            } else {
                otherFollowersView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the parts shared by every case card: isPoll and targetId, the title, the poll header
     * and poll card, the photo and the creator thumbnail. Answer buttons get vote handlers only
     * when the poll allows voting and the cached user is verified; otherwise no handlers are set
     * here.
     */
    private void bindTarget(Context context, FeedTarget feedTarget, boolean forceReload, FeedCase feedCase) {
        if (feedCase == null) {
            feedCase = new FeedCase(feedTarget);
        }
        // A case marked as a poll but with no Poll object is bound as an ordinary case.
        isPoll = feedCase.getCreatedAs() != null && feedCase.getCreatedAs().equals("poll") && feedCase.getPoll() != null;
        targetId = feedTarget.getId();
        titleView.setText(feedTarget.getTitle());
        String imageUrl = feedTarget.getSizedImageUrl(ImageUrlSizer.FEED_IMAGE);
        TextView subtitleView = itemView.findViewById(R.id.cpnFeedListEntryPollHeader);
        if (subtitleView != null) {
            CaseHeaderHelper.bindHeader(feedCase, subtitleView, itemView.getContext());
        }
        // The header view and poll card are looked up on each bind; either may be absent from this
        // layout.
        PollCardView pollCardView = itemView.findViewById(R.id.pcvFeedListEntry);
        if (isPoll && pollCardView != null) {
            pollCardView.setVisibility(View.VISIBLE);
            pollCardView.setQuestion(feedCase.getPoll().getQuestion());
            pollCardView.setAnswers(feedCase.getPoll());
            String pollId = feedCase.getPoll().getId();
            if (feedCase.getPoll().getCanVote() && UserRepository.getCachedUser2(context).isVerified()) {
                // The listeners need an effectively final reference to the case.
                FeedCase pollCase = feedCase;
                // Answers A to D vote with the text of answers 0 to 3 in the poll's answer list,
                // and each vote is tracked with the "Case details" label.
                pollCardView.getAnswerA().setOnClickListener(view -> {
                    submitVote(pollId, pollCase.getPoll().getAnswer().get(0).getText());
                    AnalyticsTracker.trackFeedPollVoted(pollCase, "Case details");
                });
                pollCardView.getAnswerB().setOnClickListener(view -> {
                    submitVote(pollId, pollCase.getPoll().getAnswer().get(1).getText());
                    AnalyticsTracker.trackFeedPollVoted(pollCase, "Case details");
                });
                pollCardView.getAnswerC().setOnClickListener(view -> {
                    submitVote(pollId, pollCase.getPoll().getAnswer().get(2).getText());
                    AnalyticsTracker.trackFeedPollVoted(pollCase, "Case details");
                });
                pollCardView.getAnswerD().setOnClickListener(view -> {
                    submitVote(pollId, pollCase.getPoll().getAnswer().get(3).getText());
                    AnalyticsTracker.trackFeedPollVoted(pollCase, "Case details");
                });
            }
        }
        // forceReload lets a rebind reload the photo even when its URL has not changed.
        loadImage(imageUrl, forceReload, false);

        BasicUser displayableUser = UserCache.getUser(feedTarget.getCreatedBy());
        // With no cached creator, the thumbnail is hidden and its click handler cleared.
        if (displayableUser == null) {
            if (userThumbnail != null) {
                userThumbnail.setOnClickListener(null);
                userThumbnail.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (userThumbnail != null) {
            userThumbnail.setVisibility(View.VISIBLE);
            userThumbnail.setupWithDisplayable(displayableUser);

            if (userThumbnail != null) {
                // Tapping the creator goes through commentsPresenter, the same path as the
                // colleague avatars.
                userThumbnail.setOnClickListener(v -> commentsPresenter.onProfileClicked(displayableUser.getId()));
            }
        }
    }

    /**
     * Shows both learning rows: the series title with its type label and a colon, the library
     * title taken from the module's series, and the publisher title; then loads the square card
     * image. Objects.requireNonNull throws NullPointerException when the module has no series.
     */
    private void bindLearningModule(GenericEntry entry, LearningModule learningModule, boolean forceReload) {
        titleView.setText(learningModule.getTitle());
        learningLibraryLayout.setVisibility(View.VISIBLE);
        learningSeriesLayout.setVisibility(View.VISIBLE);
        if (learningSeriesTitleView != null) {
            learningSeriesTitleView.setText(learningModule.getSeriesTitle());
        }
        if (learningSeriesLabelView != null && learningModule.getSeriesTypeLabel() != null) {
            learningSeriesLabelView.setText(learningModule.getSeriesTypeLabel() + ":");
        }
        if (learningLibraryTitleView != null) {
            LearningModuleSeries lmSeries = learningModule.getSeries();
            Objects.requireNonNull(lmSeries);
            learningLibraryTitleView.setText(lmSeries.getLibrary().getTitle());
        }
        if (learningLibraryLabelView != null && learningModule.getPublisher().getTitle() != null) {
            learningLibraryLabelView.setText(learningModule.getPublisher().getTitle());
        }

        String imageUrl = learningModule.getSizedImageUrl(ImageUrlSizer.FEED_CARD_SQUARE);
        loadImage(imageUrl, forceReload, true);
    }

    /**
     * Shows only the library row and hides the series row, then loads the square card image.
     */
    private void bindLearningSeries(GenericEntry entry, LearningSeries learningSeries, boolean forceReload) {
        titleView.setText(learningSeries.getTitle());
        learningLibraryLayout.setVisibility(View.VISIBLE);
        learningSeriesLayout.setVisibility(View.GONE);
        if (learningLibraryTitleView != null) {
            try {
                LearningModuleLibrary learningModuleLibrary = learningSeries.getLibrary();
                // A missing library throws here; the catch turns that into a warning and leaves
                // the title view's current text in place.
                Objects.requireNonNull(learningModuleLibrary);
                learningLibraryTitleView.setText(learningModuleLibrary.getTitle());
            } catch (Exception ex) {
                Logger.warn("Did not get a Learning title. So not setting the title");
            }
        }
        if (learningLibraryLabelView != null && learningSeries.getTypeLabel() != null) {
            learningLibraryLabelView.setText(learningSeries.getTypeLabel() + ": ");
        }
        String imageUrl = learningSeries.getSizedImageUrl(ImageUrlSizer.FEED_CARD_SQUARE);
        loadImage(imageUrl, forceReload, true);
    }

    /**
     * Dispatches on the target's runtime type; a target that is none of FeedTarget, LearningModule
     * or LearningSeries leaves the row unchanged.
     */
    public void bindEntry(GenericFeedEntry<?> entry, boolean forceReload) {
        if (entry.getTarget() instanceof FeedTarget) {
            bindFeedEntry(entry, (FeedTarget) (((entry)).getTarget()), forceReload);
        } else if (entry.getTarget() instanceof LearningModule) {
            bindLearningModule(entry, (LearningModule) (((entry)).getTarget()), forceReload);
        } else if (entry.getTarget() instanceof LearningSeries) {
            bindLearningSeries(entry, (LearningSeries) (((entry)).getTarget()), forceReload);
        }
    }

    /**
     * The listener is set before binding because the share and follow handlers set during binding
     * read this field.
     */
    public void bindEntryWithListener(GenericFeedEntry<?> entry, boolean forceReload, CaseCallback listener) {
        this.listener = listener;
        bindEntry(entry, forceReload);
    }

    /**
     * Called back by the presenter with the user id as a String; starts the profile screen from
     * the holder's activity.
     */
    @Override
    public void openProfile(Object param) {
        Intent intent = ProfileActivity.createIntent((String) param, (Activity) userThumbnail.getContext());
        activity.startActivity(intent);
    }

    @Override
    public VerifyDialogDelegate getPresenter() {
        return helper;
    }

    /**
     * Handles the follow reply for one entry: on success it updates the button text and the entry
     * and notifies the listener; on failure it shows a toast.
     */
    private static class FollowCallback extends ReplyObserver<FollowReply> {
        final FeedCaseViewHolder holder;
        final GenericEntry entry;

        FollowCallback(FeedCaseViewHolder holder, GenericEntry entry) {
            this.holder = holder;
            this.entry = entry;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onNext(FollowReply followReply) {
            // The text is chosen from isFollowed before the flag is toggled below, e.g. an entry
            // that was followed now shows Follow.
            holder.followButton.setText(entry.isFollowed() ? R.string.case_card_follow : R.string.case_card_unfollow);
            FeedCaseEntry followedEntry = (FeedCaseEntry) entry;
            // Toggles followsTarget on the entry object itself, then passes the updated case to
            // listener.onCaseChanged.
            followedEntry.setFollowsTarget(!followedEntry.isFollowsTarget());
            holder.listener.onCaseChanged(followedEntry.toFeedCase());
        }

        @Override
        public void onError(Throwable t) {
            // Shows the message with the application context, whatever the listener is.
            Toast.makeText(App.getAppContext(), "Request was unsuccessful. Try again later.", Toast.LENGTH_LONG).show();
        }
    }
}
