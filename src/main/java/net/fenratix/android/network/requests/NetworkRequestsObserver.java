/*
 * Handles the network-members reply for NetworkRequestsPresenter. It first hides progress, then
 * shows either an empty state or the request list, with each NetworkMember wrapped in a
 * RequestItem. The wrapped list becomes the presenter's model before the view receives it. On
 * error, progress is hidden and the throwable goes to the view.
 */
package net.fenratix.android.network.requests;

import app.rx.ReplyObserver;
import io.reactivex.Observable;

import net.fenratix.android.api.responses.ResultPaginatedReply;
import net.fenratix.android.network.NetworkMember;

class NetworkRequestsObserver extends ReplyObserver<ResultPaginatedReply<NetworkMember>> {
    final NetworkRequestsPresenter presenter;

    NetworkRequestsObserver(NetworkRequestsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(ResultPaginatedReply<NetworkMember> reply) {
        presenter.getView().hideProgress();

        // A null result list and an empty one are treated the same: the empty state is shown and
        // the model is left as it was.
        if (reply.getResults() == null || reply.getResults().size() == 0) {
            presenter.getView().showEmpty();
            return;
        }

        // No scheduler is applied, so this chain runs synchronously and the model is set before
        // onNext returns.
        Observable.fromIterable(reply.getResults())
                .map(RequestItem::new)
                .toList()
                .subscribe(
                        requestItems -> {
                            presenter.setModel(requestItems);

                            presenter.getView().showRequests(requestItems);
                        }
                );
    }

    @Override
    public void onError(Throwable t) {
        presenter.getView().hideProgress();
        presenter.getView().showError(t);
    }

    @Override
    public void onComplete() {
    }
}
