/*
 * Presenter for the network screen, holding one view reference and one CompositeDisposable.
 * refresh asks FollowRepository for page 1 of the user's connections, and loadUsers asks it for
 * suggestions. Each result or error goes to whatever view is attached when it arrives. connect
 * hands a user to the view's ConnectionHelper.
 */
package net.fenratix.android.network;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ResultPaginatedReply;

import app.network.follows.FollowRepository;

/**
 * Loads the network screen's data: the connection total and the suggested users. Results go to the
 * view attached when they arrive and are dropped while none is.
 */
class NetworkPresenter {
    /**
     * Collects the observers of both requests; refresh and loadUsers each add one per call, so
     * repeated calls add more.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private NetworkView view;

    void attach(NetworkView view) {
        this.view = view;
    }

    /**
     * Requests already running still finish; their results are dropped.
     */
    void detach() {
        this.view = null;
    }

    /**
     * Reloads the connection total from the first page of the user's connections.
     */
    void refresh() {
        subscriptions.add(FollowRepository.getUserPage(1)
            .subscribeWith(new DisposableObserver<ResultPaginatedReply<User>>() {
                @Override
                public void onNext(ResultPaginatedReply<User> page) {
                    // The whole page goes to the view, which takes the total from it; the results
                    // are not read here.
                    if (view != null) view.onUsersLoaded(page);
                }

                @Override
                public void onError(Throwable e) {
                    if (view != null) view.showError(e.getLocalizedMessage());
                }

                @Override
                public void onComplete() {
                }
            }));
    }

    void loadUsers() {
        subscriptions.add(FollowRepository.getSuggestedUsers()
            .subscribeWith(new DisposableObserver<ResultPaginatedReply<User>>() {
                @Override
                public void onNext(ResultPaginatedReply<User> page) {
                    // Only the results list is passed on; the page's other fields are not used.
                    if (view != null) view.onSuggestionsLoaded(page.getResults());
                }

                @Override
                public void onError(Throwable e) {
                    if (view != null) view.showError(e.getLocalizedMessage());
                }

                @Override
                public void onComplete() {
                }
            }));
    }

    void connect(BasicUser user) {
        // Connecting needs the view's helper, so the call is dropped while no view is attached.
        if (view != null) view.getHelper().connect(user);
    }
}
