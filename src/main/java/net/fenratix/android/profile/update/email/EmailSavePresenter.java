/*
 * Saves a new email for a user. saveEmail writes the address to both the email and the
 * professional email of the model and sends the user to the server without an avatar. On reply it
 * deletes the stored credential for the previous address and hands the server's user to the view.
 * The model is the user object passed in, not a copy.
 */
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

class EmailSavePresenter extends ListPresenter<User, EmailAddView> {
    private final Application application;

    EmailSavePresenter(Application application, User user) {
        this.application = application;
        this.model = user;
    }

    @Override
    protected void onDetach() {}

    void saveEmail(String email) {
        getView().showProgress();
        // Captured before the setters below overwrite it, since the reply handler needs the
        // previous address to decide whether its credential must be deleted.
        final String oldEmail = model.getEmail();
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

                    // The email held before the request is compared with the one the server returns.
                    if(oldEmail!=null && !oldEmail.isEmpty() &&  newUser.getEmail() != null
                            && !newUser.getEmail().equalsIgnoreCase(oldEmail)) {
                        Credential oldCredential = new Credential.Builder(oldEmail).build();
                        Credentials.getClient(App.getAppContext()).delete(oldCredential);
                    }

                    if((model.getEmail() == null || model.getEmail().isEmpty()) && newUser.getEmail() != null && !newUser.getEmail().isEmpty())
                        AnalyticsTracker.trackEmailCaptured(newUser, "Profile", null);

                    if (getView() != null) getView().onProfileSaved(newUser);
                }
            }));
    }
}
