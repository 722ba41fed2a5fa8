/*
 * A row holder that keeps a presenter of any type and, when it is a ListPresenter, becomes its
 * view. bindPresenter releases the previous presenter before taking the new one. unbindPresenter
 * detaches the presenter only while it still points at this row, because one keyed presenter can
 * move between rows as they scroll.
 */
package mvp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that is the view of its presenter. The adapter hands the row its presenter on bind; the
 * row attaches itself as the presenter's view, which renders the presenter's model into it.
 *
 * @param <P> the presenter type
 */
public abstract class PresenterViewHolder<P> extends RecyclerView.ViewHolder {

    protected P presenter;

    public PresenterViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public void bindPresenter(P presenter) {
        // A recycled row first lets go of the presenter it showed before.
        unbindPresenter();
        this.presenter = presenter;
        // A presenter that is not a ListPresenter is stored but never attached.
        if (presenter instanceof ListPresenter) {
            ((ListPresenter<?, Object>) presenter).attachView(this);
        }
    }

    public void unbindPresenter() {
        if (presenter instanceof ListPresenter) {
            ListPresenter<?, ?> listPresenter = (ListPresenter<?, ?>) presenter;
            // Only the row the presenter still shows detaches it.
            if (listPresenter.getView() == this) {
                listPresenter.detachView();
            }
        }
        // Cleared even when the presenter was left attached to another row.
        presenter = null;
    }

    public P getPresenter() {
        return presenter;
    }
}
