/*
 * Runs the two network actions of the activation-code screen: sending the code again and checking
 * a typed code. Each call subscribes to a UserRepository request and reports back through the
 * EnterActivationCodeView. Callbacks check getView() for null because the fragment detaches its
 * view on pause. The presenter keeps no state of its own; the caller supplies the phone number
 * each time.
 */
package net.fenratix.android.signup.enteractivationcode;

import app.rx.ReplyObserver;

import mvp.ListPresenter;

import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.Reply;
import net.fenratix.android.signup.addphonenumber.AddPhoneNumberReply;

public class EnterActivationCodePresenter extends ListPresenter<Object, EnterActivationCodeView> {

    @Override
    protected void onViewReady() {

    }

    void resendCode(String phoneNumber){
        // Sending the code again reuses the add-phone-number request with the same number. Any
        // delivered reply counts as success, and a failure reaches showError with the exception's
        // localized message.
        UserRepository.addPhoneNumber(phoneNumber)
                .subscribeWith(new ReplyObserver<AddPhoneNumberReply>() {
                    @Override
                    public void onNext(AddPhoneNumberReply addPhoneNumberReply) {
                        if(getView() != null) {
                            getView().onCodeResent();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(getView() != null) {
                            getView().showError(e.getLocalizedMessage());
                        }
                    }
                });
    }

    void verifyCode(String phoneNumber, String code){
        UserRepository.verifyPhoneNumber(phoneNumber,code)
                .subscribeWith(new ViewObserver<Reply>(getView()) {
                    @Override
                    protected void afterError(Throwable throwable) {
                        super.afterError(throwable);
                    }

                    @Override
                    protected void onReply(Reply reply) {
                        // A delivered reply that is not successful means the code was rejected,
                        // and its error text goes to showCodeError. A failed request does not
                        // reach this method at all.
                        if(reply.isSuccess()) {
                            if(getView() != null) {
                                getView().onCodeVerified();
                            }
                        }else {
                            if(getView() != null) {
                                getView().showCodeError(reply.getError());
                            }
                        }
                    }
                });
    }
}
