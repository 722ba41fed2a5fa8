/*
 * Shows a dialog prefilled with the email passed to newInstance, and on confirm sends the edited
 * address to the stored MediaHost through updateEmail. newInstance puts the address under the
 * "email" argument key and stores the callback in the companion object, which every instance
 * shares and each call replaces. onCreateDialog reads the argument back into the email field, then
 * builds and shows the dialog. It then attaches a watcher that enables the positive button only
 * while the text is a valid address different from the original.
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

class UpdateEmailDialogFragment : DialogFragment() {

    companion object {
        private var callback: MediaHost? = null
        fun newInstance(email: String?,callback: MediaHost?): UpdateEmailDialogFragment {
            Companion.callback = callback
            val dialogFragment = UpdateEmailDialogFragment()
            val args = Bundle()
            // The address is kept in the fragment arguments so onCreateDialog can read it back,
            // including after the fragment is recreated.
            args.putString("email", email)
            dialogFragment.arguments = args

            return dialogFragment
        }

        private fun onPositiveClicked(
            fragment: UpdateEmailDialogFragment,
            field: DialogTextField,
            di: DialogInterface,
            i: Int
        ) {
            // Sends the current field text, not the stored email, and does nothing when no
            // callback is stored.
            callback?.updateEmail(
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
        // requireArguments throws when the fragment was built without newInstance, since in this
        // code only newInstance sets arguments.
        email = requireArguments().getString("email")
        val builder = MaterialAlertDialogBuilder(requireActivity())
        val layoutInflater = requireActivity().layoutInflater

        val view = layoutInflater.inflate(R.layout.dialog_update_email, null)

        val dialogTextField = view.findViewById<DialogTextField>(R.id.et_update_email)
        // The original address is filled in before the watcher exists, so leaving it unchanged
        // keeps the button disabled.
        dialogTextField.editText!!.setText(email)
        builder
            .setView(view)
            .setTitle(R.string.verify_update_email_dialog_title)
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
        // show() is called here so that getButton below can return the positive button.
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

        // Disabled until an edit qualifies, so the unedited prefilled address cannot be submitted.
        positiveButton.isEnabled = false
        return dialog
    }
}
