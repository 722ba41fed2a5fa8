/*
 * Pages the follower list into a UserList model and pushes the filtered result to a
 * NetworkFollowsView. Scrolling calls loadMoreIfNeeded, which calls loadNextPage; that requests
 * one page, and a PageObserver writes the reply into the model and refreshes the view. The
 * inherited subscriptions list also counts requests in flight: each request is added on subscribe
 * and removed by its observer on reply or error, and getTotalCount reports its size.
 */
package app.network.follows;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ResultPaginatedReply;

import app.feed.promo.BasePresenter;
import app.streams.StreamObserver;

public class ConnectionsPresenter extends BasePresenter<UserList, NetworkFollowsView> {

    public ConnectionsPresenter() {
        setModel(new UserList());
    }

    /**
     * Prefetches once the position is within 20 rows of the end and more pages remain. For
     * example, with 50 users, loadedPage 1 and pageCount 3, position 30 qualifies because 30 >= 30
     * and 2 < 3.
     */
    public void loadMoreIfNeeded(int position) {
        if (
                model.getUsers() != null
                        && position >= model.getUsers().size() - 20
                        && model.getLoadedPage() + 1 < model.getPageCount()) {
            loadNextPage();
        }
    }

    /**
     * A tapped user's profile opens through the attached view.
     */
    public void onUserSelected(Object userId) {
        if (getView() != null)
            getView().showProfile(userId);
    }

    public void filter(String query) {
        model.setQuery(query);
        if (getView() != null)
            getView().showFollowers(model.getFilteredUsers());

    }

    /**
     * Looks the user up in the unfiltered list and replaces that entry in place; an unknown user
     * is ignored, and the view is not refreshed here.
     */
    public void updateUser(BasicUser user) {
        int index = model.indexOfUser(user);

        if (index >= 0) {
            model.replaceUser(index, user);
        }
    }

    public int getTotalCount() {
        return subscriptions.size();
    }

    /**
     * Unlike the index used in updateUser, this one is into the filtered list, which is the list
     * the view shows.
     */
    public int indexOfUser(BasicUser user) {
        return model.indexOfFilteredUser(user);
    }


    public void loadNextPage() {
        // loadedPage -1 means no page is loaded yet. When loadedPage + 1 equals pageCount, the last
        // page has arrived. Pages start at 0.
        if (model.getLoadedPage() > -1 && model.getLoadedPage() + 1 == model.getPageCount()) {
            return;
        }

        // loadedPage only advances in onNext, so no new page is requested while one is in flight.
        if (getTotalCount() > 0) {
            return;
        }

        // The first request asks for page 0; after page 2 has loaded, the next request is for page
        // 3.
        final int page = model.getLoadedPage() > -1 ? model.getLoadedPage() + 1 : 0;
        subscriptions.add(FollowRepository.getFollowersPage(page).subscribeWith(new PageObserver(page)));
    }

    private class PageObserver extends StreamObserver<ResultPaginatedReply<User>> {

        int page;

        PageObserver(int page) {
            this.page = page;
        }

        @Override
        public void onNext(ResultPaginatedReply<User> page) {
            // Removing itself first drops getTotalCount back to zero, so the next loadNextPage
            // call is no longer blocked.
            ConnectionsPresenter.this.subscriptions.remove(this);
            ConnectionsPresenter.this.model.setLoadedPage(this.page);
            ConnectionsPresenter.this.model.setPageCount(page.getPages());
            ConnectionsPresenter.this.model.addUsers(page.getResults());

            if (ConnectionsPresenter.this.getView() != null)
                ConnectionsPresenter.this.getView().showFollowers(ConnectionsPresenter.this.model.getFilteredUsers());
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Throwable error) {
            ConnectionsPresenter.this.subscriptions.remove(this);
            // As in onNext, the error is only shown while a view is attached.
            if (ConnectionsPresenter.this.getView() != null)
                ConnectionsPresenter.this.getView().showError(error.getLocalizedMessage());
        }
    }
}
