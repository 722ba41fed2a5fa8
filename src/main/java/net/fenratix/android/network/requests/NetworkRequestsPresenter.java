/*
 * Loads network requests as soon as a view attaches, handing the reply to NetworkRequestsObserver,
 * and forwards profile taps to the view.
 */
package net.fenratix.android.network.requests;

import app.feed.promo.BasePresenter;
import app.network.follows.FollowRepository;
import java.util.List;

class NetworkRequestsPresenter extends BasePresenter<List<RequestItem>, NetworkRequestsView> {
    @Override
    public void attachView(NetworkRequestsView view) {
        super.attachView(view);
        loadRequests();
    }

    /**
     * A tapped member's profile opens through the attached view.
     */
    void onUserSelected(Object userId) {
        // A tap that arrives while no view is attached is ignored.
        if (getView() != null) getView().showProfile(userId);
    }

    void loadRequests() {
        // Calls the view without a null check, so it must run while a view is attached. attachView
        // meets this by calling it after super.attachView.
        getView().showProgress();

        disposables.add(FollowRepository
                .getNetworkMembers()
                .subscribeWith(new NetworkRequestsObserver(this))
        );
    }
}
