/*
 * A presenter that holds three things: the model, the data, and a nullable view. Rendering goes
 * through refreshView, which runs updateView, bindView, onBindView and onBind in that order, and
 * only when both the model and the view are set. attachView runs onViewAttached and onViewReady,
 * then deliverResults if there is data, then refreshView. detachView runs its three hooks only
 * when a view was attached. setData and setAdapterData write the same field, as do setModel and
 * setItem for the model.
 */
package mvp;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base presenter for a screen or for one row of a list. It holds a model and, while a view is
 * attached, the view. Setting the model or attaching a view renders the model as soon as both are
 * there, so a row presenter can get its item before or after its view holder.
 *
 * Subclasses override only the hooks they need; every hook does nothing here.
 */
public abstract class ListPresenter<M, V> {

    /**
     * The item this presenter shows.
     */
    protected M model;

    /**
     * The loaded results a list presenter hands to its view through deliverResults.
     */
    protected M data;

    /**
     * Null while no view is attached, so callbacks that arrive later must check getView().
     */
    protected V view;

    /**
     * Requests started by the presenter. The same bag goes by both names.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * An alias of disposables: one bag under two names.
     */
    protected final CompositeDisposable subscriptions = disposables;

    public void attachView(V view) {
        this.view = view;
        onViewAttached();
        onViewReady();
        if (data != null) {
            // Data is delivered only on attach; setData alone does not push it to an attached
            // view.
            deliverResults();
        }
        // Runs after deliverResults, so a subclass can render the model with the data already in
        // place.
        refreshView();
    }

    /**
     * The hooks run while the view is still attached; the view is dropped afterwards. Running
     * requests are kept, so their results reach the next attached view.
     */
    public void detachView() {
        // The guard makes the hooks run once, however many times detachView is called.
        if (view != null) {
            onViewDetached();
            onDetach();
            onUnbind();
        }
        this.view = null;
    }

    public V getView() {
        return view;
    }

    protected V view() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public M getModel() {
        return model;
    }

    public void setModel(M model) {
        this.model = model;
        // Setting a null model leaves the current rendering as is, because refreshView requires a
        // model.
        refreshView();
    }

    public void setItem(M item) {
        setModel(item);
    }

    public M getData() {
        return data;
    }

    public void setData(M data) {
        this.data = data;
    }

    public M getAdapterData() {
        return data;
    }

    public void setAdapterData(M data) {
        this.data = data;
    }

    private void refreshView() {
        // Both must be present; a model set before the view waits for attachView, and a view
        // attached before the model waits for setModel.
        if (view != null && model != null) {
            updateView();
            bindView();
            onBindView();
            onBind();
        }
    }

    /**
     * Renders the model into the view; runs whenever both are set.
     */
    protected void updateView() {
    }

    protected void bindView() {
    }

    protected void onBindView() {
    }

    protected void onBind() {
    }

    /**
     * Runs on every attach, with or without a model.
     */
    protected void onViewAttached() {
    }

    protected void onViewReady() {
    }

    /**
     * Hands the loaded data to the view; runs on attach once there is data.
     */
    protected void deliverResults() {
    }

    protected void onViewDetached() {
    }

    protected void onDetach() {
    }

    protected void onUnbind() {
    }

    protected void initialize() {
    }

    protected void load() {
    }

    protected void onSessionReset() {
    }

    protected void onDestroy() {
    }

    protected void release() {
    }
}
