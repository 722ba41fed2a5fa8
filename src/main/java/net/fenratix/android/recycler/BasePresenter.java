/*
 * Adds attach and detach on top of the parent's attachView and detachView. Attach calls
 * deliverPending after the view is set, so a subclass can hand the new view what it queued while
 * it had none.
 */
package net.fenratix.android.recycler;

/**
 * Presenter of a recycler row whose only type parameter is its view. Attaching the view also hands
 * it what arrived while no view was attached ({@link #deliverPending()}).
 */
public abstract class BasePresenter<V> extends app.feed.promo.BasePresenter<Object, V> {

    public void attach(V view) {
        attachView(view);
        deliverPending();
    }

    public void detach() {
        detachView();
    }

    /**
     * Delivers what was kept while detached; the default keeps nothing.
     */
    protected void deliverPending() {
    }
}
