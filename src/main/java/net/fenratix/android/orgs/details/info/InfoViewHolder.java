/*
 * Fills one row of the group info list. bind picks its branch from the row type the adapter
 * passes, which is a GroupDetailsInfoViewType ordinal, and touches only the view that branch
 * needs.
 */
package net.fenratix.android.orgs.details.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fenratix.android.R;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.views.UserThumbnailView;

/**
 * One row of the group info list: the description, a sub-header or a member. Views missing from
 * the row's layout are null.
 */
class InfoViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final TextView descriptionView;
    private final TextView subtitleView;
    private final UserThumbnailView thumbnail;

    InfoViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        // Each lookup may return null when the row's layout lacks that view; bind uses only the
        // view of its own row type.
        descriptionView = itemView.findViewById(R.id.tv_description);
        subtitleView = itemView.findViewById(R.id.lblRowSubtitle);
        thumbnail = itemView.findViewById(R.id.network_user_thumbnail_view);
    }

    void bind(NetworkMember member, int viewType) {
        // Types are compared by ordinal, so the adapter must pass ordinals of this same enum.
        if (viewType == GroupDetailsInfoAdapter.GroupDetailsInfoViewType.DESCRIPTION.ordinal()) {
            // An empty description shows the placeholder text instead of a blank row.
            descriptionView.setText(TextUtils.isEmpty(member.getTitle())
                    ? context.getString(R.string.group_details_info_no_description)
                    : member.getTitle());
        } else if (viewType == GroupDetailsInfoAdapter.GroupDetailsInfoViewType.SUB_HEADER.ordinal()) {
            subtitleView.setText(member.getTitle());
        } else if (member instanceof BasicUser) {
            // A row that is neither a description nor a sub-header is a member row: a BasicUser is
            // drawn as a displayable, and any other member is drawn as a group.
            thumbnail.setupWithDisplayable((BasicUser) member);
        } else {
            thumbnail.setupWithGroup(member);
        }
    }
}
