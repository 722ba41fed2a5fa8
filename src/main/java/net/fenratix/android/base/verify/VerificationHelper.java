/*
 * Turns a VerifyPresenter's outcomes into UI on one FragmentActivity. Each verification state has
 * its own dialog, and the email entry dialogs send the typed address back to the presenter.
 * Document upload opens UploadDocumentActivity for a result, and results or errors appear as long
 * toasts. Every dialog goes through show, which drops it when the activity is finishing or its
 * state is already saved.
 */
package net.fenratix.android.base.verify;

import android.app.Application;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import account.MediaHost;

import net.fenratix.android.R;
import net.fenratix.android.api.UserRepository;
import net.fenratix.android.base.verify.dialogs.AddEmailDialogFragment;
import net.fenratix.android.base.verify.dialogs.UnVerifiedAccountDialogFragment;
import net.fenratix.android.base.verify.dialogs.UnVerifiedDocumentApprovedDialogFragment;
import net.fenratix.android.base.verify.dialogs.UnVerifiedDocumentRejectedDialogFragment;
import net.fenratix.android.base.verify.dialogs.UnVerifiedDocumentUploadedDialogFragment;
import net.fenratix.android.base.verify.dialogs.UnVerifiedEmailDialogFragment;
import net.fenratix.android.base.verify.dialogs.UnVerifiedPhoneRegisteredDialogFragment;
import net.fenratix.android.base.verify.dialogs.UpdateEmailDialogFragment;
import net.fenratix.android.media.document.UploadDocumentActivity;

/**
 * Shows the verification dialogs and messages of a {@link VerifyPresenter} on one activity; every
 * dialog is shown under the same fragment tag.
 */
public class VerificationHelper {

    private static final String TAG = "VerificationHelper";
    /**
     * The upload activity's result comes back to the host activity's onActivityResult under this
     * request code.
     */
    private static final int REQUEST_DOCUMENT_UPLOAD = 6784;

    private final FragmentActivity activity;

    public VerificationHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows nothing once the activity is finishing; a dialog that cannot be shown any more (after
     * the state was saved) is dropped.
     */
    private void show(DialogFragment dialog) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            dialog.show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * The address entered in the email dialogs is sent through the presenter.
     */
    private MediaHost emailHost(VerifyPresenter<?, ?> presenter) {
        // Adding an email and changing it both end in presenter.updateEmail; the Application
        // argument is not used.
        return new MediaHost() {
            @Override
            public void addEmail(Application application, String email) {
                presenter.updateEmail(email);
            }

            @Override
            public void updateEmail(Application application, String email) {
                presenter.updateEmail(email);
            }
        };
    }

    public void showUpdateEmailDialog(VerifyPresenter<?, ?> presenter) {
        // The dialog is filled in with the professional email of the cached user as it is at this
        // moment.
        String email = UserRepository.getCachedUser2(activity).getProfessionalEmail();
        show(UpdateEmailDialogFragment.Companion.newInstance(email, emailHost(presenter)));
    }

    public void showAddEmailDialog(VerifyPresenter<?, ?> presenter) {
        show(AddEmailDialogFragment.Companion.newInstance(emailHost(presenter)));
    }

    public void showUploadSupportingDocument() {
        // Started for a result on the host activity, not on a fragment, so the host activity must
        // handle REQUEST_DOCUMENT_UPLOAD.
        activity.startActivityForResult(UploadDocumentActivity.Launcher.createIntent(activity), REQUEST_DOCUMENT_UPLOAD);
    }

    public void showUploadDocumentDialog() {
        // The prompt to upload a document is the unverified-account dialog.
        show(UnVerifiedAccountDialogFragment.newInstance());
    }

    public void showDocumentApprovedDialog() {
        show(UnVerifiedDocumentApprovedDialogFragment.newInstance());
    }

    public void showDocumentRejectedDialog() {
        show(UnVerifiedDocumentRejectedDialogFragment.newInstance());
    }

    public void showDocumentPendingDialog(boolean emailConfirmed) {
        // emailConfirmed is only passed on to the dialog.
        show(UnVerifiedDocumentUploadedDialogFragment.newInstance(emailConfirmed));
    }

    public void showConfirmEmailDialog(boolean trusted) {
        show(UnVerifiedEmailDialogFragment.newInstance(trusted));
    }

    /**
     * For a user without any email, e.g. one registered with a phone number.
     */
    public void showEnterEmailDialog() {
        show(UnVerifiedPhoneRegisteredDialogFragment.newInstance());
    }

    public void onEmailSent(String email) {
        // The string resource is a format whose placeholder receives the address the mail went to.
        String message = String.format(activity.getString(R.string.verify_update_email_dialog_success), email);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void onProEmailResent() {
        // The address is read from the cached user instead of being passed in, so it is whatever
        // professional email is cached when the toast is built.
        String email = UserRepository.getCachedUser2(activity).getProfessionalEmail();
        String message = String.format(activity.getString(R.string.verify_email_resent_message), email);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void showError(String errorMessage) {
        // The message is shown exactly as given, for LENGTH_LONG.
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
    }
}
