/*
 * Contract for an updates screen. Loading and progress are each toggled by a show/hide pair.
 * showItems passes a whole list, while updateItem and removeItem pass one entry. The click and
 * menu calls carry the chosen item.
 */
package ui;

import java.util.List;

import net.fenratix.android.feed.models.UpdateItem;

/**
 * A screen that lists updates (activity and group updates): it shows the items, the loading
 * state and errors, and acts on an item the user picked.
 */
public interface UpdatesView {
    void showLoading();

    void hideLoading();

    void showProgress();

    void hideProgress();

    void showItems(List<UpdateItem> items);

    void showError(String message);

    void updateItem(UpdateItem item);

    void removeItem(UpdateItem item);

    void showItemMenu(UpdateItem item);

    /**
     * The user picked an update, or the target of one (an UpdatesEntry).
     */
    void onItemClicked(Object item);
}
