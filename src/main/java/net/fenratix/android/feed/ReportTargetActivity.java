/*
 * Screen for reporting a target that is named only by a type string and an id, both passed as
 * intent extras. createIntent builds that intent. onCreate reads the extras back, picks the
 * description text for the group and institution types, builds a BaseTarget and attaches a
 * ReportPresenter with this activity as its view. Sending puts the right action button into a
 * working state, passes the reason text to the presenter and hides the keyboard. The presenter's
 * callbacks then log the event, finish with RESULT_OK after a toast, show an error, or clear the
 * working state.
 */
package net.fenratix.android.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import net.fenratix.android.R;
import net.fenratix.android.analytics.trackers.AnalyticsTracker;
import net.fenratix.android.analytics.models.AnalyticsType;
import net.fenratix.android.api.Typeable;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.activities.BaseActivity;
import net.fenratix.android.listeners.ButtonClickListener;
import net.fenratix.android.views.FenraTixActionBar;
import net.fenratix.android.views.ServerButton;
import net.fenratix.android.views.input.FenraTixEditText;
import net.fenratix.android.views.input.FenratixTextInputLayout;

public class ReportTargetActivity extends BaseActivity implements ButtonClickListener, ReportView {
    private FenraTixEditText reasonInput;
    private TextView descriptionView;
    private ReportPresenter presenter;
    private FenratixTextInputLayout reasonLayout;

    /**
     * The key names are shared by createIntent and onCreate, so both must use these fields.
     */
    public static String EXTRA_TARGET_TYPE = "key_target_type";
    public static String EXTRA_TARGET_ID = "key_target_id";

    /**
     * Left empty because this screen takes no action on idle or empty events.
     */
    @Override
    public void onIdle() {

    }

    @Override
    public void onEmptyEvent() {

    }

    public static Intent createIntent(Activity activity, @NonNull Typeable typeable) {
        // Overload that takes the type and id from a Typeable.
        return createIntent(activity, typeable.getType(), typeable.getId());
    }

    public static Intent createIntent(Activity activity, @NonNull String typeName, @NonNull String id) {
        Intent intent = new Intent(activity, ReportTargetActivity.class);
        // The extras are stored under the same keys that onCreate reads back.
        intent.putExtra(EXTRA_TARGET_ID, id);
        intent.putExtra(EXTRA_TARGET_TYPE, typeName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_target);
        reasonLayout = (FenratixTextInputLayout) findViewById(R.id.ilReportReason);
        // The text field is taken from the wrapping input layout instead of being looked up by its
        // own id.
        reasonInput = reasonLayout.getWrappedEditText();
        descriptionView = (TextView) findViewById(R.id.tv_report_description);

        String targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        String targetType = getIntent().getStringExtra(EXTRA_TARGET_TYPE);
        // Only "group" and "institution" change the description; any other type keeps the layout's
        // default text.
        if (targetType.equals("group")) {
            descriptionView.setText(R.string.report_if_you_have_concerns_about_this_group);
        } else if (targetType.equals("institution")) {
            descriptionView.setText(R.string.report_if_you_have_concerns_about_this_institution);
        }
        BaseTarget target = null;
        if (getIntent() != null) {
            // The target carries only the id and type copied from the extras.
            target = new BaseTarget();
            target.setId(targetId);
            target.setType(targetType);
        }

        if (target == null) {
            setResult(RESULT_CANCELED);
            finish();
        }

        presenter = new ReportPresenter(target);
        // Attaching this activity as the view routes the presenter's results to the callbacks
        // below.
        presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Report a case");
    }

    @Override
    public void onCancelClicked(ServerButton button) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRightActionClicked(ServerButton button) {
        // The button stays in its working state until onSubmitFinished clears it.
        actionBar.getRightActionButton().setWorking(true);
        // A null from getText is passed to the presenter as a null reason.
        String reason = reasonInput.getText() == null ?
                null : reasonInput.getText().toString();
        presenter.sendReport(reason);
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the reason field's layout.
        imm.hideSoftInputFromWindow(reasonLayout.getWindowToken(),0);
    }

    @Override
    public void onReportSent(String reportType) {
        // The report type is sent as the event label.
        AnalyticsTracker.trackEvent("Report a case", "Sent", reportType, AnalyticsType.WITH_FENRATIX);
    }

    @Override
    public void onReportSubmitted() {
        Toast.makeText(this, getString(R.string.Report_sent), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        // The finishing check keeps finish from being called twice.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onReportFailed(String message) {
        // No finish here, so the screen stays open with the entered reason still in place.
        showError(message);
    }

    @Override
    public void onSubmitFinished() {
        actionBar.getRightActionButton().setWorking(false);
    }

    @Override
    protected FenraTixActionBar.ActionBarConfig configureActionBar() {
        FenraTixActionBar.ActionBarConfig config = super.configureActionBar();
        // Sets a close icon on the left and the localized send label on the right.
        config.leftButtonText = "{md-close}";
        config.title = getString(R.string.report_Title);
        config.rightButtonText = getString(R.string.send);
        return config;
    }
}
