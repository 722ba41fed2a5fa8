/*
 * Binds one invite-list row in one of three modes. Selectable shows a check box, locked or not.
 * Existing member shows status text instead of the box. Already invited shows status text plus a
 * checked, disabled box. Each mode sets the visibility of both the status view and the check box,
 * so a recycled row never keeps another mode's look.
 */
package net.fenratix.android.invitetotarget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.orgs.models.Group;
import net.fenratix.android.views.UserThumbnailView;

/**
 * One member row of the invite lists: the member, a check box for the selection and a label for
 * members that can no longer be toggled.
 */
class MemberViewHolder extends RecyclerView.ViewHolder {
    private final UserThumbnailView thumbnail;
    private final TextView statusView;
    private final CheckBox checkBox;

    MemberViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.invite_member_thumbnail);
        statusView = view.findViewById(R.id.invite_member_status);
        checkBox = view.findViewById(R.id.invite_member_check);
    }

    private void bindMember(NetworkMember member) {
        // A BasicUser is shown through its displayable form and a Group as a group. Any other
        // NetworkMember leaves the thumbnail as the previous bind set it.
        if (member instanceof BasicUser) {
            thumbnail.setupWithDisplayable((BasicUser) member);
        } else if (member instanceof Group) {
            thumbnail.setupWithGroup(member);
        }
    }

    /**
     * A locked row keeps its check box but cannot be changed.
     */
    void bind(NetworkMember member, boolean locked, boolean selected) {
        bindMember(member);
        // Hides any status text another mode left on a recycled row.
        statusView.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(selected);
        // Unlike bindSelectedMember, a locked row here keeps whatever selected says, checked or
        // unchecked.
        checkBox.setEnabled(!locked);
    }

    /**
     * Someone who is already a member shows that instead of a check box.
     */
    void bindExistingMember(NetworkMember member) {
        bindMember(member);
        checkBox.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.case_members_existing_member);
    }

    /**
     * Someone already invited shows as checked and cannot be unchecked here.
     */
    void bindSelectedMember(NetworkMember member) {
        bindMember(member);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.case_members_invited);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(true);
        checkBox.setEnabled(false);
    }
}
