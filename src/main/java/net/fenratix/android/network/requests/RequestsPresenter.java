/*
 * Presenter for the pending-requests screen, with the loaded list as its model. reload runs each
 * time a view attaches. It shows the loading state, subscribes to the view's RequestLoader, and
 * then shows either the requests or the empty state.
 */
package net.fenratix.android.network.requests;

import java.util.List;

import io.reactivex.observers.DisposableObserver;

import mvp.ListPresenter;

/**
 * Loads the pending requests through the view's loader each time a view attaches, and opens the
 * profiles the rows ask for.
 */
class RequestsPresenter extends ListPresenter<List<RequestItem>, RequestsView> {

    @Override
    protected void onViewAttached() {
        reload();
    }

    void reload() {
        // Without a view there is no loader to ask, so nothing is loaded.
        if (getView() == null) return;
        getView().showLoading();
        disposables.add(getView().getLoader().loadRequests()
            .subscribeWith(new DisposableObserver<List<RequestItem>>() {
                @Override
                public void onNext(List<RequestItem> requests) {
                    // The model is updated even when the view has gone, so a late result is still
                    // kept.
                    setModel(requests);
                    if (getView() == null) return;
                    if (requests.isEmpty()) {
                        getView().showNoRequests();
                    } else {
                        getView().showRequests(requests);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (getView() != null) getView().showError(e);
                }

                @Override
                public void onComplete() {
                }
            }));
    }

    void openUser(String userId) {
        if (getView() != null) getView().openProfile(userId);
    }
}
