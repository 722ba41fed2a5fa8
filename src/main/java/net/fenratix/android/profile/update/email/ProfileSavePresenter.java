package net.fenratix.android.profile.update.email;

import android.app.Application;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;

import mvp.ListPresenter;

import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.utils.App;

/**
 * Copies the user so edits never touch the caller's instance; a null user is flagged and reported
 * on detach.
 */
class ProfileSavePresenter extends ListPresenter<User, EmailUpdateView> {
    private final Application application;
    private boolean userMissing = false;

    ProfileSavePresenter(Application application, User user){
        this.application = application;
        if(user == null) {
            this.userMissing = true;
        } else {
            // Work on a copy so the passed-in user is not changed.
            this.model = user.copy();
        }
    }

    @Override
    protected void onDetach() {
        // The missing-user error is shown when the view detaches, not on creation.
        if(userMissing && getView()!=null) {
            getView().showMissingUserError();
        }

    }

    public void updateUser(User user) {
        if(getView() != null) {

            if(userMissing) {
                getView().showMissingUserError();
                return;
            }

            // Removing an existing professional email address is not allowed here.

            if(!model.getProfessionalEmail().isEmpty() && user.getProfessionalEmail().isEmpty()) {
                getView().showReauthRequired();
                return;
            }

            getView().showProgress();

            // A copy is saved and becomes the new model once the server accepts it, so the checks
            // below compare against the last saved email, also on a retry after an error.
            final String previousEmail = model.getEmail();
            final User updated = user.copy();

            disposables.add(UserRepository.updateUserWithAvatar(application, updated, null, false)
                    .subscribeWith(new ViewObserver<ResponseReply<User>>(getView()) {
                        @Override
                        public void onReply(ResponseReply<User> reply) {
                            model = updated;
                            if (getView() != null) getView().hideProgress();
                            // Check if the user email has been updated from previous email.
                            // If so, the old email credentials need to be removed.
                            User newUser = reply.getResponse();

                            if(previousEmail!=null && !previousEmail.isEmpty() &&  newUser.getEmail() != null
                                    && !newUser.getEmail().equalsIgnoreCase(previousEmail)) {
                                Credential oldCredential = new Credential.Builder(previousEmail).build();
                                Credentials.getClient(App.getAppContext()).delete(oldCredential);
                            }
                            if (getView() != null) getView().onProfileSaved(newUser);
                        }
                    }));
        }
    }
}
