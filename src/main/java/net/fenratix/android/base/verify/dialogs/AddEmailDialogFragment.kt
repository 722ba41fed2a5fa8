/*
 * Shows a dialog where the user types an email address and, on confirm, passes it to the MediaHost
 * stored by newInstance through addEmail. The callback lives in the companion object, so every
 * instance shares it and each newInstance call replaces it; a null callback makes the confirm
 * press do nothing. onCreateDialog builds the dialog and shows it so it can reach the positive
 * button. A text watcher then enables that button only for input that passes
 * ProfessionalEmailInputFrag.isValidEmail and differs from getEmail().
 */
package net.fenratix.android.base.verify.dialogs

import account.MediaHost
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.fenratix.android.R
import net.fenratix.android.signup.ProfessionalEmailInputFrag
import net.fenratix.android.views.input.DialogTextField
import java.util.Locale

class AddEmailDialogFragment : DialogFragment() {

    companion object {

        /**
         * This is a static field, so it outlives any single dialog. onPositiveClicked reads it
         * when the button is clicked, not when the dialog is built.
         */
        private var callback: MediaHost? = null

        fun newInstance(callback: MediaHost?): AddEmailDialogFragment {
            Companion.callback = callback
            return AddEmailDialogFragment()
        }

        private fun onPositiveClicked(
            fragment: AddEmailDialogFragment,
            field: DialogTextField,
            di: DialogInterface,
            i: Int
        ) {
            // Reads the field's text at the moment of the click, and the safe call skips the
            // request when no callback is stored.
            callback?.addEmail(
                fragment.requireActivity().application,
                field.editText!!.text.toString()
            )
        }

        /**
         * Dismiss has no work of its own; the dialog closes by the default button behaviour.
         */
        private fun onNegativeClicked(di: DialogInterface, i: Int) {

        }
    }

    private var email: String? = null


    fun getEmail(): String? {
        return email
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = MaterialAlertDialogBuilder(requireActivity())
        val layoutInflater = requireActivity().layoutInflater

        val view = layoutInflater.inflate(R.layout.dialog_update_email, null)

        val dialogTextField = view.findViewById<DialogTextField>(R.id.et_update_email)
        // The field is filled before the watcher is attached, so this prefill does not run
        // afterTextChanged.
        dialogTextField.editText!!.setText(email)
        builder
            .setView(view)
            .setTitle(R.string.profile_add_and_email_address)
            .setPositiveButton(
                getString(R.string.verify_dialog_update_email_positive).uppercase(Locale.getDefault())
            ) { di, i ->
                onPositiveClicked(this, dialogTextField, di, i)
            }
            .setNegativeButton(
                getString(R.string.verify_dialog_btn_dismiss).uppercase(Locale.getDefault())
            ) { di, i ->
                onNegativeClicked(di, i)
            }

        val dialog = builder.create()
        // show() is called here so that getButton below can return the positive button, which both
        // the watcher and the final disable need.
        dialog.show()

        val positiveButton =
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)

        dialogTextField.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {

                if (ProfessionalEmailInputFrag.isValidEmail(editable.toString()) && editable.toString() != getEmail()) {
                    positiveButton.isEnabled = true
                } else {
                    positiveButton.isEnabled = false
                }
            }
        })

        // The button starts disabled and stays so until an edit passes the check in
        // afterTextChanged.
        positiveButton.isEnabled = false
        return dialog
    }
}
