/*
 * Assigns the view fields of EmailVerificationActivity from an inflated layout, and clears them
 * again on unbind. Nine of the ten fields are required: their lookups throw an exception naming
 * the field if the id is missing or the view has a different type. documentButtonContainer uses
 * plain findViewById, so a layout without that id leaves it null. A second unbind throws
 * IllegalStateException.
 */
package net.fenratix.android.signup.verification.email;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import butterknife.Unbinder;

import net.fenratix.android.R;
import net.fenratix.android.views.HtmlTextView;
import net.fenratix.android.views.ServerButton;

import butterknife.internal.Utils;

public final class EmailVerificationActivity_ViewBinding implements Unbinder {
  private EmailVerificationActivity target;

  public EmailVerificationActivity_ViewBinding(EmailVerificationActivity target, View source) {
    this.target = target;

    target.doneButton = Utils.findRequiredViewAsType(source, R.id.signup_advance_button, "field 'doneButton'", ServerButton.class);
    target.disclaimer = Utils.findRequiredViewAsType(source, R.id.signup_verification_disclaimer_2, "field 'disclaimer'", HtmlTextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.frag_prof_email_input_title, "field 'title'", TextView.class);
    // The email input is bound as a ComposeView, not as an edit text.
    target.ilEmailVerificationEmailAddress = Utils.findRequiredViewAsType(source, R.id.ilEmailVerificationEmailAddress, "field 'ilEmailVerificationEmailAddress'", ComposeView.class);
    target.documentTitle = Utils.findRequiredViewAsType(source, R.id.signup_verification_document_title, "field 'documentTitle'", TextView.class);
    target.documentSubtitle = Utils.findRequiredViewAsType(source, R.id.signup_verification_document_subtitle, "field 'documentSubtitle'", TextView.class);
    target.documentSubSubtitle = Utils.findRequiredViewAsType(source, R.id.signup_verification_document_sub_subtitle, "field 'documentSubSubtitle'", TextView.class);
    target.documentButton = Utils.findRequiredViewAsType(source, R.id.signup_verification_document_button, "field 'documentButton'", ImageButton.class);
    target.documentImageView = Utils.findRequiredViewAsType(source, R.id.signup_verification_document_image, "field 'documentImageView'", ImageView.class);
    target.documentButtonContainer = source.findViewById(R.id.signup_verification_document_button_container);
  }

  @Override
  public void unbind() {
    EmailVerificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so later unbind calls hit the guard above.
    this.target = null;

    target.doneButton = null;
    target.disclaimer = null;
    target.title = null;
    target.ilEmailVerificationEmailAddress = null;
    target.documentTitle = null;
    target.documentSubtitle = null;
    target.documentSubSubtitle = null;
    target.documentButton = null;
    target.documentImageView = null;
    target.documentButtonContainer = null;
  }
}
