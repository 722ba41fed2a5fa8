/*
 * Connects the five @BindView fields of EnterActivationCodeFrag to views in an inflated layout and
 * clears them later. The constructor looks up each view by id and expected type. unbind drops the
 * fragment reference and nulls the fields, and a second unbind throws IllegalStateException.
 */
package net.fenratix.android.signup.enteractivationcode;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import net.fenratix.android.R;
import net.fenratix.android.views.input.FenratixTextInputLayout;

import butterknife.internal.Utils;

public class EnterActivationCodeFrag_ViewBinding implements Unbinder {
  private EnterActivationCodeFrag target;

  public EnterActivationCodeFrag_ViewBinding(EnterActivationCodeFrag target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception that names the field if the id is missing or the
    // view has another type.
    target.lblEnterCodeTitle = Utils.findRequiredViewAsType(source, R.id.lblEnterCodeTitle, "field 'lblEnterCodeTitle'", TextView.class);
    target.lblEnterCodeEditNumber = Utils.findRequiredViewAsType(source, R.id.lblEnterCodeEditNumber, "field 'lblEnterCodeEditNumber'", TextView.class);
    target.lblEnterCodeResendCode = Utils.findRequiredViewAsType(source, R.id.lblEnterCodeResendCode, "field 'lblEnterCodeResendCode'", TextView.class);
    target.ilEnterCode = Utils.findRequiredViewAsType(source, R.id.ilEnterCode, "field 'ilEnterCode'", FenratixTextInputLayout.class);
    target.pbEnterCode = Utils.findRequiredViewAsType(source, R.id.pbEnterCode, "field 'pbEnterCode'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EnterActivationCodeFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later unbind call hits the
    // guard above.
    this.target = null;

    target.lblEnterCodeTitle = null;
    target.lblEnterCodeEditNumber = null;
    target.lblEnterCodeResendCode = null;
    target.ilEnterCode = null;
    target.pbEnterCode = null;
  }
}
