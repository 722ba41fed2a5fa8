/*
 * Presenter for ConnectionsFrag's list. It keeps a user id as its model and, each time a view
 * attaches, requests page 1 of that user's connections, or the signed-in user's own when the id is
 * null. It then forwards the results or the error message to whichever view is attached at that
 * moment.
 */
package net.fenratix.android.network;

import androidx.annotation.Nullable;

import mvp.ListPresenter;

import net.fenratix.android.api.ApiCallback;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.responses.ResultList;

import retrofit.RetrofitError;

/**
 * Loads the first page of a user's connections for {@link ConnectionsFrag}; the model is that
 * user's id, or null for the signed-in user's own connections.
 */
class ConnectionsPresenter extends ListPresenter<String, ConnectionsView> {

    ConnectionsPresenter(String userId) {
        // Stored as the ListPresenter model, which onViewAttached reads to choose between the two
        // requests.
        this.model = userId;
    }

    /**
     * Every attach loads the list again, so a screen that comes back shows the current
     * connections. A result that arrives while no view is attached is dropped.
     */
    @Override
    protected void onViewAttached() {
        ApiCallback<ResultList<BasicUser>> callback = new ApiCallback<ResultList<BasicUser>>() {
            @Override
            public void onSuccess(ResultList<BasicUser> result) {
                if (getView() != null) {
                    getView().onConnectionsLoaded(result.getResults());
                }
            }

            @Override
            public void onError(@Nullable RetrofitError error, String message) {
                if (getView() != null) {
                    getView().showError(message);
                }
            }
        };
        // Only page 1 is requested here, so a view receives at most the first page.
        if (model != null) {
            ColleaguesApi.loadConnections(model, 1, callback);
        } else {
            ColleaguesApi.loadConnections(1, callback);
        }
    }

    /**
     * Forwards the tapped id unchanged; nothing happens while no view is attached.
     */
    void onUserSelected(Object userId) {
        if (getView() != null) {
            getView().openProfile(userId);
        }
    }
}
