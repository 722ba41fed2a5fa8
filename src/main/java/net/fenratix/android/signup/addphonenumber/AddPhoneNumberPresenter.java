/*
 * Sends the E.164 number through UserRepository.addPhoneNumber and passes the reply to the
 * attached view, either to start code entry or to report a failure. The subscription is kept in
 * the presenter's disposables.
 */
package net.fenratix.android.signup.addphonenumber;

import mvp.ListPresenter;

import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;

public class AddPhoneNumberPresenter extends ListPresenter<Object, AddPhoneNumberView> {
    void requestVerification(String phoneNumber) {
        disposables.add(UserRepository.addPhoneNumber(phoneNumber).subscribeWith(new ViewObserver<AddPhoneNumberReply>(getView()) {
            @Override
            protected void onReply(AddPhoneNumberReply reply) {
                // The view is read again when the reply arrives because it may have been detached
                // in onPause since the request was made.
                AddPhoneNumberView v = AddPhoneNumberPresenter.this.getView();
                if (v != null) {
                    if (reply.isSuccess()) {
                        AddPhoneNumberPresenter.this.getView().onVerificationStarted(reply.getVia(), phoneNumber);
                    } else {
                        AddPhoneNumberPresenter.this.getView().handleFailure(reply.getError());
                    }
                }
            }
        }));
    }

    @Override
    protected void onSessionReset() {

    }
}
