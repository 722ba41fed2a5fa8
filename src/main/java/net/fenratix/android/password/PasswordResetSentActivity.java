/*
 * Confirms that a reset link was sent and lets the user request it again for the email passed in
 * the starting intent. The resend button drives PasswordResetPresenter, which is attached in
 * onResume and detached in onPause. On a reply, the presenter calls onResetLinkSent, which stops
 * the button's progress and shows a message. The done button and the toolbar's navigation both act
 * as back.
 */
package net.fenratix.android.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import net.fenratix.android.R;
import net.fenratix.android.analytics.api.AnalyticsTracker;
import net.fenratix.android.global.FenraTixBaseActivity;
import net.fenratix.android.views.ServerButton;

public class PasswordResetSentActivity extends FenraTixBaseActivity implements PasswordResetView {

    private ServerButton doneButton;
    Toolbar toolbar;
    private ServerButton resendButton;
    PasswordResetPresenter presenter;

    public static Intent createIntent(Activity activity, String email) {
        Intent intent = new Intent(activity, PasswordResetSentActivity.class);
        // The key is shared with PasswordResetActivity and read back by onCreate, so both sides
        // must use the same constant.
        intent.putExtra(PasswordResetActivity.EXTRA_EMAIL, email);

        return intent;
    }

    @Override
    public void hideProgress() {
        resendButton.setWorking(false);
    }

    @Override
    public void showProgress() {
        resendButton.setWorking(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_reset_sent);

        doneButton = findViewById(R.id.btnPasswordResetSentDone);
        doneButton.setOnClickListener( (v) -> {
            onBackPressed();
        });

        toolbar = findViewById(R.id.tbPasswordResetSent);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener( v -> {
            onBackPressed();
        });
        resendButton = findViewById(R.id.password_resend);
        // Hidden by default; it becomes visible only when the intent carries a non-empty email,
        // since otherwise there is no address to resend to.
        resendButton.setVisibility(View.GONE);
        presenter = new PasswordResetPresenter();

        if (getIntent().getStringExtra(PasswordResetActivity.EXTRA_EMAIL) != null) {
            final String email = getIntent().getStringExtra(PasswordResetActivity.EXTRA_EMAIL);
            if (!TextUtils.isEmpty(email)) {
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setOnClickListener( (view) -> {
                    // Hides the soft keyboard through the toolbar's window token; this is skipped
                    // if the service or the toolbar is missing.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null && toolbar != null) {
                        imm.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                    }

                    // Progress is shown before the request starts, and onResetLinkSent clears it
                    // when a reply arrives.
                    PasswordResetSentActivity.this.showProgress();
                    presenter.requestReset(email);
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once detached, a reply that arrives while the activity is paused finds no view, and the
        // presenter ignores it.
        presenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);
        AnalyticsTracker.logScreen(this, "Password reset");
        AnalyticsTracker.sanitizeScreenName(this, "Password reset");
    }

    @Override
    public void onResetLinkSent(String email) {
        resendButton.setWorking(false);
        showMessage("", "Password reset link has been sent. Please check your inbox.", "{md-send}", null);
    }
}
