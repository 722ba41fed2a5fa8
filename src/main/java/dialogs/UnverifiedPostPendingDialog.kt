/*
 * Shows a one-button alert, records whether that button was tapped, and reports the result when
 * the fragment is dismissed.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.fenratix.android.R

/**
 * Tells a user whose account is not verified yet that their post waits for the verification
 * before others can see it. [onClosed] runs once when the dialog goes away, with true when the
 * user confirmed it with the button.
 */
class UnverifiedPostPendingDialog(
    private val onClosed: (Boolean) -> Unit = {}
) : DialogFragment() {

    // Stays false when the dialog is closed with back or a tap outside, since only the button sets
    // it.
    private var confirmed = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.unverified_post_pending_title)
            .setMessage(R.string.unverified_post_pending_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> confirmed = true }
            .create()

    // Runs after the button handler has set the flag, so the callback sees the final value.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClosed(confirmed)
    }
}
