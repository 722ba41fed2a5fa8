/*
 * Decides, for one group row, which action buttons, invite line and membership label to show,
 * based on the entry's connection status and the group's access type. The joined-institutions list
 * is read once when the holder is built and is then used by bindMembershipLabel. bindActions works
 * through its conditions in order, and the first match wins. It then re-attaches both click
 * listeners to the current entry, so a recycled row reports clicks for the group it now shows.
 */
package net.fenratix.android.orgs.feed.myorgs

import android.content.Context
import android.view.View
import android.widget.TextView

import net.fenratix.android.R
import net.fenratix.android.UserCache
import net.fenratix.android.api.ConnectionStatus
import net.fenratix.android.api.UserRepository
import net.fenratix.android.orgs.models.GroupAccessType
import net.fenratix.android.orgs.models.GroupEntry

class GroupEntryViewHolder : GroupViewHolder {
    /**
     * Taken from the cached user when the holder is constructed and never refreshed, so
     * memberships that change later are not seen by rows bound with this holder.
     */
    private val joinedGroups = UserRepository.getCachedUser2(itemView.context).getInstitutions()

    constructor(itemView: View) : super(itemView)

    override fun bindActions(context: Context, groupEntry: GroupEntry) {
        val primaryButton = itemView.findViewById<TextView>(R.id.btn_primary)
        val secondaryButton = itemView.findViewById<TextView>(R.id.btn_secondary)
        val invitedText = itemView.findViewById<TextView>(R.id.tv_you_have_been_invited)
        // Hidden up front because a recycled row may still show it from an earlier bind; only the
        // RECEIVED branch shows it again.
        invitedText?.visibility = View.GONE
        //if we haven't connected to the group
        val status = groupEntry.connectionStatus
        // OPEN groups with NOT_CONNECTED match none of the earlier branches and fall through to
        // the final else, which shows an enabled follow button.
        if (status == ConnectionStatus.NOT_CONNECTED && groupEntry.target.accessType == GroupAccessType.APPROVED) {
            //if the group is approved to join, show a join membership request button
            primaryButton?.setText(R.string.group_request_membership)
            primaryButton?.isEnabled = true
            secondaryButton?.visibility = View.GONE
        } else if (groupEntry.connectionStatus == ConnectionStatus.CONFIRMED &&
            groupEntry.target.accessType != GroupAccessType.CLOSED) {
            //if we are connected to the group and not closed, show a send invite button
            primaryButton?.setText(R.string.group_invite_a_colleague)
            primaryButton?.isEnabled = true
            secondaryButton?.visibility = View.GONE
        } else if (groupEntry.connectionStatus == ConnectionStatus.CONFIRMED &&
            groupEntry.target.accessType == GroupAccessType.CLOSED) {
            //if we are connected to the group and closed, show a create case button
            primaryButton?.setText(R.string.groups_create_a_case_for_this_group)
            primaryButton?.isEnabled = true
            secondaryButton?.visibility = View.GONE
        } else if (groupEntry.target.accessType == GroupAccessType.CLOSED &&
            groupEntry.connectionStatus == ConnectionStatus.NOT_CONNECTED) {
            //if the group is closed and no connection, show only a follow button (disabled)
            primaryButton?.setText(R.string.network_follow)
            primaryButton?.isEnabled = false
            secondaryButton?.visibility = View.GONE
        } else if (groupEntry.connectionStatus == ConnectionStatus.SENT) {
            //if a request was sent to the group, show only a pending button (disabled)
            primaryButton?.setText(R.string.group_request_pending)
            primaryButton?.isEnabled = false
            secondaryButton?.visibility = View.GONE
        } else if (groupEntry.connectionStatus == ConnectionStatus.RECEIVED) {
            //if follow request received from the group, show accept/ignore buttons
            if (groupEntry.target.accessType == GroupAccessType.APPROVED) {
                primaryButton?.setText(R.string.group_request_membership)
            } else {
                primaryButton?.setText(R.string.group_accept)
            }
            primaryButton?.isEnabled = true
            secondaryButton?.setText(R.string.group_ignore)
            secondaryButton?.isEnabled = true
            secondaryButton?.visibility = View.VISIBLE
            invitedText?.visibility = View.VISIBLE
            // The name lookup runs only when the invite names an inviter; if the cache returns
            // null, the generic invited text is used instead.
            val inviter = if (groupEntry.invite?.invitedBy != null) UserCache.getUser(groupEntry.invite!!.invitedBy!!) else null
            if (inviter != null) {
                invitedText?.text = String.format(context.getString(R.string.groups_you_have_been_invited_by), inviter.getDisplayName())
            } else {
                invitedText?.setText(context.getString(R.string.groups_you_have_been_invited))
            }
        } else {
            primaryButton?.setText(R.string.network_follow)
            primaryButton?.isEnabled = true
            secondaryButton?.isEnabled = false
            secondaryButton?.visibility = View.GONE
        }

        // The primary button always reports onActionClicked and the secondary always reports
        // onDetailsClicked, whatever label the branch above set.
        primaryButton?.setOnClickListener { getListener()?.onActionClicked(groupEntry) }
        secondaryButton?.setOnClickListener { getListener()?.onDetailsClicked(groupEntry) }
    }

    override fun bindMembershipLabel(groupEntry: GroupEntry) {
        // Relies on the target comparing equal to an entry in the list captured at construction.
        val isJoined = joinedGroups.contains(groupEntry.target)
        val membershipText = itemView.findViewById<TextView>(R.id.tv_group_list_membership)
        if (groupEntry.connectionStatus == ConnectionStatus.CONFIRMED) {
            // The text is replaced only for confirmed groups that are not in the joined list; a
            // joined group's label keeps the text it already had.
            if (!isJoined && membershipText != null) {
                membershipText.text = itemView.context.getString(R.string.network_following)
            }
            membershipText?.visibility = View.VISIBLE
        } else {
            membershipText?.visibility = View.GONE
        }
    }
}
