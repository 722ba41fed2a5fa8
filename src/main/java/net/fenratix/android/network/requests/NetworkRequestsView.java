/*
 * Screen contract for the requests list. It also takes ConnectionPresenter's callbacks, so one
 * screen serves both presenters.
 */
package net.fenratix.android.network.requests;

import java.util.List;

import promo.PromoView;

interface NetworkRequestsView extends PromoView, ConnectionPresenter.ConnectionView {
    void hideProgress();

    void showProgress();

    void showEmpty();

    void showRequests(List<RequestItem> requestItems);

    void showError(Throwable t);
}
