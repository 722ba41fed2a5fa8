/*
 * Renders the fragment's email field in Compose and routes each edit through updateEmail, which
 * stores the text on the fragment and enables its done button only when
 * ProfessionalEmailInputFrag.isValidEmail accepts it.
 */
package net.fenratix.android.signup

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import components.InputTextField
import net.fenratix.android.R

internal class EmailFieldContent(private val frag: ProfessionalEmailInputFrag) {

    @Composable
    fun renderEmailField() {

        InputTextField(
            label = frag.emailText,
            input = frag.email,
            setInput = {
                updateEmail(frag, it)
            },
            hasValidInput = frag.validate(frag.email),
            errorText = if(frag.validate(frag.email))"" else frag.resources.getString(R.string.profile_You_must_input_your_email),
            options = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
    }

    fun updateEmail(frag:ProfessionalEmailInputFrag,email: String) {
        frag.email = email
        frag.btnProfessionalEmailDone.setEnabled(ProfessionalEmailInputFrag.isValidEmail(email))
    }
}
