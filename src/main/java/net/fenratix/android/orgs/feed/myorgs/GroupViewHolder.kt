/*
 * Renders one group card. bind fills the title, the counts and the banner image, then runs helpers
 * that set the action buttons, the follower label, the member thumbnails and the activity badge.
 * The init block creates a screen-width row of round member thumbnails once, and later binds only
 * show or hide them. thumbnailUrls runs parallel to those views so that a slot reloads its image
 * only when its URL changes. Click handlers read the stored listener when clicked, so clicks reach
 * the listener from the latest bind.
 */
package net.fenratix.android.orgs.feed.myorgs

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.bumptech.glide.Glide

import items.InvitePresenter

import app.groups2.GroupEntryItem

import net.fenratix.android.R
import net.fenratix.android.UserCache
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.orgs.feed.myorgs.GroupFeedAdapter.GroupActionListener
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntry
import net.fenratix.android.profile.ProfileActivity
import net.fenratix.android.utils.App
import net.fenratix.android.utils.Logger
import net.fenratix.android.utils.loadProfileImage
import com.makeramen.roundedimageview.RoundedImageView

open class GroupViewHolder(itemView: View) : InvitePresenter<GroupEntryItem>(itemView) {
    /**
     * Set on each bind. The action and thumbnail click handlers read it at click time, not when
     * they are created.
     */
    private var listener: GroupActionListener? = null
    /**
     * Overwritten in init by calculateThumbnailCount before the thumbnail views are created.
     * bindFollowers also caps the displayed count by it.
     */
    private var maxThumbnails = 20
    /**
     * Stays empty when the layout has no colleagues_profile_pic_layout, so thumbnail binding then
     * has no slots to walk.
     */
    private var thumbnailViews: Array<ImageView?> = arrayOfNulls(0)
    /**
     * Same length as thumbnailViews. Slot i remembers the URL last loaded into thumbnailViews[i].
     */
    private val thumbnailUrls: Array<String?>



    init {

        ButterKnife.bind(this, itemView)
        val screenWidth = App.getInstance().screenSize.x
        val resources = App.getContext().resources
        // Runs first so that maxThumbnails holds the screen-based count before the loop below
        // reads it.
        calculateThumbnailCount(screenWidth, resources)
        val thumbnailLayout = itemView.findViewById<LinearLayout>(R.id.colleagues_profile_pic_layout)
        if (thumbnailLayout != null) {
            val thumbCount = maxThumbnails
            thumbnailViews = arrayOfNulls(thumbCount)
            var i = 0
            while (i < thumbCount) {
                run {
                    // Each slot is a RoundedImageView of thumbnail_size with a small right margin,
                    // using its full size as the corner radius.
                    val iv = RoundedImageView(itemView.getContext())
                    val size = itemView.getResources().getDimension(R.dimen.thumbnail_size).toInt()
                    val viewMargin = itemView.getResources().getDimension(R.dimen.view_margin_small).toInt()
                    val params = LinearLayout.LayoutParams(size, size)
                    params.setMargins(0, 0, viewMargin, 0)
                    iv.layoutParams = params
                    iv.adjustViewBounds = true
                    thumbnailViews[i] = iv
                    // Views are added only here, so recycling a holder never rebuilds the row.
                    thumbnailLayout.addView(iv)
                    iv.setCornerRadius(size.toFloat())
                }
                ++i
            }
        } else {
            thumbnailViews = arrayOfNulls(0)
        }

        // Sized after thumbnailViews is final so that both arrays share indices.
        thumbnailUrls = arrayOfNulls(thumbnailViews.size)
    }

    private fun isInvitable(groupEntry: GroupEntry): Boolean {
        return groupEntry.canInvite;
    }

    private fun isJoinable(groupEntry: GroupEntry): Boolean {
        return groupEntry.canJoin;
    }

    /**
     * Shared setter for the simple states in bindActions. It changes the primary button's text and
     * enabled state and the secondary button's visibility only. The primary button's visibility
     * stays as bindActions set it.
     */
    private fun setActionButton(textRes: Int, enabled: Boolean, secondaryVisible: Boolean) {
        val invitedText = itemView.findViewById<TextView>(R.id.tv_you_have_been_invited)
        val primaryButton = itemView.findViewById<Button>(R.id.btn_primary)
        val secondaryButton: Button? = itemView.findViewById<Button>(R.id.btn_secondary)
        primaryButton?.setText(textRes)
        primaryButton?.setEnabled(enabled)
        if (secondaryButton != null) {
            secondaryButton.setVisibility(if (secondaryVisible) View.VISIBLE else View.GONE)
        }
    }

    private fun bindCreateCaseButton(entry: GroupEntry) {
        val invitedText = itemView.findViewById<TextView>(R.id.tv_you_have_been_invited)
        val primaryButton = itemView.findViewById<Button>(R.id.btn_primary)
        val secondaryButton: Button? = itemView.findViewById<Button>(R.id.btn_secondary)
        primaryButton?.setText(R.string.groups_create_a_case_for_this_group);
        // The button shows only when the entry allows both posting to the feed and creating a
        // case; otherwise the primary button is hidden. The secondary button is always hidden
        // here.
        val canCreateCase = (entry.canPostToFeed && entry.canCreateCase);
        primaryButton?.setEnabled(canCreateCase)
        primaryButton?.setVisibility(if (canCreateCase) View.VISIBLE else View.GONE)
        secondaryButton?.setVisibility(View.GONE)
    }

    private fun isApprovedAccess(groupEntry: GroupEntry):Boolean {
        return groupEntry.target.accessType == GroupAccessType.APPROVED;
    }

    private fun isClosedGroup(groupEntry: GroupEntry):Boolean {
        return groupEntry.target.accessType == GroupAccessType.CLOSED;
    }

    private fun isConnected(groupEntry: GroupEntry):Boolean {
        return groupEntry.connectionStatus== ConnectionStatus.CONFIRMED;
    }

    private fun isNotClosedGroup(entry: GroupEntry):Boolean {
        return entry.target.accessType != GroupAccessType.CLOSED;
    }

    /**
     * Matches NOT_CONNECTED only, so RECEIVED and SENT count as neither connected nor not
     * connected.
     */
    private fun isNotConnected(groupEntry: GroupEntry):Boolean {
        return groupEntry.connectionStatus== ConnectionStatus.NOT_CONNECTED;
    }

    private fun isInvitationReceived(groupEntry: GroupEntry):Boolean {
        return groupEntry.connectionStatus== ConnectionStatus.RECEIVED;
    }

    private fun isRequestSent(entry: GroupEntry):Boolean {
        return entry.connectionStatus == ConnectionStatus.SENT;
    }

    // How many member thumbnails fit across the screen, leaving room for two more slots
    private fun calculateThumbnailCount(screenWidth: Int, resources: Resources) {
        val normalMargin = resources.getDimension(R.dimen.view_margin_normal).toInt()
        val smallMargin = resources.getDimension(R.dimen.view_margin_small).toInt()
        val thumbSize = resources.getDimension(R.dimen.thumbnail_size).toInt()
        // For example, a 1080-pixel screen with 32-pixel normal margins, 8-pixel small margins and
        // 96-pixel thumbnails gives (1080 - 64) / 104 = 9 by integer division. Minus 2, that
        // leaves 7 slots.
        maxThumbnails = (screenWidth - normalMargin * 2) / (thumbSize + smallMargin) - 2
    }

    private fun bindNewActivity(context: Context, entry: GroupEntry) {
        val tvActivity: TextView? = itemView
                .findViewById<TextView>(R.id.tv_group_new_activity)

        // Any non-zero count shows the badge: red for confirmed members, dark blue otherwise. The
        // count serves both as the plural quantity and as the format argument.
        if (entry.getNewActivityCount() != 0) {
            tvActivity?.setVisibility(View.VISIBLE);
            if (isConnected(entry)) {
                tvActivity?.setBackgroundResource(R.drawable.shape_rounded_edges_red_background);
            } else {
                tvActivity?.setBackgroundResource(R.drawable
                    .shape_rounded_edges_dark_blue_background_card_comments)
            }
            tvActivity?.setText(context.getResources().getQuantityString(
                R.plurals.plurals_groups_updates, entry.getNewActivityCount(),
                entry.getNewActivityCount()))
        } else {
            tvActivity?.setVisibility(View.GONE);
        }
    }

    private fun bindFollowers(entry: GroupEntry) {
        val followerLabel = itemView.findViewById<TextView>(R.id.tv_number_of_other_followers)
        if (followerLabel != null) {
            // Only as many users as there are ids, up to maxThumbnails, count as shown.
            val displayedCount = Math.min(
                entry.getUserIds().size,
                maxThumbnails
            )
            if (entry.getTotalMemberCount() > 0) {
                followerLabel.setVisibility(View.VISIBLE)
                var label: String? = ""
                // For example, 25 members, 12 ids and maxThumbnails 7 give displayedCount 7 and a
                // label for 18 more. When every member is shown, the label stays visible with
                // empty text.
                if (entry.getTotalMemberCount() > displayedCount) {
                    label = itemView.getContext()
                        .getString(
                            R.string.feed_list_number_extra_followers,
                            Logger.formatNumber(entry.getTotalMemberCount() - displayedCount)
                        )
                }
                followerLabel.setText(label)
            } else {
                followerLabel.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Picks the button states from connection status and access type. The branches are tested in
     * order and the first match wins, so a connected member of a non-closed group never reaches
     * the closed-group branches. Subclasses may override this.
     */
    protected open  fun bindActions(context: Context, groupEntry: GroupEntry) {
        val invitedText = itemView.findViewById<TextView>(R.id.tv_you_have_been_invited)
        val primaryButton = itemView.findViewById<Button>(R.id.btn_primary)
        val secondaryButton: Button? = itemView.findViewById<Button>(R.id.btn_secondary)

        // Holders are recycled, so the invitation text is hidden and the primary button made
        // visible before any branch runs. This undoes what bindCreateCaseButton or an earlier
        // invitation left behind.
        invitedText?.setVisibility(View.GONE)
        primaryButton?.setVisibility(View.VISIBLE)

        if (isNotConnected(groupEntry) && isApprovedAccess(groupEntry)
            && isJoinable(groupEntry)
        ) {
            setActionButton(R.string.group_request_membership, true, false)
        } else if ((isConnected(groupEntry) && isNotClosedGroup(groupEntry))
            || isRequestSent(groupEntry) && isNotClosedGroup(groupEntry)) {
            // Reached by members and by pending requesters of groups that aren't closed. Invitable
            // entries get the invite button, the others the create-case button.
            if (isInvitable(groupEntry)) {
                setActionButton(R.string.group_invite_a_colleague, true, false)
            } else {
                bindCreateCaseButton(groupEntry)
            }
        } else if (isConnected(groupEntry) && isClosedGroup(groupEntry)) {
            bindCreateCaseButton(groupEntry)
        } else if (isClosedGroup(groupEntry) && isNotConnected(groupEntry)
            && isJoinable(groupEntry)) {
            setActionButton(R.string.join, false, false)
        } else if (isRequestSent(groupEntry) && isClosedGroup(groupEntry)) {
            // For example, status SENT on a CLOSED group misses every earlier branch and lands
            // here as a disabled pending button.
            setActionButton(R.string.group_request_pending, false, false)
        } else if (isInvitationReceived(groupEntry)) {
            // An invitation to an approval-based group still asks for a membership request, while
            // other access types accept directly. The secondary button becomes Ignore.
            if (isApprovedAccess(groupEntry)) {
                primaryButton?.setText(R.string.group_request_membership)
            } else {
                primaryButton?.setText(R.string.group_accept)
            }
            primaryButton?.setEnabled(true)
            secondaryButton?.setText(R.string.group_ignore)
            secondaryButton?.setEnabled(true)
            secondaryButton?.setVisibility(View.VISIBLE)
            invitedText?.setVisibility(View.VISIBLE)

            val inviterId = groupEntry.invite?.invitedBy

            // Falls back to the generic invitation text when there is no inviter id or UserCache
            // has no such user.
            if (inviterId != null && UserCache.getUser(inviterId) != null) {
                invitedText?.text =
                    String.format(
                        context.getString(R.string.groups_you_have_been_invited_by),
                        UserCache.getUser(inviterId)?.getDisplayName()
                    )
            } else {
                invitedText?.text = context.getString(R.string.groups_you_have_been_invited)
            }
        } else if (isJoinable(groupEntry)) {
            primaryButton?.setText(R.string.join)
            primaryButton?.setEnabled(true)
            secondaryButton?.setEnabled(false)
            secondaryButton?.setVisibility(View.GONE)
        } else {
            // No earlier rule applied, so the disabled primary button shows the entry's
            // restrictedReason.
            primaryButton?.setText(groupEntry.restrictedReason)
            primaryButton?.setEnabled(false)
            secondaryButton?.setEnabled(false)
            secondaryButton?.setVisibility(View.GONE)
        }
        // Both handlers are reassigned on every bind so they capture the current entry. Whatever
        // text the buttons show, the primary reports an action click and the secondary a details
        // click.
        primaryButton?.setOnClickListener(View.OnClickListener {
            listener?.onActionClicked(groupEntry)
        })

        secondaryButton?.setOnClickListener(View.OnClickListener {
            listener?.onDetailsClicked(groupEntry)
        })
    }

    private fun bindMemberThumbnails(entry: GroupEntry) {
        val userIds = entry.getUserIds()
        // Walks every slot, not just the listed users, so slots beyond the member list get hidden.
        val thumbCount = thumbnailViews.size
        for (i in 0 until thumbCount) {
            val thumbnail = thumbnailViews[i]

            // Cleared first so that a hidden slot keeps no click handler from a previous entry.
            thumbnail?.setOnClickListener(null)

            // A slot shows only when there is an id at that index and UserCache returns a user for
            // it.
            val user = if (i < userIds.size) UserCache.getUser(userIds[i]) else null
            val visibility: Int
            if (user != null) {
                val url = user.getAvatarUrl(ImageUrlSizer.PROFILE_THUMB)
                // Only reload the image when the URL for this slot has changed
                if (thumbnailUrls[i] != url) {
                    thumbnailUrls[i] = url
                    if (thumbnail != null) {
                        thumbnail.loadProfileImage(url, R.drawable.placeholder_user_thumb)
                    }
                }
                thumbnail?.setOnClickListener(View.OnClickListener {
                    // The cast needs the listener passed to bind to be a MyGroupsFeedFrag, whose
                    // activity opens the profile screen for this user.
                    val fragment=listener as MyGroupsFeedFrag
                    val activity=fragment.activity
                    val intent: Intent = ProfileActivity.createIntent(user.id, activity)
                    activity?.startActivity(intent)
                })
                visibility = View.VISIBLE
            } else {
                // Hidden slots keep their URL in thumbnailUrls, so a later bind with the same URL
                // for that slot skips the reload.
                visibility = View.GONE
            }
            thumbnail?.setVisibility(visibility)
        }
        // Refreshed after the thumbnails; subclasses can override bindMembershipLabel to change
        // it.
        bindMembershipLabel(entry)
    }

    protected open fun bindMembershipLabel(groupEntry: GroupEntry) {
        val label: TextView? = itemView
            .findViewById<TextView>(R.id.tv_group_list_membership)


        if (isConnected(groupEntry)) {
            label?.setVisibility(View.VISIBLE)
        } else {
            label?.setVisibility(View.GONE)
        }
    }

    /**
     * Gives subclasses the listener from the last bind, or null before the first bind.
     */
    protected fun getListener(): GroupActionListener? {
        return listener
    }

    @SuppressLint("SetTextI18n")
    fun bind(context: Context, groupEntry: GroupEntry, listener: GroupActionListener) {
        // False when the group has no theme, which matches view type 0 in GroupFeedAdapter.
        val isTitleDisplayed =
            (groupEntry.target.theme)?.displayCardTitle ?: false

        // Stored before the helpers run, because their click handlers read this field.
        this.listener = listener
        val title: TextView? = itemView
            .findViewById<TextView>(R.id.tv_group_title)
        val cases: TextView? = itemView
            .findViewById<TextView>(R.id.tv_cases_and_members)
        val image = itemView
            .findViewById<ImageView>(R.id.iv_group_descriptive_photo)
        val imageBackground = itemView
            .findViewById<View>(R.id.group_descriptive_photo_background)

        // An untitled card clears the text so that a recycled title doesn't remain.
        title?.setText(if (isTitleDisplayed) groupEntry.target.title else "");

        val numCases = groupEntry.casesCount
        val numMembers = groupEntry.getTotalMemberCount()

        var membersText = ""
        if (numMembers > 0) membersText = context.getResources().getQuantityString(R.plurals.plurals_group_details_members_subtitle, numMembers, numMembers)

        var casesText = ""
        if (numCases > 0) casesText = App.getContext().getResources().getQuantityString(R.plurals.plurals_groups_cases, numCases, numCases)

        // With both counts, the combined template is used. With one count, the other text is
        // empty, so concatenation shows only the non-zero count: 3 cases and 0 members give just
        // the cases plural.
        if (numCases > 0 && numMembers > 0) {
            cases?.text = String.format(context.getString(R.string
                .groups_cases_and_members_with_plurals), casesText, membersText)
        } else if (numCases > 0 || numMembers > 0) {
            cases?.text = casesText + membersText
        } else {
            cases?.text = ""
        }

        // Titled cards use case_card_height with centre crop and show the photo background.
        // Untitled cards fit the image without changing its height.
        if (isTitleDisplayed) {
            image.getLayoutParams().height = itemView.getResources().getDimensionPixelSize(R.dimen.case_card_height)
            image.setScaleType(ImageView.ScaleType.CENTER_CROP)
            imageBackground.setVisibility(View.VISIBLE)
        } else {
            imageBackground.setVisibility(View.GONE)
            image.setScaleType(ImageView.ScaleType.FIT_CENTER)
        }

       // Load the feed-card rendition instead of the large group image
       val bannerUrl = groupEntry.target.getSizedImageUrl(ImageUrlSizer.GROUP_LARGE)
           ?.let { it.replace("m-group-large", "m-feed-card") }


        // bannerUrl is null when the group has no sized image URL.
        Glide.with(context).load(bannerUrl).into(image)

        // The whole card reports a group click through the listener argument itself.
        itemView.setOnClickListener(View.OnClickListener { listener.onGroupClicked(groupEntry) })
        // The helpers run after the shared fields are set.
        bindActions(context, groupEntry)
        bindFollowers(groupEntry)
        bindMemberThumbnails(groupEntry)
        bindNewActivity(context, groupEntry)
    }
}
