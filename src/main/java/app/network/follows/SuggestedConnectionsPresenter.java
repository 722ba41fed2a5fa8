/*
 * Reuses ConnectionsPresenter's model and paging, but pages the following list through
 * getFollowingPage and pushes results with showFollowing. Its loadNextPage does not check for
 * requests in flight, so loadMoreIfNeeded makes that check instead. updateUserSelection drops a
 * user from the model when following is turned off.
 */
package app.network.follows;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.responses.ResultPaginatedReply;

import app.streams.StreamObserver;

public class SuggestedConnectionsPresenter extends ConnectionsPresenter {

    @Override
    public void loadMoreIfNeeded(int position) {
        // Same 20-row prefetch rule as the base class, plus getTotalCount() == 0, so no second
        // page is requested while one is still in flight.
        if (
                model.getUsers() != null
                        && position >= model.getUsers().size() - 20
                        && model.getLoadedPage() + 1 < model.getPageCount()
                        && getTotalCount() == 0) {
            loadNextPage();
        }
    }

    @Override
    public void filter(String query) {
        model.setQuery(query);
        if (getView() != null)
            getView().showFollowing(model.getFilteredUsers());

    }

    /**
     * A followed user replaces its entry in place; an unfollowed user is removed, which shifts
     * later users down by one. Unknown users are ignored.
     */
    public void updateUserSelection(BasicUser user, boolean following) {
        int index = model.indexOfUser(user);

        if (index > -1) {
            if (following) {
                model.replaceUser(index, user);
            } else {
                model.removeUser(index);
            }
        }
    }

    @Override
    public int getTotalCount() {
        return subscriptions.size();
    }

    @Override
    public void loadNextPage() {
        if (model.getLoadedPage() > -1 && model.getLoadedPage() + 1 == model.getPageCount()) {
            return;
        }

        // With loadedPage -1 the request is for page 0; after page 0 it asks for page 1, and so on
        // up to pageCount - 1.
        final int page = model.getLoadedPage() > -1 ? model.getLoadedPage() + 1 : 0;
        // Only one observer drives the model, so replies arriving in a different order still set
        // loadedPage to whichever page replied last.
        subscriptions.add(FollowRepository.getFollowingPage(page).subscribeWith(new SuggestedPageObserver(page)));
    }

    private class SuggestedPageObserver extends StreamObserver<ResultPaginatedReply<User>> {

        int page;

        SuggestedPageObserver(int page) {
            this.page = page;
        }

        @Override
        public void onNext(ResultPaginatedReply<User> page) {
            // Removing itself first lets getTotalCount reach zero again, so loadMoreIfNeeded can
            // request the next page.
            SuggestedConnectionsPresenter.this.subscriptions.remove(this);
            SuggestedConnectionsPresenter.this.model.setLoadedPage(this.page);
            SuggestedConnectionsPresenter.this.model.setPageCount(page.getPages());
            SuggestedConnectionsPresenter.this.model.addUsers(page.getResults());

            if (SuggestedConnectionsPresenter.this.getView() != null)
                SuggestedConnectionsPresenter.this.getView().showFollowing(SuggestedConnectionsPresenter.this.model.getFilteredUsers());
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Throwable error) {
            SuggestedConnectionsPresenter.this.subscriptions.remove(this);
            // The view is checked for null, as in onNext.
            if (SuggestedConnectionsPresenter.this.getView() != null)
                SuggestedConnectionsPresenter.this.getView().showError(error.getLocalizedMessage());
        }
    }
}
