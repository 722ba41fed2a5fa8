/*
 * Presenter for the verification screen. requestVerification sends the cached user as a partial
 * update, logs the returned user as an email capture, and then tells the view it is verified. load
 * does nothing, and the request's subscription is kept in the inherited subscriptions list.
 */
package net.fenratix.android.signup;

import android.app.Application;

import mvp.ListPresenter;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.ResponseReply;

public class VerificationPresenter extends ListPresenter<Object, VerificationView> {

    private final Application application;

    public VerificationPresenter(Application application) {
        this.application = application;
    }

    @Override
    protected void load() {

    }

    void requestVerification() {
        // The view is checked again inside onReply because it can detach while the request is in
        // flight.
        subscriptions.add(UserRepository.updateUserPartial(UserRepository.getCachedUser2(application))
                .subscribeWith(new ViewObserver<ResponseReply<User>>(getView()) {
                    @Override
                    public void onReply(ResponseReply<User> replyObject) {
                        AnalyticsTracker.trackEmailCaptured(replyObject.getResponse(), "Verification screen", null);

                        if (VerificationPresenter.this.getView() != null) {
                            VerificationPresenter.this.getView().onVerified();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }
}
