/*
 * Keeps the rows in items and caches one presenter per key in a HashMap. getPresenter makes a
 * presenter on first use of a key and returns it on later binds. setItems drops every presenter.
 * updateItems drops the presenters of the keys it touches, so those rows get fresh ones built from
 * the new items. onBindViewHolder fetches the presenter for a row's item and connects it to the
 * holder. addRow and direct edits of items do not notify the RecyclerView; setItems and
 * updateItems do.
 */
package mvp;

import androidx.recyclerview.widget.RecyclerView;

import holders.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are each driven by a presenter. The presenter of an item is made once, by
 * createPresenter, and kept under the item's key, so a row rebound to the same item gets the same
 * presenter back with the state it had.
 *
 * @param <M> item type
 * @param <P> row presenter type
 * @param <H> row holder type
 */
public abstract class ListAdapter<M, P extends ListPresenter, H extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<H> {

    /**
     * The items in list order. The same list goes by both names.
     */
    protected final List<M> items = new ArrayList<>();
    /**
     * An alias of items: a change made through either name shows in both.
     */
    protected final List<M> rows = items;

    /**
     * Looked up by the key's equals and hashCode; a null key is allowed, as HashMap permits one.
     */
    private final Map<Object, P> presenters = new HashMap<>();

    protected abstract P createPresenter(M model);

    /**
     * Key under which an item's presenter is kept; items with equal keys share one presenter.
     * By default the item itself.
     */
    protected Object getItemId(M item) {
        // With this default, equal items share one presenter, and an item's equals and hashCode
        // must stay stable while its presenter is cached.
        return item;
    }

    protected Object getModelKey(M model) {
        // Defers to getItemId, so overriding either method changes the key used for both the cache
        // and the lookups in updateItems.
        return getItemId(model);
    }

    public P getPresenter(M model) {
        Object key = getModelKey(model);
        P presenter = presenters.get(key);
        // A presenter is created only on a cache miss; a hit returns the cached presenter as is,
        // even when the model passed in is newer.
        if (presenter == null) {
            presenter = createPresenter(model);
            presenters.put(key, presenter);
        }
        return presenter;
    }

    public M getItem(int position) {
        return items.get(position);
    }

    public List<M> getItems() {
        return items;
    }

    protected void addRow(M model) {
        // Adds without notifying the RecyclerView; the caller must notify it.
        items.add(model);
    }

    /**
     * Replaces all items; presenters of items that are gone are dropped.
     */
    public void setItems(Collection<M> newItems) {
        items.clear();
        // Every presenter is dropped, including those of items that stay, so each row gets a new
        // presenter at its next bind.
        presenters.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the items to the end of the list; an item whose key is already listed replaces the
     * listed one in place, and its presenter is made anew from it.
     */
    public void updateItems(Collection<M> newItems) {
        if (newItems == null) {
            return;
        }
        for (M item : newItems) {
            Object key = getModelKey(item);
            int index = indexOfKey(key);
            // Dropped in both branches. For example, with [A(k1), B(k2)] and new items [B2(k2),
            // C(k3)], the list becomes [A, B2, C] and the presenters for k2 and k3 are rebuilt
            // from B2 and C at their next bind.
            presenters.remove(key);
            if (index >= 0) {
                items.set(index, item);
            } else {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    private int indexOfKey(Object key) {
        // A linear scan per new item, so updating m items in a list of n costs about n times m key
        // comparisons.
        for (int i = 0; i < items.size(); i++) {
            Object other = getModelKey(items.get(i));
            // Matches a null key only with a null key, and any other key by equals.
            if (key == null ? other == null : key.equals(other)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Hands the row the presenter of its item. A BaseViewHolder row keeps the presenter and is
     * attached to it as its view, as a ListHolder does itself.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(H holder, int position) {
        P presenter = getPresenter(getItem(position));
        // A ListHolder attaches itself inside setPresenter; a BaseViewHolder is attached here; any
        // other holder type gets no presenter at all.
        if (holder instanceof ListHolder) {
            ((ListHolder<P>) holder).setPresenter(presenter);
        } else if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder<P>) holder).setPresenter(presenter);
            presenter.attachView(holder);
        }
    }
}
