/*
 * Binds the four annotated view fields of ProfileAddEmailActivity by id when ButterKnife.bind runs
 * in onCreate, and sets them back to null in unbind.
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

public class ProfileAddEmailActivity_ViewBinding implements Unbinder {
  private ProfileAddEmailActivity target;

  public ProfileAddEmailActivity_ViewBinding(ProfileAddEmailActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing from the layout or
    // the view has another type.
    target.tbProfileAddEmail = Utils.findRequiredViewAsType(source, R.id.tbProfileAddEmail, "field 'tbProfileAddEmail'", Toolbar.class);
    target.ilProfileAddEmail = Utils.findRequiredViewAsType(source, R.id.ilProfileAddEmail, "field 'ilProfileAddEmail'", FenratixTextInputLayout.class);
    target.btnAddEmailSave = Utils.findRequiredViewAsType(source, R.id.btnAddEmailSave, "field 'btnAddEmailSave'", Button.class);
    target.pbProfileAddEmail = Utils.findRequiredViewAsType(source, R.id.pbProfileAddEmail, "field 'pbProfileAddEmail'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ProfileAddEmailActivity target = this.target;
    // A second unbind call throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbProfileAddEmail = null;
    target.ilProfileAddEmail = null;
    target.btnAddEmailSave = null;
    target.pbProfileAddEmail = null;
  }
}
