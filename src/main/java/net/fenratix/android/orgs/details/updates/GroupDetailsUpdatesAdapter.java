/*
 * Feeds a RecyclerView with a group's update items, showing pinned messages in their own layout
 * and all other updates in a standard one. getItemViewType maps each item's type, read from the
 * inherited items list, to an enum ordinal, and inflateViewHolder maps that ordinal back to a
 * layout. Both layouts use UpdateViewHolder. toItem keys items by id, and createItem wraps each
 * one in an UpdateRow.
 */
package net.fenratix.android.orgs.details.updates;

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
import net.fenratix.android.feed.activities.updates.UpdateViewHolder;
import net.fenratix.android.feed.models.UpdateItem;

class GroupDetailsUpdatesAdapter extends BaseItemAdapter<UpdateItem, AdapterRow, RecyclerView.ViewHolder> {

    private Context context;

    /**
     * PINNED_MESSAGE is view type 0 and ITEM is 1, so reordering the constants changes which
     * layout each int selects.
     */
    public enum GroupDetailsUpdatesViewType {
        PINNED_MESSAGE, ITEM
    }

    @NonNull
    @Override
    protected Object toItem(@NonNull Object data) {
        return getItemData((UpdateItem) data);
    }

    @NonNull
    @Override
    protected AdapterRow createItem(@NonNull Object data) {
        return buildRow((UpdateItem) data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    GroupDetailsUpdatesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        UpdateItem updateItem = items.get(position);
        if (updateItem.getType() == Typeable.TargetType.PINNED_MESSAGE) {
            return GroupDetailsUpdatesViewType.PINNED_MESSAGE.ordinal();
        } else {
            // Every type except PINNED_MESSAGE, including unknown ones, uses the ordinary update
            // layout.
            return GroupDetailsUpdatesViewType.ITEM.ordinal();
        }
    }

    public UpdateViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == GroupDetailsUpdatesViewType.PINNED_MESSAGE.ordinal()) {
            View viewPinnedMessage = LayoutInflater.from(context).inflate(R.layout.item_group_details_updates_pinned_message, parent,
                    false);
            return new UpdateViewHolder(viewPinnedMessage);
        }else{
            // Every viewType other than the pinned ordinal, including unexpected values, inflates
            // the ordinary update layout.
            View viewUpdate = LayoutInflater.from(context).inflate(R.layout.item_group_details_updates, parent,
                    false);
            return new UpdateViewHolder(viewUpdate);
        }
    }

    @NonNull
    protected UpdateRow buildRow(@NonNull final UpdateItem updateItem) {
        // Only the data is set on the row; the layout choice comes from getItemViewType alone.
        final UpdateRow row = new UpdateRow();
        row.setData(updateItem);
        return row;
    }

    @NonNull
    protected Object getItemData(@NonNull final UpdateItem updateItem) {
        // The update's id, not the object, is what toItem returns as its identity.
        return updateItem.getId();
    }
}
