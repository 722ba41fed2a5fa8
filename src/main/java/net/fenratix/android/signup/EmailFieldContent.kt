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
            label = frag.getHintText(),
            input = frag.getEmailText(),
            setInput = {
                updateEmail(frag, it)
            },
            hasValidInput = frag.validate(frag.getEmailText()),
            errorText = if(frag.validate(frag.getEmailText()))"" else frag.resources.getString(R.string.profile_You_must_input_your_email),
            options = KeyboardOptions(keyboardType = KeyboardType.c())
        )
    }

    fun updateEmail(frag:ProfessionalEmailInputFrag,email: String) {
        frag.setEmailText(email)
        // emailValid is updated during composition, so at this point it may still reflect the
        // previous text until recomposition runs.
        frag.getDoneButton().setEnabled(frag.getEmailValid())
    }
}
