package net.fenratix.android.profile.update.email;

import android.app.Application;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;

import mvp.ListPresenter;

import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.utils.App;

/**
 * Edits the user it was given directly; no copy is made.
 */
class EmailSavePresenter extends ListPresenter<User, EmailAddView> {
    private final Application application;

    EmailSavePresenter(Application application, User user) {
        this.application = application;
        this.model = user;
    }

    @Override
    protected void onDetach() {}

    void saveEmail(String email) {
        // The view must be attached, since getView() is called without a null check.
        getView().showProgress();
        // The same address is written to both the email and the professional email fields.
        model.setEmail(email);
        model.setProfessionalEmail(email);
        disposables.add(UserRepository.updateUserWithAvatar(application, model, null, false)
            .subscribeWith(new ViewObserver<ResponseReply<User>>(getView()) {
                @Override
                public void onReply(ResponseReply<User> reply) {

                    if (getView() != null) getView().hideProgress();
                    // Check if the user email has been updated from previous email.
                    // If so, the old email credentials need to be removed.
                    User newUser = reply.getResponse();

                    // model already holds the new address, so a credential is deleted only if the
                    // server returns a different email than the one sent.
                    if(model.getEmail()!=null && !model.getEmail().isEmpty() &&  newUser.getEmail() != null
                            && !newUser.getEmail().equalsIgnoreCase(model.getEmail())) {
                        Credential oldCredential = new Credential.Builder(model.getEmail()).build();
                        Credentials.getClient(App.getAppContext()).delete(oldCredential);
                    }

                    // model's email was set before the request, so this condition holds only for
                    // an empty input.
                    if((model.getEmail() == null || model.getEmail().isEmpty()) && newUser.getEmail() != null && !newUser.getEmail().isEmpty())
                        AnalyticsTracker.trackEmailCaptured(newUser, "Profile", null);

                    getView().onProfileSaved(newUser);
                }
            }));
    }
}
