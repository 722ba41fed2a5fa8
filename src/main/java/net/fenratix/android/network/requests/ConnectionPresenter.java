/*
 * Presents one connection-request row, whose RequestItem model holds a member that is either a
 * BasicUser or a Group. updateView picks how the row is drawn, and the connect actions send a
 * connection request through FollowRepository. The adapter passed in supplies two things: row
 * bookkeeping (beginRemoving, endRemoving, removeItem, cancelAccept) and the screen-level
 * ConnectionView listener. When a connect succeeds, the presenter updates the cached user or
 * notifies the screen, then drops the row. When it fails, the row leaves its removing state, stays
 * in the list, and the screen shows an error.
 */
package net.fenratix.android.network.requests;

import app.analytics.Provider2;
import app.network.follows.FollowRepository;
import app.rx.ReplyObserver;
import mvp.ListPresenter;
import net.fenratix.android.UserCache;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.responses.ConnectionResponse;
import net.fenratix.android.orgs.models.Group;

public class ConnectionPresenter extends ListPresenter<RequestItem, ConnectionNavigator> {
    private RequestsAdapter controller;
    private ConnectionView listener;

    public ConnectionPresenter(RequestsAdapter controller) {
        this.controller = controller;
        // The listener is read from the adapter once, here, so the adapter must already have it
        // when the presenter is built.
        listener = controller.getListener();
    }

    /**
     * Screen-level callbacks, separate from the per-row navigator. NetworkRequestsView extends
     * this, so the requests screen receives them.
     */
    interface ConnectionView {

        void onGroupConnected();

        void onInstitutionConnected();

        void showGroupProfile(Group group);

        void showUserProfile(BasicUser userWithIdentifier);

        void refreshContent();

        void showConnectError();

        void showGroupOptions(Group group);
    }

    @Override
    protected void updateView() {
        // A pending row shows as unavailable whatever its member is.
        if (model.pending) {
            getView().showUnavailable();
        } else if (model.member instanceof BasicUser) {
            getView().showUser((BasicUser) model.member);
        } else if (model.member.getType().toString().equals("institution")) {
            getView().showInstitution(((Group) model.member));
        } else {
            getView().showGroup(((Group) model.member));
        }
    }

    void dismiss() {
        controller.cancelAccept(model);
    }

    void connectUser() {
        final BasicUser user = (BasicUser) model.member;
        // The row is marked as being removed before the request goes out. sendConnection's
        // callbacks call endRemoving on both success and failure.
        controller.beginRemoving(model);

        sendConnection(user.getType().toString(), user.getId(), true);
    }

    void connectGroup() {
        final Group group = (Group) model.member;
        controller.beginRemoving(model);

        sendConnection(group.getType().toString(), group.getId(), true);
    }

    void openProfile() {
        if (model.member instanceof BasicUser) {
            listener.showUserProfile((BasicUser) model.member);
        } else if (model.member instanceof Group) {
            // Only the GROUP type opens a profile. Any other Group, for example an institution,
            // opens the options instead.
            if (model.member.getType() == Typeable.TargetType.GROUP) {
                listener.showGroupProfile((Group) model.member);
            } else {
                listener.showGroupOptions((Group) model.member);
            }
        }
    }

    void sendConnection(String type, String id, final boolean connect) {
        // The event is tracked before the request is sent, so it is recorded even when the request
        // later fails.
        AnalyticsTracker.trackEventWithTargets("Profile", connect ? "Connect" : "Disconnect", id, Provider2.ALL);
        disposables.add(FollowRepository.requestConnection(type, id, connect).subscribeWith(new ReplyObserver<ConnectionResponse>() {
            @Override
            public void onNext(ConnectionResponse value) {
                // The finished observer is taken out of the composite without being disposed.
                disposables.delete(this);
                if (connect) {
                    if (model.member instanceof BasicUser) {
                        BasicUser basicUser = (BasicUser) model.member;
                        // The status returned by the server is stored on the user, and that
                        // updated copy is written to UserCache.
                        basicUser.setConnectionStatus(value.getStatus());
                        UserCache.cacheUser(basicUser);

                        listener.refreshContent();
                    } else if (model.member instanceof Group) {
                        if (model.member.getType() == Typeable.TargetType.INSTITUTION) {
                            listener.onInstitutionConnected();
                        } else {
                            listener.onGroupConnected();
                        }
                    }
                }

                // The row is removed only on success. On error it stays in the list and can be
                // tried again.
                controller.endRemoving(model);
                controller.removeItem(model);
            }

            @Override
            public void onError(Throwable e) {
                disposables.delete(this);

                controller.endRemoving(model);
                listener.showConnectError();
            }

            @Override
            public void onComplete() {
            }
        }));
    }
}
