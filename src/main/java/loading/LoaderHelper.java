/*
 * Keeps one indeterminate ProgressDialog per helper. show makes it lazily on first use, and later
 * calls reuse it; hide only dismisses it, so the next show brings back the same dialog.
 */
package loading;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

/**
 * A spinner dialog over a screen while it waits for something it is about to open, such as the
 * details of a picked search result.
 */
public class LoaderHelper {

    private final FragmentActivity activity;
    private ProgressDialog progressDialog;

    public LoaderHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing while the dialog is already showing or the screen is going away.
     */
    public void show() {
        // No dialog is made or shown for a missing or finishing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            // A null number format hides the "current/max" count, which an indeterminate spinner
            // has no use for.
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading ");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hide() {
        // Calling hide before any show, or while the dialog is already hidden, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
