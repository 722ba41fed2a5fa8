/*
 * Chooses how the holder draws an update. Items of type PINNED_MESSAGE go to bindPinnedMessage and
 * every other item goes to bindItem; the item is passed unchanged either way.
 */
package net.fenratix.android.orgs.details.updates;

import mvp.BaseItemPresenter;

import net.fenratix.android.api.Typeable;
import net.fenratix.android.feed.activities.updates.UpdateViewHolder;
import net.fenratix.android.feed.models.UpdateItem;

/**
 * Row presenter of the group updates list: draws its update into the row, pinned messages in
 * their own form.
 */
class UpdateRow extends BaseItemPresenter<UpdateItem, UpdateViewHolder> {

    @Override
    protected void deliverResults() {
        if (data.getType() == Typeable.TargetType.PINNED_MESSAGE) {
            view.bindPinnedMessage(data);
        } else {
            view.bindItem(data);
        }
    }
}
