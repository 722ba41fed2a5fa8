/*
 * Binds the toolbar, three input layouts, progress bar and save button of the email-change screen
 * from the given root view, and nulls them again on unbind. The constructor must run before the
 * activity touches these fields, and unbind may be called only once. After unbind the activity's
 * fields are null, so any later access to them throws NullPointerException.
 */
package net.fenratix.android.profile.update.email;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import net.fenratix.android.views.input.FenratixTextInputLayout;

//region View Binder
public class ProfileChangeEmailActivity_ViewBinding implements Unbinder {
    private ProfileChangeEmailActivity target;

    public ProfileChangeEmailActivity_ViewBinding(ProfileChangeEmailActivity target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another type, so a layout
        // without any one of these six views fails here at bind time.
        target.tbProfileChangeEmail = Utils.findRequiredViewAsType(source, R.id.tbProfileChangeEmail, "field 'tbProfileChangeEmail'", Toolbar.class);
        target.ilProfileChangeEmailAccount = Utils.findRequiredViewAsType(source, R.id.ilProfileChangeEmailAccount, "field 'ilProfileChangeEmailAccount'", FenratixTextInputLayout.class);
        target.pbProfileChangeEmail = Utils.findRequiredViewAsType(source, R.id.pbProfileChangeEmail, "field 'pbProfileChangeEmail'", ProgressBar.class);
        target.ilProfileChangeEmailProfessional = Utils.findRequiredViewAsType(source, R.id.ilProfileChangeEmailProfessional, "field 'ilProfileChangeEmailProfessional'", FenratixTextInputLayout.class);
        target.ilProfileChangeEmailContact = Utils.findRequiredViewAsType(source, R.id.ilProfileChangeEmailContact, "field 'ilProfileChangeEmailContact'", FenratixTextInputLayout.class);
        target.btnChangeEmailSave = Utils.findRequiredViewAsType(source, R.id.btnChangeEmailSave, "field 'btnChangeEmailSave'", Button.class);
    }

    @Override
    public void unbind() {
        ProfileChangeEmailActivity target = this.target;
        // Guards against a second unbind; the target reference is dropped before the fields are
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the same six fields that the constructor set.
        target.tbProfileChangeEmail = null;
        target.ilProfileChangeEmailAccount = null;
        target.pbProfileChangeEmail = null;
        target.ilProfileChangeEmailProfessional = null;
        target.ilProfileChangeEmailContact = null;
        target.btnChangeEmailSave = null;
    }
}
//endregion
