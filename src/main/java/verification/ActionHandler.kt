/*
 * Maps each verification prompt action to one dialog of a VerifyDialogDelegate created for the
 * given activity. The email-related calls pass on whether the email changed. Each call returns
 * whatever the delegate returns.
 */
package verification

import androidx.fragment.app.FragmentActivity
import app.feed.promo.VerifyDialogDelegate

/**
 * Opens the verification step that a feed prompt (snackbar) asks the user to take.
 */
class ActionHandler(activity: FragmentActivity) {
    private val dialogs = VerifyDialogDelegate(activity)

    fun onVerifyEmail(emailChanged: Boolean) = dialogs.showConfirmDialog(emailChanged)

    fun onVerifyAccount() = dialogs.showInfoDialog()

    fun onAddPhone() = dialogs.showWarningDialog()

    fun onDocumentApproved() = dialogs.showNotice()

    fun onDocumentRejected() = dialogs.showVerifyDialog()

    fun onSupportingDocument(emailChanged: Boolean) = dialogs.showAddEmailDialog(emailChanged)
}
