/*
 * Supplies the rows of the updates list. It picks the pinned-message layout or the regular update
 * layout by item type, and creates one UpdateItemPresenter per item, keyed by item id through
 * getKey. The items list and the presenters map come from BaseItemAdapter. updateConnectionStatus
 * edits an item's connection status in place, hands the item to its presenter, and then notifies
 * the position so that row is rebound.
 */
package net.fenratix.android.feed.activities.updates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.fenratix.android.recycler.BaseItemAdapter;

import net.fenratix.android.R;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.feed.models.UpdateItem;
import net.fenratix.android.orgs.models.GroupAccessType;

public class UpdatesAdapter extends BaseItemAdapter<UpdateItem, UpdateItemPresenter, UpdateViewHolder> {

    private Context context;

    public UpdatesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Linear scan that compares each item's key (its id) with id and returns the first matching
     * position, or -1 when no item matches.
     */
    private int indexOfItem(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (getKey(items.get(i)).equals(id))
                return i;
        }

        return -1;
    }

    @Override
    public UpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ViewType ordinals, so this method and getItemViewType must agree on the
        // same enum. Any value other than PINNED_MESSAGE gets the regular update layout.
        if (viewType == ViewType.PINNED_MESSAGE.ordinal()) {
            View pinnedMessage = LayoutInflater.from(context).inflate(R.layout.item_group_details_updates_pinned_message, parent, false);
            return new UpdateViewHolder(pinnedMessage);
        }

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_group_details_updates, parent, false);

        return new UpdateViewHolder(itemView);
    }

    /**
     * A disconnect always sets NOT_CONNECTED. A connect sets CONFIRMED when the target's access is
     * GroupAccessType.OPEN and SENT for any other access type. For example, connecting to a
     * non-open group yields SENT. An id not found in items leaves everything unchanged and
     * notifies nothing.
     */
    public void updateConnectionStatus(String id, boolean connected) {
        int position = indexOfItem(id);
        if (position > -1) {
            UpdateItem item = items.get(position);
            if (!connected) {
                item.getResource().getResource().setConnectionStatus(ConnectionStatus.NOT_CONNECTED);
            } else {
                if (item.getResource().getResource().getTarget().getAccess() == GroupAccessType.OPEN) {
                    item.getResource().getResource().setConnectionStatus(ConnectionStatus.CONFIRMED);
                } else {
                    item.getResource().getResource().setConnectionStatus(ConnectionStatus.SENT);
                }
            }
            // The presenter map is looked up with the same id used as the item key. The presenter
            // is refreshed before notifyItemChanged so the rebind sees the new status.
            UpdateItemPresenter presenter = presenters.get(id);
            if (presenter != null) {
                presenter.setItem(item);
            }
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        UpdateItem item = items.get(position);
        // Only PINNED_MESSAGE items get the pinned layout; every other target type maps to ITEM.
        if (item.getType() == Typeable.TargetType.PINNED_MESSAGE) {
            return ViewType.PINNED_MESSAGE.ordinal();
        } else {
            return ViewType.ITEM.ordinal();
        }
    }

    @Override
    protected UpdateItemPresenter createPresenter(final UpdateItem itm) {
        UpdateItemPresenter updateItemPresenter = new UpdateItemPresenter();
        updateItemPresenter.setItem(itm);
        return updateItemPresenter;
    }

    @Override
    protected Object getKey(UpdateItem itm) {
        return itm.getId();
    }

    public enum ViewType {
        PINNED_MESSAGE, ITEM
    }

}
