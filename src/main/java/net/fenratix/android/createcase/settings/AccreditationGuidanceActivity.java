/*
 * Shows the accreditation guidance screen. It sets up the toolbar, turns email addresses in the
 * questions text into tappable links, and makes both the toolbar's navigation icon and the primary
 * button act as back.
 */
package net.fenratix.android.createcase.settings;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import net.fenratix.android.R;
import net.fenratix.android.global.FenraTixBaseActivity;

public final class AccreditationGuidanceActivity extends FenraTixBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_accreditation_guidance);
    Toolbar toolbar = findViewById(R.id.tbAccreditationGuidance);
    setupToolbar(toolbar);

    SpannableString cpdInfo =
        new SpannableString(getString(R.string.accreditation_others_case_cpd_questions));
    // Linkify marks only email addresses in the span. Without the LinkMovementMethod set below,
    // the links would be shown but would not respond to taps.
    Linkify.addLinks(cpdInfo, Linkify.EMAIL_ADDRESSES);
    TextView cpdInfoView = findViewById(R.id.lblAccreditationOthersQuestions);
    cpdInfoView.setText(cpdInfo);
    cpdInfoView.setMovementMethod(LinkMovementMethod.getInstance());

    toolbar.setNavigationOnClickListener(this::onToolbarBackClicked);
    findViewById(R.id.btnAccreditationGuidancePrimary).setOnClickListener(this::onPrimaryButtonClicked);
  }

  private void onToolbarBackClicked(View v) {
    onBackPressed();
  }

  /**
   * Same effect as the toolbar back arrow.
   */
  private void onPrimaryButtonClicked(View v) {
    onBackPressed();
  }
}
