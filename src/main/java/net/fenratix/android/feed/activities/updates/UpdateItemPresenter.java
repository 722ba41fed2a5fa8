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
   * Code 1 approves a request, 2 rejects it and 0 dismisses it; the dispatcher tells them apart by
   * this number.
   */
  void approveRequest() {
    EventBus.post(1, item);
  }

  void rejectRequest() {
    EventBus.post(2, item);
  }

  void dismissRequest() {
    EventBus.post(0, item);
  }
}
