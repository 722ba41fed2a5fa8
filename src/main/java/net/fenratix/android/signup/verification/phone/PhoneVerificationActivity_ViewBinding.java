/*
 * Connects PhoneVerificationActivity's annotated fields to the views in its inflated layout,
 * following ButterKnife's generated-binding pattern. The constructor fills every field from the
 * source view, and unbind clears them again; one instance binds one activity exactly once.
 */
package net.fenratix.android.signup.verification.phone;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.fenratix.android.R;
import net.fenratix.android.views.HtmlTextView;
import net.fenratix.android.views.ServerButton;

public class PhoneVerificationActivity_ViewBinding implements Unbinder {
  private PhoneVerificationActivity target;

  /**
   * Each lookup fails at once if the id is missing from the layout or the view is of another
   * class; the quoted field name goes into that error message.
   */
  public PhoneVerificationActivity_ViewBinding(PhoneVerificationActivity target, View source) {
    this.target = target;

    target.btnAddPhoneNumberDone = Utils.findRequiredViewAsType(source, R.id.btnAddPhoneNumberDone, "field 'btnAddPhoneNumberDone'", ServerButton.class);
    target.disclaimer = Utils.findRequiredViewAsType(source, R.id.signup_verification_disclaimer_2, "field 'disclaimer'", HtmlTextView.class);
    target.lblPhoneVerificationDocumentSubTitle = Utils.findRequiredViewAsType(source, R.id.lblPhoneVerificationDocumentSubTitle, "field 'lblPhoneVerificationDocumentSubTitle'", TextView.class);
    target.lblPhoneVerificationDocument = Utils.findRequiredViewAsType(source, R.id.lblPhoneVerificationDocument, "field 'lblPhoneVerificationDocument'", TextView.class);
    target.btnPhoneVerificationDocument = Utils.findRequiredViewAsType(source, R.id.btnPhoneVerificationDocument, "field 'btnPhoneVerificationDocument'", ServerButton.class);
    target.imgPhoneVerificationDocument = Utils.findRequiredViewAsType(source, R.id.imgPhoneVerificationDocument, "field 'imgPhoneVerificationDocument'", ImageView.class);
    target.documentButtonContainer = Utils.findRequiredViewAsType(source, R.id.rlPhoneVerificationDocumentButton, "field 'documentButtonContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PhoneVerificationActivity target = this.target;
    // A second unbind call is rejected, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views so they are not kept after
    // unbinding.
    target.btnAddPhoneNumberDone = null;
    target.disclaimer = null;
    target.lblPhoneVerificationDocumentSubTitle = null;
    target.lblPhoneVerificationDocument = null;
    target.btnPhoneVerificationDocument = null;
    target.imgPhoneVerificationDocument = null;
    target.documentButtonContainer = null;
  }
}
