/*
 * Keeps the item list, a cache of row presenters keyed by getKey, and a link from each bound view
 * holder to the presenter it shows. Binding looks up or creates the item's presenter, detaches
 * whatever other presenter that holder showed, and then attaches the holder. Recycling a holder,
 * or replacing the whole list, detaches those presenters again. Removing an item drops its cached
 * presenter, and updating an item hands the new item to its cached presenter.
 */
package net.fenratix.android.recycler;

import androidx.recyclerview.widget.RecyclerView;

import holders.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are each drawn by a row presenter ({@link AdapterRow}). An item's presenter is
 * made once and kept under the item's key, so a row that scrolls away and back gets the same
 * presenter, with its state, again.
 *
 * Subclasses make the presenters with createPresenter (or createItem) and give the key with getKey
 * (or toItem); the key is the item itself unless they say otherwise.
 *
 * @param <M>  the item type
 * @param <P>  the row presenter type
 * @param <VH> the row view holder type, which is the presenter's view
 */
public abstract class BaseItemAdapter<M, P extends AdapterRow, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected final List<M> items = new ArrayList<>();
    /**
     * A presenter stays in this cache after its row scrolls off. It leaves only when removeItem
     * takes its item out or setItems replaces the whole list.
     */
    protected final Map<Object, P> presenters = new HashMap<>();

    /**
     * The presenter each bound row shows, so a recycled row first leaves its previous presenter.
     */
    private final Map<VH, P> boundRows = new HashMap<>();

    /**
     * By default this falls through to toItem, so a subclass may override either one. If it
     * overrides neither, the item is its own key, and keys are compared with equals.
     */
    protected Object getKey(M item) {
        return toItem(item);
    }

    protected Object toItem(Object data) {
        return data;
    }

    @SuppressWarnings("unchecked")
    protected P createPresenter(M item) {
        return (P) createItem(item);
    }

    /**
     * Reached only when a subclass overrides neither createPresenter nor createItem, so the first
     * bind throws this exception.
     */
    protected AdapterRow createItem(Object data) {
        throw new UnsupportedOperationException(getClass().getName() + " makes no row presenters");
    }

    /**
     * The presenter is created on the first request for a key and reused for every later item with
     * an equal key.
     */
    public P getPresenter(M item) {
        Object key = getKey(item);
        P presenter = presenters.get(key);
        if (presenter == null) {
            presenter = createPresenter(item);
            presenters.put(key, presenter);
        }
        return presenter;
    }

    /**
     * The key of the item; the caller keeps it to find the row again later.
     */
    public Object getGroupId(M item) {
        return getKey(item);
    }

    public M getItem(int position) {
        return items.get(position);
    }

    public List<M> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces all items and forgets the presenters of the old ones.
     */
    public void setItems(Collection<? extends M> newItems) {
        // Bound presenters are detached before the cache is cleared, because once the mapping is
        // gone nothing else would detach them.
        releaseRows();
        items.clear();
        presenters.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the items not listed yet; an item whose key is already listed keeps its place.
     */
    public void addItems(Collection<? extends M> newItems) {
        if (newItems == null) {
            return;
        }
        // Items whose key is already listed, or that repeat within newItems, are skipped, and the
        // inserted range counts only what was appended. For example, with a, b, c listed, adding
        // b, d, d appends one d and reports one insert at position 3.
        int start = items.size();
        for (M item : newItems) {
            if (indexOfKey(getKey(item)) < 0) {
                items.add(item);
            }
        }
        notifyItemRangeInserted(start, items.size() - start);
    }

    /**
     * Puts the changed item in place of the listed one with the same key, hands it to its
     * presenter and redraws the row; an item that is not listed is ignored.
     */
    @SuppressWarnings("unchecked")
    public void updateItem(M item) {
        Object key = getKey(item);
        int index = indexOfKey(key);
        if (index < 0) {
            return;
        }
        items.set(index, item);
        P presenter = presenters.get(key);
        if (presenter != null) {
            presenter.setItem(item);
        }
        notifyItemChanged(index);
    }

    public void removeItem(M item) {
        Object key = getKey(item);
        int index = indexOfKey(key);
        if (index < 0) {
            return;
        }
        items.remove(index);
        P presenter = presenters.remove(key);
        if (presenter != null) {
            presenter.detachView();
        }
        notifyItemRemoved(index);
    }

    /**
     * This is a linear scan that calls getKey on every item, so updateItem and removeItem take
     * time in proportion to the list length. It returns -1 when no item has the key.
     */
    private int indexOfKey(Object key) {
        for (int i = 0; i < items.size(); i++) {
            Object other = getKey(items.get(i));
            if (key == null ? other == null : key.equals(other)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands the row the presenter of its item; the presenter then draws the item into it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        P presenter = getPresenter(items.get(position));
        // A holder reused for another item still maps to its old presenter here. That old
        // presenter is detached unless it is the same one, as when a row is rebound after
        // notifyItemChanged.
        P previous = boundRows.put(holder, presenter);
        if (previous != null && previous != presenter) {
            previous.detachView();
        }
        // Only BaseViewHolder rows are told their presenter; other holders are just attached.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder<P>) holder).setPresenter(presenter);
        }
        presenter.attachView(holder);
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        P presenter = boundRows.remove(holder);
        // The same presenter can be mapped from more than one holder at once. It is detached only
        // when no remaining holder maps to it.
        if (presenter != null && !boundRows.containsValue(presenter)) {
            presenter.detachView();
        }
    }

    /**
     * Detaches every presenter still shown by a holder and forgets all holder links. setItems
     * calls this before it clears the cache.
     */
    private void releaseRows() {
        for (P presenter : boundRows.values()) {
            presenter.detachView();
        }
        boundRows.clear();
    }
}
