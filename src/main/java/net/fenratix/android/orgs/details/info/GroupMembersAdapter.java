/*
 * Adapter for the group info list that builds one GroupMemberPresenter per NetworkMember and
 * inflates a description, subtitle or user row layout by RowType. View types are RowType ordinals,
 * which DividerDecoration and GroupMemberPresenter compare against too.
 */
package net.fenratix.android.orgs.details.info;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import adapters.PresenterListAdapter;

import net.fenratix.android.R;
import net.fenratix.android.network.NetworkMember;

class GroupMembersAdapter extends PresenterListAdapter<NetworkMember, GroupMemberPresenter, GroupInfoViewHolder> {
    private Context context;

    GroupMembersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GroupInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == RowType.DESCRIPTION.ordinal()) {
            return new GroupInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_details_description, viewGroup, false), context);
        } else if (viewType == RowType.SUB_HEADER.ordinal()) {
            return new GroupInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.row_subtitle, viewGroup, false), context);
        } else {
            return new GroupInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.row_network_user, viewGroup, false), context);
        }
    }

    @Override
    public int getItemViewType(int position) {
        NetworkMember item = items.get(position);
        switch (item.getType()) {
            // Items of type UNKNOWN render as the description row, SUB_HEADER as a header, and
            // every other type as a member row.
            case UNKNOWN:
                return RowType.DESCRIPTION.ordinal();

            case SUB_HEADER:
                return RowType.SUB_HEADER.ordinal();

            default:
                return RowType.ITEM.ordinal();

        }
    }

    @Override
    protected GroupMemberPresenter createPresenter(NetworkMember model) {
        GroupMemberPresenter groupMemberPresenter = new GroupMemberPresenter((Application) context.getApplicationContext());
        groupMemberPresenter.setModel(model);
        // The view type comes from the model's first position in items, found with equals.
        int index = items.indexOf(model);
        groupMemberPresenter.setViewType(getItemViewType(index));
        return groupMemberPresenter;
    }

    @Override
    protected Object getItemKey(NetworkMember networkMember) {
        return networkMember.getId();
    }

    /**
     * Ordinals serve as the view type values in this adapter, DividerDecoration and
     * GroupMemberPresenter.
     */
    public enum RowType {
        DESCRIPTION,
        SUB_HEADER,
        ITEM,
    }
}
