package net.fenratix.android.feed.activities.updates;

import events.EventBus;
import mvp.BaseItemPresenter;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.feed.models.UpdateItem;

class UpdateItemPresenter extends BaseItemPresenter<UpdateItem, UpdateViewHolder> {

  @Override
  protected void onBind() {

    // Pinned messages use their own bind path; every other type uses the normal item layout.
    if (item.getType() == Typeable.TargetType.PINNED_MESSAGE) {
      getHolder().bindPinnedMessage(item);
    } else {
      getHolder().bindItem(item);
    }
  }

  /**
   * Code 1 removes the row, 2 unhides the update and 0 opens it; the dispatcher tells them apart by
   * this number.
   */
  void removeItem() {
    EventBus.post(1, item);
  }

  void unhideItem() {
    EventBus.post(2, item);
  }

  void openItem() {
    EventBus.post(0, item);
  }
}
