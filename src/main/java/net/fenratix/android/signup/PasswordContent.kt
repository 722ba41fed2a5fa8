/*
 * Draws the sign-up password field in Compose from two entry points: one takes any fragment, the
 * other is an extension of SignupFragment. Both get the SignupViewModel scoped to the fragment and
 * hand each change of text to it. Whether the password is shown lives in a MutableState the caller
 * owns, so it lasts only as long as the caller keeps that state.
 */
package net.fenratix.android.signup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import compose.FenraTixTextField

/**
 * The password field of the sign-up form, with a button that shows or hides the password. Typing
 * updates the fragment's [SignupViewModel].
 */
@Composable
fun PasswordContent(
    frag: Fragment,
    password: State<String?>,
    userNameFocusState: MutableState<Boolean>,
    visibility: MutableState<Boolean>
) {
    // Scoped to the fragment, so this is the same view model instance the fragment gets from
    // ViewModelProvider.
    val viewModel = ViewModelProvider(frag).get(SignupViewModel::class.java)
    // A null password is drawn as an empty field.
    PasswordField(password.value ?: "", visibility) { viewModel.password.value = it }
}

/**
 * The password field of [SignupFragment], bound to its [SignupViewModel]; mutableState holds
 * whether the password is shown.
 */
@Composable
fun SignupFragment.passwordContent(
    password: String,
    userNameState: MutableState<Boolean>,
    mutableState: MutableState<Boolean>
) {
    val viewModel = ViewModelProvider(this).get(SignupViewModel::class.java)
    PasswordField(password, mutableState) { viewModel.password.value = it }
}

@Composable
private fun PasswordField(password: String, visibility: MutableState<Boolean>, onPasswordChange: (String) -> Unit) {
    FenraTixTextField.textField(
        label = "Password",
        text = password,
        onValueChange = onPasswordChange,
        isPassword = true,
        passwordVisible = visibility.value,
        onPasswordVisibilityChanged = { visibility.value = it }
    )
}
