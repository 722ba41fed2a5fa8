/*
 * Serves NetworkFragment's hub through a UserListView. One request fetches the first user page for
 * its total, and another fetches the suggested users; both are kept in the inherited subscriptions
 * list.
 */
package app.network.follows;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.ResultPaginatedReply;

import app.feed.promo.BasePresenter;

class NetworkPresenter extends BasePresenter<Object, UserListView> {


    NetworkPresenter() {
        setModel("");
    }

    /**
     * A tapped suggested user's profile opens through the attached view.
     */
    void selectUser(BasicUser user) {
        if (getView() != null) getView().showProfile(user);
    }

    void loadFirstPage() {
        // Requests page 1; the view uses only the reply's total, for the connections badge.
        subscriptions.add(FollowRepository.getUserPage(1)
                .subscribeWith(new ViewObserver<ResultPaginatedReply<User>>(getView()) {
                    @Override
                    protected void onReply(ResultPaginatedReply<User> page) {
                        NetworkPresenter.this.getView().showUsersPage(page);
                    }
                }));
    }

    void loadSuggestedUsers() {
        subscriptions.add(FollowRepository.getSuggestedUsers()
                .subscribeWith(new ViewObserver<ResultPaginatedReply<User>>(getView()) {
                    @Override
                    protected void onReply(ResultPaginatedReply<User> page) {
                        NetworkPresenter.this.getView().showUsers(page.getResults());
                    }
                }));
    }
}
