/*
 * Drives the change-name screen for one user held as the model. Text edits go to
 * onNameTextChanged, which keeps the nameChanged flag and turns the view's save button on or off.
 * saveName stores the requested names on the model and sends it through UserRepository. On reply
 * it hides progress, deletes a saved credential when the returned email differs from the stored
 * one, and hands the returned user to the view. The view may be detached, so each view call checks
 * it for null first.
 */
package net.fenratix.android.profile.update.name;

import android.app.Application;
import android.text.Editable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;

import mvp.ListPresenter;

import net.fenratix.android.api.User;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.api.ViewObserver;
import net.fenratix.android.api.responses.ResponseReply;
import net.fenratix.android.utils.App;

class ProfileChangeNamePresenter extends ListPresenter<User, ProfileChangeNameView> {

    private final Application application;
    /**
     * Set only by onNameTextChanged; it starts false, so save stays off until the text differs.
     */
    private boolean nameChanged = false;

    ProfileChangeNamePresenter(Application app, User user) {
        this.model = user;
        application = app;
    }

    @Override
    protected void onDestroy() {

    }

    public void onNameTextChanged(Editable text) {

        // A change counts only if the text differs from both stored names, so text that
        // equals either of them does not enable save.
        nameChanged = !TextUtils.equals(model.getFirstName(), text.toString());

        // With first name "Ann" and last name "Lee", the text "Lee" first sets the flag true above
        // and is reset to false here.
        if (TextUtils.equals(model.getLastName(), text.toString())) {
            nameChanged = false;
        }

        //noinspection ConstantConditions
        if (getView() != null) {
            getView().setSaveEnabled(nameChanged);
        }
    }


    public boolean isNameChanged() {
        return nameChanged;
    }

    void saveName(String firstName, String lastName) {

        //noinspection ConstantConditions
        if (getView() != null) {
            getView().showProgress();
        }

        // The requested names are set on the model, and that model is then passed to the
        // repository call.
        model.setRequestedFirstName(firstName);
        model.setRequestedLastName(lastName);

        subscriptions.add(
                UserRepository.updateUserWithAvatar(application, model, null, false).subscribeWith(new ViewObserver<ResponseReply<User>>(getView()) {
                    @Override
                    public void onReply(ResponseReply<User> r) {

                        //noinspection ConstantConditions
                        if (ProfileChangeNamePresenter.this.getView() != null) {
                            ProfileChangeNamePresenter.this.getView().hideProgress();
                        }

                        User user = r.getResponse();

                        // Runs only when the stored email is non-empty and the reply carries an
                        // email that differs ignoring case; the credential keyed by the old stored
                        // email is then deleted.
                        if (model.getEmail() != null && !model.getEmail().isEmpty()
                                && user.getEmail() != null && !user.getEmail().equalsIgnoreCase(model.getEmail())) {
                            // remove saved user name
                            Credential credential = new Credential.Builder(model.getEmail()).build();
                            Credentials.getClient(App.getAppContext()).delete(credential);
                        }


                        //noinspection ConstantConditions
                        if (ProfileChangeNamePresenter.this.getView() != null) {
                            // The view gets the user from the reply, not the local model.
                            ProfileChangeNamePresenter.this.getView().onNameSaved(user);
                        }
                    }
                })
        );
    }
}
