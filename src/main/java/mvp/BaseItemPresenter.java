/*
 * Adapts ListPresenter to list rows. It mirrors the model into item and routes the bindView step
 * of rendering to the bindItem hook. Subclasses override bindItem or updateView. getHolder and
 * getBinder both return the attached view.
 */
package mvp;

import net.fenratix.android.recycler.AdapterRow;

/**
 * Presenter of one list item: the item is the model, and the row showing it is the view (its
 * holder, or binder). Setting the item or binding a row renders the item once both are there.
 *
 * @param <M> the item type
 * @param <V> the row's view
 */
public abstract class BaseItemPresenter<M, V> extends ListPresenter<M, V> implements AdapterRow<M, V> {

    /**
     * The item this row shows; the same object as the model.
     */
    protected M item;

    @Override
    public void setModel(M model) {
        // item is set before super.setModel because the superclass renders at once when a view is
        // attached, and bindItem must already see the new item.
        this.item = model;
        super.setModel(model);
    }

    /**
     * Hands the presenter a new version of its item and renders it.
     */
    public void update(M item) {
        // Same as setModel: stores the item and re-renders it if a row is attached.
        setModel(item);
    }

    public M getItem() {
        return item;
    }

    /**
     * The row view holder this presenter draws into; null while no row is bound.
     */
    public V getHolder() {
        return view;
    }

    public V getBinder() {
        return view;
    }

    @Override
    protected void bindView() {
        bindItem();
    }

    /**
     * Pushes the item into the bound row; runs whenever both are set.
     */
    protected void bindItem() {
    }
}
