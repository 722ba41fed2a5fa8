package net.fenratix.android.network.requests;

import app.feed.promo.BasePresenter;
import app.network.follows.FollowRepository;
import java.util.List;

class NetworkRequestsPresenter extends BasePresenter<List<RequestItem>, NetworkRequestsView> {
    @Override
    public void attachView(NetworkRequestsView view) {
        super.attachView(view);
        // Every attach starts a new load, so the list is reloaded each time a view attaches.
        loadRequests();
    }

    void loadRequests() {
        getView().showProgress();

        disposables.b(FollowRepository
                .getNetworkMembers()
                .l0(new NetworkRequestsObserver(this))
        );
    }
}
