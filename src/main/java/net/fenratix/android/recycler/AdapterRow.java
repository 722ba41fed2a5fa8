/*
 * BaseItemAdapter calls setItem when an item changes, attachView when a row binds, and detachView
 * when a row is recycled, replaced or removed.
 */
package net.fenratix.android.recycler;

/**
 * Presenter of one row of a {@link BaseItemAdapter}: it is handed the row's item, and the row's
 * view holder while the row is bound.
 *
 * @param <M> the item the row shows
 * @param <V> the row's view
 */
public interface AdapterRow<M, V> {

    void setItem(M item);

    void attachView(V view);

    void detachView();
}
