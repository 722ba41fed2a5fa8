/*
 * Gives every activity one error path: showErrorMessage, onTimeout and onUnknownError all end in
 * showError, which opens a Material dialog whose OK button only dismisses it. It also provides
 * toolbar setup and a one-call way to place a fragment over the whole content area.
 */
package net.fenratix.android.global;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.fenratix.android.R;

/**
 * Base class of the app's activities. Activities without the FenraTix banner show errors in a
 * plain dialog; FenraTixBaseActivity overrides these with its banner.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Nothing is shown while finishing or when the message is empty.
     */
    public void showError(String errorMessage) {
        if (isFinishing() || TextUtils.isEmpty(errorMessage)) {
            return;
        }
        new MaterialAlertDialogBuilder(this)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Server error text is not shown as it is; subclasses that can word it better override this.
     */
    public void showErrorMessage(String errorMessage) {
        showError(getString(R.string.error_happened_try_again));
    }

    /**
     * The screen's toolbar becomes its action bar; the title set in the layout is kept.
     */
    public void setupToolbar(Toolbar toolbar) {
        // setSupportActionBar can replace the toolbar title with the activity's own title, so the
        // layout title is read first and set back afterwards.
        CharSequence title = toolbar.getTitle();
        setSupportActionBar(toolbar);
        setTitle(title);
    }

    public void onTimeout() {
        showError(getString(R.string.error_timeout));
    }

    public void onUnknownError() {
        showError(getString(R.string.error_happened_try_again));
    }

    /**
     * Shows the fragment as the activity's whole content.
     */
    public void addFragment(Fragment fragment) {
        // Each call adds another fragment on android.R.id.content without removing earlier ones.
        // commit is asynchronous, so the fragment is not yet attached when this returns.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
