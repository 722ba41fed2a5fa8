/*
 * Shows one group card in the my-groups feed: title, photo, case and member counts, membership
 * action buttons, a row of member thumbnails and a new-activity badge. The constructor sizes and
 * builds the thumbnail row once, from the screen width. bind then fills every view from a
 * GroupEntry, hands each part to a helper, and stores the listener that the button and thumbnail
 * click handlers call later. Holders are reused for other entries, so each helper resets the
 * visibility and click handlers that an earlier bind may have changed.
 */
package net.fenratix.android.orgs.feed.myorgs;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.fenratix.android.R;
import net.fenratix.android.UserLookup;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.ImageUrlSizer;
import net.fenratix.android.recycler.BaseItemViewHolder;
import net.fenratix.android.orgs.models.GroupAccessType;
import net.fenratix.android.orgs.models.GroupEntry;
import net.fenratix.android.profile.ProfileActivity;
import net.fenratix.android.utils.App;
import net.fenratix.android.utils.DebugLog;
import net.fenratix.android.utils.ImageUtils;
import net.fenratix.android.views.RoundedImageView;

class GroupViewHolder extends BaseItemViewHolder<GroupFeedItem> {

    @BindView(R.id.iv_group_descriptive_photo)
    ImageView ivGroupDescriptivePhoto;

    @BindView(R.id.tv_you_have_been_invited)
    TextView tvYouHaveBeenInvitedBy;

    @BindView(R.id.tv_group_new_activity)
    TextView tvGroupNewActivity;

    @BindView(R.id.tv_group_title)
    TextView tvGroupTitle;

    @BindView(R.id.btn_primary)
    Button btnPrimary;

    @BindView(R.id.btn_secondary)
    Button btnSecondary;

    @BindView(R.id.tv_group_list_membership)
    TextView tvGroupListMembership;

    @BindView(R.id.tv_cases_and_members)
    TextView tvCasesAndMembersCount;

    @BindView(R.id.tv_number_of_other_followers)
    TextView tvNumberOfOtherFollowers;

    @BindView(R.id.colleagues_profile_pic_layout)
    LinearLayout thumbnailHolder;

    /**
     * The default of 20 is replaced in the constructor by computeThumbnailCount before the
     * thumbnail array is sized.
     */
    private int maxThumbnails = 20;
    private ImageView[] thumbnails;
    /**
     * Holds the last URL loaded into each thumbnail slot, index for index with thumbnails, so
     * rebinding the same user does not reload the image.
     */
    private String[] thumbnailUrls;
    /**
     * Set by bind. The button click handlers read this field when clicked, and thumbnail clicks
     * cast it to MyGroupsFeedFrag.
     */
    private GroupActions.GroupActionListener listener;

    GroupViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Must run before the loop below, which creates maxThumbnails slots.
        computeThumbnailCount(App.getInstance().getScreenSize().x, App.getContext().getResources());
        if (thumbnailHolder != null) {
            thumbnails = new ImageView[maxThumbnails];
            for (int i=0; i < maxThumbnails; i++) {
                RoundedImageView t = new RoundedImageView(itemView.getContext());
                int size = (int) itemView.getResources().getDimension(R.dimen.thumbnail_size);
                int margin = (int) itemView.getResources().getDimension(R.dimen.view_margin_small);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
                // Only a right margin is set, so the slots sit side by side with a small gap after
                // each one.
                p.setMargins(0, 0, margin, 0);
                t.setLayoutParams(p);
                t.setAdjustViewBounds(true);
                thumbnails[i] = t;
                thumbnailHolder.addView(t);
                t.setCornerRadius(size);
            }
        } else {
            // With no holder there are no slots, so bindThumbnails loops zero times and
            // thumbnailUrls stays empty.
            thumbnails = new ImageView[0];
        }
        thumbnailUrls = new String[thumbnails.length];
    }

    /**
     * Takes the normal margin off both sides of the screen, divides by one slot (thumbnail plus
     * small margin) and keeps two slots spare. For example, a 1080px screen with 32px margins and
     * 96px slots gives (1080 - 64) / 96 = 10 by integer division, so 8 thumbnails.
     */
    private void computeThumbnailCount(int screenWidth, Resources r) {
        int margin = (int) r.getDimension(R.dimen.view_margin_normal);
        int smallMargin = (int) r.getDimension(R.dimen.view_margin_small);
        int thumbSize = (int) r.getDimension(R.dimen.thumbnail_size);
        int availableWidth = screenWidth - margin * 2;
        int extraBufferSmallThumbs = 2;
        maxThumbnails = availableWidth / (thumbSize + smallMargin) - extraBufferSmallThumbs;
    }

    public void bind(Context context, GroupEntry data, GroupActions.GroupActionListener listener) {
        this.listener = listener;
        tvGroupTitle.setText(data.getGroup().getName());

        int caseCount = data.getCaseCount();
        int memberCount = data.getMemberCount();
        // Empty defaults let the one-count branch below join both strings, because the unused one
        // adds nothing.
        String caseString = "";
        String memberString = "";
        if (memberCount > 0){
            memberString = context.getResources().getQuantityString(R.plurals
                    .plurals_group_details_members_subtitle, memberCount, memberCount);
        }
        if (caseCount > 0) {
            caseString = App.getContext().getResources().getQuantityString(R.plurals.plurals_groups_cases,
                    caseCount, caseCount);
        }

        // With both counts the combined template is used. With one count its phrase shows alone,
        // so 3 cases and 0 members shows only the case phrase. With neither, the text is cleared
        // so a reused card shows nothing stale.
        if (caseCount > 0 && memberCount > 0){
            tvCasesAndMembersCount.setText(String.format(context.getString(R.string
                    .groups_cases_and_members_with_plurals), caseString, memberString));
        }else if (caseCount > 0 || memberCount > 0){
            tvCasesAndMembersCount.setText(caseString + memberString);
        }else {
            tvCasesAndMembersCount.setText("");
        }
        Picasso.with(context).load(data.getGroup().getImageUrl(ImageUrlSizer.PROFILE_LARGE
        )).into(ivGroupDescriptivePhoto);
        // The item click calls the listener passed to this call.
        itemView.setOnClickListener(v -> {
            listener.onGroupClick(data);
        });
        bindButtons(context, data);
        bindFollowers(data);
        bindThumbnails(data);
        bindNewActivity(context, data);
    }

    private void bindButtons(Context context, GroupEntry data) {
        // Hidden first because only the RECEIVED branch shows it, and a reused holder may still
        // display it.
        tvYouHaveBeenInvitedBy.setVisibility(View.GONE);

        // Branches are tested in order and the first match wins, so a CONFIRMED closed group
        // reaches the create-case branch and not the final join fallback. Every branch sets the
        // secondary button's visibility, so state from an earlier bind does not carry over.
        if (data.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED
                && data.getGroup().getAccessType() == GroupAccessType.APPROVED) {
            btnPrimary.setText(R.string.group_request_membership);
            btnPrimary.setEnabled(true);
            btnSecondary.setVisibility(View.GONE);
        } else if (data.getConnectionStatus() == ConnectionStatus.CONFIRMED
                && data.getGroup().getAccessType() != GroupAccessType.CLOSED) {
            btnPrimary.setText(R.string.group_invite_a_colleague);
            btnPrimary.setEnabled(true);
            btnSecondary.setVisibility(View.GONE);
        } else if (data.getConnectionStatus() == ConnectionStatus.CONFIRMED
                && data.getGroup().getAccessType() == GroupAccessType.CLOSED) {
            btnPrimary.setText(R.string.groups_create_a_case_for_this_group);
            btnPrimary.setEnabled(true);
            btnSecondary.setVisibility(View.GONE);
        } else if (data.getGroup().getAccessType() == GroupAccessType.CLOSED
                && data.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
            // A closed group with no connection shows Join, but the button is disabled.
            btnPrimary.setText(R.string.join);
            btnPrimary.setEnabled(false);
            btnSecondary.setVisibility(View.GONE);
        } else if (data.getConnectionStatus() == ConnectionStatus.SENT) {
            // A sent request leaves only a disabled pending label.
            btnPrimary.setText(R.string.group_request_pending);
            btnPrimary.setEnabled(false);
            btnSecondary.setVisibility(View.GONE);
        } else if ( data.getConnectionStatus() == ConnectionStatus.RECEIVED) {
            // For a received invitation, approved groups offer a membership request and all others
            // offer accept, with ignore as the secondary action.
            if (data.getGroup().getAccessType() == GroupAccessType.APPROVED) {
                btnPrimary.setText(R.string.group_request_membership);
            } else {
                btnPrimary.setText(R.string.group_accept);
            }
            btnPrimary.setEnabled(true);
            btnSecondary.setText(R.string.group_ignore);
            btnSecondary.setEnabled(true);
            btnSecondary.setVisibility(View.VISIBLE);
            tvYouHaveBeenInvitedBy.setVisibility(View.VISIBLE);
            // The inviter's name is used only when the invite, its inviter id and a matching known
            // user all exist; otherwise the invited text without a name appears.
            if ( ( data.getInvite() != null) && ( data.getInvite().getInviterId() != null ) && UserLookup.find(data.getInvite().getInviterId()) != null )
                tvYouHaveBeenInvitedBy.setText(String.format(context.getString(R.string.groups_you_have_been_invited_by), UserLookup.find(data.getInvite().getInviterId()).getFullName()));
            else
                tvYouHaveBeenInvitedBy.setText(context.getString(R.string.groups_you_have_been_invited));
        } else {
            // Fallback for any other combination of status and access type, such as NOT_CONNECTED
            // on an access type not tested above: an enabled Join.
            btnPrimary.setText(R.string.join);
            btnPrimary.setEnabled(true);
            btnSecondary.setEnabled(false);
            btnSecondary.setVisibility(View.GONE);
        }

        // Handlers are attached in every case; taps on a disabled button do not reach them.
        btnPrimary.setOnClickListener(v -> listener.onPrimaryAction(data));
        btnSecondary.setOnClickListener(v -> listener.onSecondaryAction(data));
    }

    private void bindFollowers(GroupEntry data) {
        if (tvNumberOfOtherFollowers != null) {
            // Only ids that can get a slot are counted. For example, 25 members with 12 ids and 8
            // slots gives thumbCount 8 and an extra count of 17. When memberCount does not exceed
            // thumbCount, the text is empty but stays visible.
            int thumbCount = Math.min(data.getMemberIds().size(), maxThumbnails);
            if (data.getMemberCount() > 0) {
                tvNumberOfOtherFollowers.setVisibility(View.VISIBLE);
                String count = "";
                if (data.getMemberCount() > thumbCount) {
                    count = itemView.getContext()
                            .getString(R.string.feed_list_number_extra_followers, DebugLog.formatCount(data.getMemberCount() - thumbCount));
                }
                tvNumberOfOtherFollowers.setText(count);
            } else {
                tvNumberOfOtherFollowers.setVisibility(View.GONE);
            }
        }
    }

    private void bindThumbnails(final GroupEntry data) {
        List<String> followers = data.getMemberIds();
        int visibility;
        int length = thumbnails.length;
        for (int i = 0; i < length; i++) {
            ImageView thumb = thumbnails[i];
            // Each slot is first cleared of its handler and marked hidden. It is shown only if it
            // has a follower id and UserLookup finds that user.
            thumb.setOnClickListener(null);
            visibility = View.GONE;
            if (i < followers.size()) {
                final BasicUser user = UserLookup.find(followers.get(i));
                if (user != null) {
                    String url = user.getImageUrl(ImageUrlSizer.PROFILE_THUMB);
                    String oldUrl = thumbnailUrls[i];
                    // The image reloads only when the slot's cached URL differs, so rebinding the
                    // same card skips repeat image requests.
                    if (oldUrl == null || !oldUrl.equals(url)) {
                        thumbnailUrls[i] = url;
                        ImageLoader.getInstance().displayImage(url, thumb, ImageUtils.displayOptions(url));
                    }
                    thumb.setOnClickListener(view -> {
                        // Requires the listener to be a MyGroupsFeedFrag; its activity starts the
                        // profile screen for the tapped user.
                        FragmentActivity activity = ((MyGroupsFeedFrag) listener).getActivity();
                        activity.startActivity(ProfileActivity.createIntent(user.getId(), activity));
                    });
                    visibility = View.VISIBLE;
                }
            }
            thumb.setVisibility(visibility);
        }

        // The membership label shows only for CONFIRMED connections.
        if (data.getConnectionStatus() == ConnectionStatus.CONFIRMED){
            tvGroupListMembership.setVisibility(View.VISIBLE);
        }else{
            tvGroupListMembership.setVisibility(View.GONE);
        }
    }

    private void bindNewActivity(Context context, GroupEntry data) {
        // Any non-zero count shows the badge: red for a CONFIRMED connection, dark blue otherwise.
        if (data.getUpdateCount() != 0) {
            tvGroupNewActivity.setVisibility(View.VISIBLE);
            if (data.getConnectionStatus() == ConnectionStatus.CONFIRMED)
                tvGroupNewActivity.setBackgroundResource(R.drawable.shape_rounded_edges_red_background);
            else
                tvGroupNewActivity.setBackgroundResource(R.drawable.shape_rounded_edges_dark_blue_background_card_comments);
            tvGroupNewActivity.setText(context.getResources().getQuantityString(R.plurals.plurals_groups_updates, data.getUpdateCount(),
                    data.getUpdateCount()));
        } else {
            tvGroupNewActivity.setVisibility(View.GONE);
        }
    }
}
