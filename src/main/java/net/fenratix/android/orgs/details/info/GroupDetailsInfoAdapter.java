/*
 * Feeds a RecyclerView with a group's details list of NetworkMember entries and picks one of three
 * row layouts for each entry. getItemViewType reads each member's type from the inherited items
 * list and returns an enum ordinal. inflateViewHolder turns that ordinal back into a layout, and
 * buildRow stamps the same ordinal onto each InfoRow. toItem keys each entry by the member's id.
 */
package net.fenratix.android.orgs.details.info;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fenratix.android.R;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.recycler.AdapterRow;
import net.fenratix.android.recycler.BaseItemAdapter;
import net.fenratix.android.network.NetworkMember;

class GroupDetailsInfoAdapter extends BaseItemAdapter<NetworkMember, AdapterRow, RecyclerView.ViewHolder> {

    private Context context;

    /**
     * The order of the constants fixes the view-type ints: DESCRIPTION is 0, SUB_HEADER is 1 and
     * ITEM is 2, so reordering them changes which layout each int selects.
     */
    public enum GroupDetailsInfoViewType {
        DESCRIPTION, SUB_HEADER, ITEM
    }

    @NonNull
    @Override
    protected Object toItem(@NonNull Object data) {
        return getMemberData((NetworkMember) data);
    }

    @NonNull
    @Override
    protected AdapterRow createItem(@NonNull Object data) {
        return buildRow((NetworkMember) data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        NetworkMember member = items.get(position);
        if (member.getType() == Typeable.TargetType.SUB_HEADER) {
            return GroupDetailsInfoViewType.SUB_HEADER.ordinal();
        }else if(member.getType() == Typeable.TargetType.UNKNOWN){
            // Entries without a known type carry the group description
            return GroupDetailsInfoViewType.DESCRIPTION.ordinal();
        }
        // Any type other than SUB_HEADER or UNKNOWN becomes a regular member row.
        return GroupDetailsInfoViewType.ITEM.ordinal();
    }

    GroupDetailsInfoAdapter(Context context) {
        this.context = context;
    }

    public InfoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == GroupDetailsInfoViewType.DESCRIPTION.ordinal()) {
            // Inflating with attachToRoot false applies the parent's layout params but leaves
            // attaching the view to the RecyclerView.
            View descriptionView = LayoutInflater.from(context).inflate(R.layout.item_group_details_description, parent,
                    false);
            return new InfoViewHolder(descriptionView, context);
        } else if (viewType == GroupDetailsInfoViewType.SUB_HEADER.ordinal()) {
            View colleaguesSubheader = LayoutInflater.from(context).inflate(R.layout.item_group_details_subtitle,
                    parent, false);
            return new InfoViewHolder(colleaguesSubheader, context);
        } else {
            // Every viewType other than the description and sub-header ordinals, including
            // unexpected values, falls through to the member row layout.
            View viewUser = LayoutInflater.from(context).inflate(R.layout.row_network_user, parent, false);
            return new InfoViewHolder(viewUser, context);
        }
    }

    @NonNull
    protected InfoRow buildRow(@NonNull final NetworkMember networkMember) {
        final InfoRow row = new InfoRow();
        row.setData(networkMember);
        // The member must already be in items, because its position comes from indexOf and is
        // passed to getItemViewType. indexOf returns the first equal entry, so duplicates all take
        // the first copy's type.
        row.setViewType(getItemViewType(items.indexOf(networkMember)));
        return row;
    }

    @NonNull
    protected Object getMemberData(@NonNull final NetworkMember networkMember) {
        // The id, not the member object, is what toItem hands back as the entry's identity.
        return networkMember.getId();
    }
}
