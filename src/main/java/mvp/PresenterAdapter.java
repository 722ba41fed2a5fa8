/*
 * Keeps one presenter per key from getItemKey, created lazily by getPresenter. setItems and
 * release detach and forget all presenters. remove detaches and forgets the presenter of the
 * removed item. updateItem only pushes the new item into an existing presenter, which re-renders
 * the row it shows without notifying the RecyclerView. onViewRecycled lets the holder unbind its
 * presenter, so a recycled row stops being a presenter's view.
 */
package mvp;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Adapter that keeps one presenter per item, found by the item's key, so a row's state survives
 * scrolling and rebinding. Subclasses create the presenters and the rows.
 *
 * @param <M>  the item type
 * @param <P>  the presenter of one item
 * @param <VH> the row, which is the presenter's view
 */
public abstract class PresenterAdapter<M, P extends ListPresenter<M, ?>, VH extends PresenterViewHolder<P>>
        extends RecyclerView.Adapter<VH> {

    protected final List<M> items = new ArrayList<>();
    /**
     * Keyed by getItemKey through HashMap, so keys need consistent equals and hashCode.
     */
    private final Map<Object, P> presenters = new HashMap<>();

    protected abstract P createPresenter(M item);

    /**
     * Must return the same key for every version of an item; the presenter cache, updateItem and
     * remove rely on it.
     */
    protected abstract Object getItemKey(M item);

    public void setItems(Collection<M> newItems) {
        // Runs before the list changes, so every old presenter is detached from its row first.
        release();
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected P getPresenter(M item) {
        Object key = getItemKey(item);
        // Created from the item passed at the first lookup of its key; later lookups return that
        // presenter without giving it the newer item.
        P presenter = presenters.get(key);
        if (presenter == null) {
            presenter = createPresenter(item);
            presenters.put(key, presenter);
        }
        return presenter;
    }

    /**
     * Hands the changed item to its presenter, which renders it if a row shows it.
     */
    public void updateItem(M item) {
        Object key = getItemKey(item);
        for (int i = 0; i < items.size(); i++) {
            // Only the first listed item with the key is replaced.
            if (Objects.equals(key, getItemKey(items.get(i)))) {
                items.set(i, item);
                break;
            }
        }
        // Looked up even when no listed item matched, so a cached presenter still gets the item.
        P presenter = presenters.get(key);
        if (presenter != null) {
            presenter.setModel(item);
        }
    }

    public void remove(M item) {
        // Found by equals, not by key, so pass the listed item or one equal to it; an unlisted
        // item does nothing.
        int position = items.indexOf(item);
        if (position < 0) {
            return;
        }
        items.remove(position);
        P presenter = presenters.remove(getItemKey(item));
        if (presenter != null) {
            presenter.detachView();
        }
        // Uses the index the item had before removal, which is the index RecyclerView expects.
        notifyItemRemoved(position);
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        // Lets the holder detach its presenter only if that presenter still shows this row.
        holder.unbindPresenter();
    }

    /**
     * Detaches every row from its presenter and forgets the presenters.
     */
    public void release() {
        // Detaches each presenter from its current view, if any; the items stay.
        for (P presenter : presenters.values()) {
            presenter.detachView();
        }
        presenters.clear();
    }
}
