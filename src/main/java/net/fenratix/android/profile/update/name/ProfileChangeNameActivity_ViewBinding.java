/*
 * Binds the change-name activity's fields to views in its layout and clears them again. The
 * constructor looks up each view by id in the given source view and stores it on the target
 * activity. The lookup fails if a view is missing or has the wrong type. unbind nulls the same
 * fields and can run only once for each binding.
 */
package net.fenratix.android.profile.update.name;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import net.fenratix.android.views.ServerButton;

public final class ProfileChangeNameActivity_ViewBinding implements Unbinder {

    /**
     * Holds the target only until unbind runs; null marks the binding as already cleared.
     */
    private ProfileChangeNameActivity activity;

    public ProfileChangeNameActivity_ViewBinding(ProfileChangeNameActivity target, View source) {
        this.activity = target;

        // Each lookup throws if the id is absent or the view is not of the stated class; the
        // quoted text names the field in that error.
        target.tbProfileChangeName = Utils.findRequiredViewAsType(source, R.id.tbProfileChangeName, "field 'tbProfileChangeName'", Toolbar.class);
        target.ilProfileChangeNameFirstName = Utils.findRequiredViewAsType(source, R.id.ilProfileChangeNameFirstName, "field 'ilProfileChangeNameFirstName'", ComposeView.class);
        target.ilProfileChangeNameLastName = Utils.findRequiredViewAsType(source, R.id.ilProfileChangeNameLastName, "field 'ilProfileChangeNameLastName'", ComposeView.class);
        target.btnChangeNameSave = Utils.findRequiredViewAsType(source, R.id.btnChangeNameSave, "field 'btnChangeNameSave'", ServerButton.class);
        target.pbProfileChangeName = Utils.findRequiredViewAsType(source, R.id.pbProfileChangeName, "field 'pbProfileChangeName'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ProfileChangeNameActivity target = this.activity;
        if (target == null) {
            // A second unbind call ends here, because the first call set activity to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        target.tbProfileChangeName = null;
        target.ilProfileChangeNameFirstName = null;
        target.ilProfileChangeNameLastName = null;
        target.btnChangeNameSave = null;
        target.pbProfileChangeName = null;
    }
}
