/*
 * Shows a full-width dialog with a close button that dismisses it and a resend button that opens
 * ConfirmEmailActivity for a result. A RESULT_OK from that activity dismisses the dialog, and any
 * other result leaves it open. The onFinish callback runs with true each time the fragment is
 * destroyed, however the dialog was closed.
 */
package net.fenratix.android.base.verify.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import net.fenratix.android.R
import net.fenratix.android.signup.ConfirmEmailActivity

class UnverifiedAccountPostDialogFragment(
    private val onFinish: (Boolean) -> Unit,
) : DialogFragment() {

    /**
     * No-argument constructor for recreation by the fragment framework. It passes a lambda that
     * ignores its argument, so a recreated dialog reports its finish to no one.
     */
    constructor() : this({})

    /**
     * Registering in a property initializer means registration happens while the fragment is
     * constructed, before it starts, as registerForActivityResult requires.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult -> handleResult(this, result) }

    private fun bindButtons(view: View) {
        val closeButton = view.findViewById<View>(R.id.close_btn)
        val resendEmailButton = view.findViewById<View>(R.id.resend_email_btn)
        closeButton.setOnClickListener { v: View -> onCloseClicked(this, v) }
        resendEmailButton.setOnClickListener { v: View -> onResendClicked(this, v) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.post_pending_dialog, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destruction, whether the dialog was closed by the close button or
        // dismissed after a confirmed email.
        this.onFinish(true)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so here it is widened to full width, with a height
        // that wraps its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindButtons(view)
    }

    companion object {

        private fun onCloseClicked(fragment: UnverifiedAccountPostDialogFragment, v: View) {
            fragment.dismiss()
        }

        private fun onResendClicked(fragment: UnverifiedAccountPostDialogFragment, v: View) {
            // The activity result comes back through resultLauncher to handleResult, not to this
            // listener.
            val intent = Intent(fragment.activity, ConfirmEmailActivity::class.java)
            fragment.resultLauncher.launch(intent)
        }

        private fun handleResult(fragment: UnverifiedAccountPostDialogFragment, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) fragment.dismiss()
        }
    }
}
