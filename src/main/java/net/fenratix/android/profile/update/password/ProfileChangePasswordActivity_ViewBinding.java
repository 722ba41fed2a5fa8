/*
 * Binds the change-password activity's toolbar, three input views and save button to views found
 * by id in a source view. The constructor stores each view on the target activity and fails if a
 * view is missing or has the wrong type. unbind sets the same fields back to null and refuses a
 * second call.
 */
package net.fenratix.android.profile.update.password;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import net.fenratix.android.views.ServerButton;

public final class ProfileChangePasswordActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; null means the bindings were already cleared.
     */
    private ProfileChangePasswordActivity activity;

    public ProfileChangePasswordActivity_ViewBinding(ProfileChangePasswordActivity target, View source) {
        this.activity = target;

        // Each lookup throws if the id is missing or the view has another class; the quoted text
        // names the field in that error.
        target.tbProfileChangePassword = Utils.findRequiredViewAsType(source, R.id.tbProfileChangePassword, "field 'tbProfileChangePassword'", Toolbar.class);
        target.ilProfileChangePasswordCurrent = Utils.findRequiredViewAsType(source, R.id.ilProfileChangePasswordCurrent, "field 'ilProfileChangePasswordCurrent'", ComposeView.class);
        target.ilProfileChangePasswordNew = Utils.findRequiredViewAsType(source, R.id.ilProfileChangePasswordNew, "field 'ilProfileChangePasswordNew'", ComposeView.class);
        target.ilProfileChangePasswordConfirm = Utils.findRequiredViewAsType(source, R.id.ilProfileChangePasswordConfirm, "field 'ilProfileChangePasswordConfirm'", ComposeView.class);
        target.btnChangePasswordSave = Utils.findRequiredViewAsType(source, R.id.btnChangePasswordSave, "field 'btnChangePasswordSave'", ServerButton.class);
    }

    @Override
    public void unbind() {
        ProfileChangePasswordActivity target = this.activity;
        if (target == null) {
            // Reached on any unbind after the first, since the first call cleared activity.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        target.tbProfileChangePassword = null;
        target.ilProfileChangePasswordCurrent = null;
        target.ilProfileChangePasswordNew = null;
        target.ilProfileChangePasswordConfirm = null;
        target.btnChangePasswordSave = null;
    }
}
