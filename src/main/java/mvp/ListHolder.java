/*
 * A row holder that takes a ListPresenter from the adapter and makes itself that presenter's view.
 * Attaching renders the presenter's model into the row when one is set.
 */
package mvp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a {@link ListAdapter}: the view of one row presenter. The adapter hands the row the
 * presenter of the item it shows; the row attaches itself to it as its view.
 */
public abstract class ListHolder<P extends ListPresenter> extends RecyclerView.ViewHolder {

    /**
     * Null until the adapter binds the row.
     */
    protected P presenter;

    public ListHolder(View itemView) {
        super(itemView);
    }

    /**
     * A recycled row first leaves the presenter of its previous item, so that presenter no longer
     * draws into it.
     */
    @SuppressWarnings("unchecked")
    public void setPresenter(P presenter) {
        // When the same presenter is set again, nothing is detached, and attachView below runs the
        // attach hooks and renders again.
        if (this.presenter != null && this.presenter != presenter) {
            this.presenter.detachView();
        }
        this.presenter = presenter;
        // The presenter must not be null; the call on it here would throw.
        presenter.attachView(this);
    }
}
