/*
 * Keeps the items in a list and one presenter per item key in a map. Presenters are created lazily
 * when a row is bound and are handed the row as their view. A second map from row to presenter
 * lets a recycled or rebound row detach its old presenter, and lets whole-list replacement detach
 * every bound presenter first. Updates, replacements and removals find items by key with a linear
 * scan.
 */
package recycler;

import androidx.recyclerview.widget.RecyclerView;

import holders.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mvp.ListPresenter;

/**
 * List adapter that keeps one presenter per item, found by the item's key, so a row's state
 * survives scrolling and rebinding. Subclasses make the presenters (createItem or createPresenter)
 * and the rows; the key is the item itself unless getKey or getItemKey says otherwise.
 *
 * @param <M>  the item type
 * @param <P>  the presenter of one item
 * @param <VH> the row, which is the presenter's view
 */
public abstract class BaseListAdapter<M, P extends ListPresenter, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * The items in list order. The same list goes by both names.
     */
    protected final List<M> items = new ArrayList<>();
    /**
     * This is an alias of items, not a copy, so changes through either name are seen by both.
     */
    protected final List<M> models = items;

    /**
     * Presenters by item key, filled on first request and cleared by setItems.
     */
    private final Map<Object, P> presenters = new HashMap<>();

    /**
     * The presenter each bound row shows, so a recycled row first leaves its previous presenter.
     */
    private final Map<VH, P> boundRows = new HashMap<>();

    protected P createItem(M model) {
        return createPresenter(model);
    }

    /**
     * The default throws, so a subclass must override createItem or this method.
     */
    protected P createPresenter(M model) {
        throw new UnsupportedOperationException(getClass().getName() + " makes no item presenters");
    }

    protected Object getKey(M model) {
        return getItemKey(model);
    }

    /**
     * Keys fall back to the item itself, so its equals and hashCode decide identity.
     */
    protected Object getItemKey(M model) {
        return model;
    }

    protected M getItemAt(int position) {
        return items.get(position);
    }

    public P getPresenter(M model) {
        Object key = getKey(model);
        P presenter = presenters.get(key);
        if (presenter == null) {
            // A key seen for the first time gets a new presenter, which is reused for every later
            // bind.
            presenter = createItem(model);
            presenters.put(key, presenter);
        }
        return presenter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces all items; the presenters of the old items are dropped.
     */
    public void setItems(Collection<? extends M> newItems) {
        // Detaches bound presenters before the map is cleared, while boundRows still names them.
        releaseRows();
        items.clear();
        presenters.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void submitList(Collection<? extends M> newItems) {
        setItems(newItems);
    }

    /**
     * Appends the items not listed yet; an item whose key is already listed keeps its place.
     */
    public void addItems(Collection<? extends M> newItems) {
        if (newItems == null) {
            return;
        }
        int start = items.size();
        for (M item : newItems) {
            // indexOfKey also sees items added earlier in this loop, so a key repeated within
            // newItems is added once. Example: with A listed, adding A, B, B appends a single B.
            if (indexOfKey(getKey(item)) < 0) {
                items.add(item);
            }
        }
        // Only the appended tail is announced; when nothing is new, the count is 0.
        notifyItemRangeInserted(start, items.size() - start);
    }

    /**
     * Hands the changed item to its presenter and redraws its row; an item that is not listed is
     * ignored.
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
            // The existing presenter keeps its state and view and only receives the new model.
            presenter.setModel(item);
        }
        notifyItemChanged(index);
    }

    /**
     * Puts the item in place of the listed one with the same key; its presenter is made anew from
     * it when the row is drawn again.
     */
    public void replaceItem(M item) {
        Object key = getKey(item);
        int index = indexOfKey(key);
        if (index < 0) {
            return;
        }
        items.set(index, item);
        P presenter = presenters.remove(key);
        if (presenter != null) {
            // The dropped presenter is detached before the redraw, and onBindViewHolder then
            // creates a new one for the key.
            presenter.detachView();
        }
        notifyItemChanged(index);
    }

    /**
     * Takes the item's row out of the list; an item that is not listed is ignored.
     */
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

    private int indexOfKey(Object key) {
        for (int i = 0; i < items.size(); i++) {
            Object other = getKey(items.get(i));
            // Null keys match only null keys; other keys are compared with equals.
            if (key == null ? other == null : key.equals(other)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands the row the presenter of its item; the presenter then renders the item into it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        P presenter = getPresenter(getItemAt(position));
        P previous = boundRows.put(holder, presenter);
        // A reused row that showed another presenter detaches it first. Rebinding the same
        // presenter leaves it attached.
        if (previous != null && previous != presenter) {
            previous.detachView();
        }
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder<P>) holder).setPresenter(presenter);
        }
        presenter.attachView(holder);
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        P presenter = boundRows.remove(holder);
        // A presenter still shown by another row stays attached.
        if (presenter != null && !boundRows.containsValue(presenter)) {
            presenter.detachView();
        }
    }

    private void releaseRows() {
        for (P presenter : boundRows.values()) {
            presenter.detachView();
        }
        boundRows.clear();
    }
}
