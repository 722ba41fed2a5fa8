/*
 * Implements the verification view for one FragmentActivity by showing DialogFragments and toasts.
 * It also owns the PromoVerifyFlow that uses it. Every dialog method builds its fragment first,
 * shows it only if the activity is not finishing, and drops an IllegalStateException from show.
 * Toast messages are built from string templates, filled in with an email that the caller passes
 * or that is read from the cached user.
 */
package app.feed.promo

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import net.fenratix.android.R
import net.fenratix.android.api.UserRepository
import net.fenratix.android.media.document.UploadDocumentActivity
import net.fenratix.android.base.verify.dialogs.UnVerifiedDocumentUploadedNoEmailDialogFragment
import net.fenratix.android.base.verify.dialogs.UnVerifiedAccountDialogFragment
import net.fenratix.android.base.verify.dialogs.UnVerifiedDocumentApprovedDialogFragment
import net.fenratix.android.base.verify.dialogs.UpdateEmailDialogFragment
import net.fenratix.android.base.verify.dialogs.AddEmailDialogFragment
import app.verify.dialog.UnverifiedAccountDialog
import app.verify.dialog.UnverifiedEmailDialog
import net.fenratix.android.base.verify.dialogs.UnVerifiedDocumentRejectedDialogFragment
import net.fenratix.android.base.verify.dialogs.UnVerifiedDocumentUploadedDialogFragment

class VerifyDialogDelegate(private val activity: FragmentActivity) : VerifyView {

    /**
     * A fresh flow is made for each delegate. The setter is private, so outside code can read the
     * flow but cannot replace it.
     */
    var restrictedContentManager: PromoVerifyFlow = PromoVerifyFlow()
        private set

    /**
     * The trusted flag is passed unchanged into the dialog's factory, and every dialog shown here
     * uses the same fragment tag.
     */
    override fun showConfirmDialog(trusted: Boolean) {
        val dialog = UnverifiedEmailDialog.newInstance(trusted)
        if (!activity.isFinishing) {
            try {
                // Showing a dialog after the activity has saved its state can throw
                // IllegalStateException, and the catch below drops that dialog instead of
                // crashing.
                dialog.show(activity.supportFragmentManager, TAG)
            } catch (e: IllegalStateException) {
                // ignore
            }

        }
    }

    override fun showWarningDialog() {
        val dialog = UnverifiedAccountDialog.newInstance()
        if (!activity.isFinishing) {
            try {
                dialog.show(activity.supportFragmentManager, TAG)
            } catch (e: IllegalStateException) {
                // ignore
            }

        }
    }

    override fun showNotice() {
        val dialog = UnVerifiedDocumentApprovedDialogFragment.newInstance()
        if (!activity.isFinishing) {
            try {
                dialog.show(activity.supportFragmentManager, TAG)
            } catch (e: IllegalStateException) {
                // ignore
            }

        }
    }

    override fun showAddEmailDialog(trusted: Boolean) {
        val user = UserRepository.getCachedUser2(activity)

        // When the cached user has no email, the no-email variant is shown and the trusted flag is
        // not used.
        val dialog = if (user.email == null)
            UnVerifiedDocumentUploadedNoEmailDialogFragment.newInstance()
        else
            UnVerifiedDocumentUploadedDialogFragment.newInstance(trusted)

        if (!activity.isFinishing) {
            try {
                dialog.show(activity.supportFragmentManager, TAG)
            } catch (e: IllegalStateException) {
                // ignore
            }

        }
    }

    override fun showEmailUpdated(email: String) {
        val template = activity.getString(R.string.verify_update_email_dialog_success)
        // The template's format argument is filled with the email, for example the address the
        // user just entered.
        val message = String.format(template, email)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun showVerifyDialog() {
        val dialog = UnVerifiedDocumentRejectedDialogFragment.newInstance()
        if (!activity.isFinishing) {
            try {
                dialog.show(activity.supportFragmentManager, TAG)
            } catch (e: IllegalStateException) {
                // ignore
            }

        }
    }

    override fun startUploadDocument() {
        // The request code is what the activity's result callback receives when the upload screen
        // returns.
        activity.startActivityForResult(
                UploadDocumentActivity.Launcher.createIntent(activity),
                REQUEST_DOCUMENT_UPLOAD)
    }

    override fun showError(errorMessage: String) {
        // The argument is never read, and every error shows the same connection-failed text.
        Toast.makeText(activity, R.string.error_connection_failed, Toast.LENGTH_LONG).show()
    }

    override fun showRestrictedContentDialog(restrictedContentManager: PromoVerifyFlow) {
        val user = UserRepository.getCachedUser2(activity)
        // The dialog is given the cached professional email and the flow, which receives the
        // address the user submits.
        val dialog = UpdateEmailDialogFragment.newInstance(
                user.professionalEmail, restrictedContentManager)

        if (!activity.isFinishing) {
            try {
                dialog.show(activity.supportFragmentManager, TAG)
            } catch (e: IllegalStateException) {
                // ignore
            }

        }
    }

    override fun showRestrictedContentNotice(restrictedContentManager: PromoVerifyFlow) {
        val dialog = AddEmailDialogFragment.newInstance(restrictedContentManager)

        if (!activity.isFinishing) {
            try {
                dialog.show(activity.supportFragmentManager, TAG)
            } catch (e: IllegalStateException) {
                // ignore
            }

        }
    }

    override fun showEmailResent() {
        val cachedUser = UserRepository.getCachedUser2(activity)
        val template = activity.resources
                .getString(R.string.verify_email_resent_message)

        // The message uses the cached professional email, because the resend request is made with
        // no address.
        val message = String.format(template, cachedUser.professionalEmail)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun showInfoDialog() {
        val dialog = UnVerifiedAccountDialogFragment.newInstance()
        if (!activity.isFinishing) {
            try {
                dialog.show(activity.supportFragmentManager, TAG)
            } catch (e: IllegalStateException) {
                // ignore
            }

        }
    }

    companion object {
        private val TAG = "VerifyDelegate"
        /**
         * Identifies the upload screen's result when it comes back through the activity.
         */
        private const val REQUEST_DOCUMENT_UPLOAD = 6784
    }
}
