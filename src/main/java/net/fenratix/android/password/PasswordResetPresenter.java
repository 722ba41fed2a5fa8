/*
 * Sends a password reset request for an email and, when a reply arrives, tells the view attached
 * at that moment that the link was sent. The subscription is kept in disposables.
 */
package net.fenratix.android.password;

import mvp.ListPresenter;

import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.Reply;

class PasswordResetPresenter extends ListPresenter<User, PasswordResetView> {

    @Override
    protected void onViewDetached() {}

    void requestReset(String email) {
        disposables.add(UserRepository.requestPasswordReset(email).subscribeWith( new ViewObserver<Reply>(getView()) {
            @Override
            protected void onReply(Reply reply) {
                // Read again because the view may have been detached since the request started.
                if (PasswordResetPresenter.this.getView() != null) {
                    PasswordResetPresenter.this.getView().onResetLinkSent(email);
                }
            }
        }));
    }
}
