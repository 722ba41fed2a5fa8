/*
 * Presenter for one row of the members list, rendering its NetworkMember as a description, a
 * subtitle or a user with connect controls. For user rows it picks the connect state from the
 * cached current user and the member's connection status; sendConnectionRequest updates the row at
 * once, then marks the member SENT when the request returns. publish forwards row events on
 * EventBus channel 3, where the fragment listens.
 */
package net.fenratix.android.orgs.details.info;

import android.app.Application;

import app.feed.promo.BasePresenter;
import app.network.follows.FollowRepository;

import events.EventBus;
import io.reactivex.observers.DisposableObserver;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.ConnectionStatus;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.network.NetworkMember;

class GroupMemberPresenter extends BasePresenter<NetworkMember, GroupInfoView> {
    private final Application application;
    /**
     * Set by the adapter from RowType ordinals; consulted only when the model is not a BasicUser.
     */
    private int viewType;

    GroupMemberPresenter(Application application) {
        this.application = application;
    }

    @Override
    protected void updateView() {
        if (model instanceof BasicUser) {
            renderUser((BasicUser) model);
        } else if (viewType == GroupMembersAdapter.RowType.DESCRIPTION.ordinal()) {
            view().showDescription(model.getTitle());
        } else {
            view().showSubtitle(model.getTitle());
        }
    }

    private void renderUser(BasicUser user) {
        String currentUserId = UserRepository.getCachedUser2(application).getId();
        // No connect controls are shown on the signed-in user's own row, nor when the cached user
        // has no id.
        if (currentUserId != null && !currentUserId.equals(user.getId())) {
            if (user.getConnectionStatus() == ConnectionStatus.CONFIRMED) {
                view().showConnected();
            } else if (user.getConnectionStatus() == ConnectionStatus.SENT) {
                view().showPendingState();
            } else if (user.getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
                view().showConnectButton();
            } else {
                view().hideConnectStatuses();
            }
        } else {
            view().hideConnectStatuses();
        }
        view().bindUser(user);
    }

    void setViewType(int viewType) {
        this.viewType = viewType;
    }

    void publish(Object payload) {
        EventBus.post(3, payload);
    }

    void requestConnect() {
        view().requestConnect(model.getId());
    }

    void sendConnectionRequest() {
        view().showConnecting();
        view().hideConnectButton();
        DisposableObserver<ConnectionResponse> connectionReplyObserver = new DisposableObserver<ConnectionResponse>() {
            @Override
            public void onNext(ConnectionResponse connection) {
                // delete takes the finished observer out of the composite without disposing it.
                disposables.delete(this);

                ((BasicUser) model).setConnectionStatus(ConnectionStatus.SENT);

                // The status is stored on the model even if the view has detached, so a later
                // rebind shows the pending state through renderUser.
                if (view() != null) {
                    view().hideConnecting();
                    view().showPending();
                }
            }

            @Override
            public void onError(Throwable e) {
                disposables.delete(this);

                if (view() != null) {
                    view().hideConnecting();
                    view().showConnectError();
                }
            }

            @Override
            public void onComplete() {

            }

        };

        // Valid only on user rows: the model must be a BasicUser, or this cast throws.
        BasicUser member = (BasicUser) model;
        disposables.add(FollowRepository
                .requestConnection("user", member.getId(), true)
                .subscribeWith(connectionReplyObserver));
    }
}
