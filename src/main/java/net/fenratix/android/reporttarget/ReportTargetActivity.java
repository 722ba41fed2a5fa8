/*
 * Screen for reporting a target, identified by id and type, with a free-text reason. createIntent
 * puts both values in extras, and onCreate reads them back, picks a description for the type and
 * builds a BaseTarget for ReportTargetPresenter. The action bar's right button puts itself in a
 * working state and sends the reason through the presenter, and hideProgress clears that state.
 * The presenter calls back onReportSubmitted before the request, then onReportSent, which returns
 * RESULT_OK and closes, or showReportError. The left button returns RESULT_CANCELED.
 */
package net.fenratix.android.reporttarget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import app.analytics.Provider2;

import listeners.ServerButtonListener;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.api.TargetTypeKt;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.global.ActionBarFrameActivity;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.input.FenratixTextInputLayout;

public class ReportTargetActivity extends ActionBarFrameActivity implements ServerButtonListener, ReportTargetView {
    /**
     * Keys under which createIntent stores, and onCreate reads, the target id and type.
     */
    public static String EXTRA_TARGET_ID = "key_target_id";
    public static String EXTRA_TARGET_TYPE = "key_target_type";

    private ReportTargetPresenter presenter;
    private FenratixTextInputLayout reasonLayout;
    private TextInputEditText reasonInput;
    private TextView descriptionView;

    public static Intent createIntent(Activity sender, String targetType, String targetId) {
        final Intent intent = new Intent(sender, ReportTargetActivity.class);
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        intent.putExtra(EXTRA_TARGET_TYPE, targetType);
        return intent;
    }

    @Override
    public void onReportSent() {
        Toast.makeText(this, getString(R.string.Report_sent), Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        // Calls finish only if the activity is not already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig createActionBarOptions() {
        FenraTixActionBar.ActionBarConfig options = super.createActionBarOptions();
        options.leftButtonText = "{md-close}";
        options.titleText = getString(R.string.report_Title);
        options.rightButtonText = getString(R.string.send);
        return options;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        actionBar.getRightActionButton().setWorking(false);
    }

    @Override
    public void onReportSubmitted(String targetId) {
        AnalyticsTracker.trackEventWithTargets("Report a case", "Sent", targetId, Provider2.DEFAULT);
    }

    @Override
    public void onRightActionClick(ServerButton button) {
        actionBar.getRightActionButton().setWorking(true);

        // A null Editable gives a null reason rather than an empty string.
        final String reason = reasonInput.getText() == null ?
                null : reasonInput.getText().toString();

        presenter.sendReport(reason);
        // The keyboard is hidden after the request starts, using the reason field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reasonLayout.getWindowToken(), 0);
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onLeftActionClick(ServerButton button) {
        // Cancelling sends no report and reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void showReportError(String error) {
        showError(error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_target);
        reasonLayout =  findViewById(R.id.ilReportReason);
        reasonInput = reasonLayout.getWrappedEditText();
        descriptionView = findViewById(R.id.tv_report_description);
        String targetId =  getIntent().getStringExtra(EXTRA_TARGET_ID);
        String targetType =  getIntent().getStringExtra(EXTRA_TARGET_TYPE);
        // targetType must be non-null here or equals throws. Any type other than group,
        // institution or user leaves the description text as the layout set it.
        if(targetType.equals("group")) {
            descriptionView.setText(R.string.report_if_you_have_concerns_about_this_group);
        } else if(targetType.equals("institution")) {
            descriptionView.setText(R.string.report_if_you_have_concerns_about_this_institution);
        } else if(targetType.equals("user")) {
            descriptionView.setText(R.string.report_if_you_have_concerns_about_this_profile);
        }

        // target is null only when getIntent() returns null, and that case sets RESULT_CANCELED
        // and finishes below.
        BaseTarget target = getIntent() == null ? null : new BaseTarget();
        if(target != null) {
            target.setId(targetId);
            target.setType(TargetTypeKt.toTargetType(targetType));
        }

        if (target == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        presenter = new ReportTargetPresenter(target);
        presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both tracker calls use the same screen name each time the screen resumes.
        AnalyticsTracker.logScreen(this, "Report a case");
        AnalyticsTracker.sanitizeScreenName(this, "Report a case");
    }
}
