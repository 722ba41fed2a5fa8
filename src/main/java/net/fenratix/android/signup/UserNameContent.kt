/*
 * Compose email input for sign-up with two entry points: one takes any Fragment, the other is an
 * extension on SignupFragment. Both get the SignupViewModel scoped to that fragment and render the
 * private EmailField. Each keystroke is written to viewModel.email, the field's text comes from
 * the caller, and focus is reported through the shared MutableState.
 */
package net.fenratix.android.signup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.KeyboardType
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import compose.FenraTixTextField

/**
 * The email field of the sign-up form. Typing updates the fragment's [SignupViewModel]; focusState
 * follows the field's focus, so the password field below can react to it.
 */
@Composable
fun UserNameContent(frag: Fragment, focusState: MutableState<Boolean>, userName: State<String?>) {
    val viewModel = ViewModelProvider(frag).get(SignupViewModel::class.java)
    // A null name shows as an empty field. The text shown is userName, not viewModel.email, so
    // typed text appears only once the caller's state reflects it.
    EmailField(userName.value ?: "", focusState) { viewModel.email.value = it }
}

/**
 * The email field of [SignupFragment], bound to its [SignupViewModel].
 */
@Composable
fun SignupFragment.userNameContent(userName: String, mutableState: MutableState<Boolean>) {
    val viewModel = ViewModelProvider(this).get(SignupViewModel::class.java)
    EmailField(userName, mutableState) { viewModel.email.value = it }
}

@Composable
private fun EmailField(email: String, focusState: MutableState<Boolean>, onEmailChange: (String) -> Unit) {
    // hasFocus is also true when a child of the Box holds focus. Focus entering the text field
    // therefore sets focusState to true, and leaving it sets false.
    Box(Modifier.onFocusChanged { focusState.value = it.hasFocus }) {
        FenraTixTextField.textField(
            label = "Your professional email address",
            text = email,
            onValueChange = onEmailChange,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
    }
}

