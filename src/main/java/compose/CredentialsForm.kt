/*
 * Renders an email field, a password field and a sign-up button, driven by local Compose state and
 * the view model's loading LiveData. An empty email counts as valid. The password field shows only
 * while the email is valid and the LiveData is not true. The button shows only for SIGN_UP when
 * both fields are non-empty and valid. A click passes both values to buttonAction and then clears
 * the password.
 */
package compose

import android.util.Log
import android.util.Patterns

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import net.fenratix.android.launch.verification.SignupViewModel

@Composable
fun CredentialsForm(credentialType: CredentialType, buttonAction: (String, String) -> Unit, viewModel: SignupViewModel, onEmailEntered: (Boolean) -> Unit = {}) {
  Log.d("CredentialForm", "*** viewmodel id: ${viewModel.hashCode()}")

  // The observed value may be null, and null counts as not true, so the password field can still
  // appear before the LiveData has a value.
  val emailAddressEntered = viewModel.getLoadingLiveData().observeAsState()
  var emailAddressValue by remember { mutableStateOf("") }
  var emailAddressValid by remember { mutableStateOf(false) }
  var passwordValue by remember { mutableStateOf("") }
  // Starts true so no error shows before typing; each change recomputes it as length at least 8,
  // so 7 characters gives false.
  var passwordValid by remember { mutableStateOf(true) }

  val buttonLabel: String = when (credentialType) {
    CredentialType.SIGN_IN -> "Next"
    CredentialType.SIGN_UP -> "Join Caresphere"
  }

  textField(
    "Workplace email address",
    emailAddressValue,
    { text ->
      emailAddressValue = text
      // Treating empty as valid keeps the field free of an error once cleared, while
      // onEmailEntered then reports false.
      emailAddressValid = emailAddressValue.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(text).matches()
      onEmailEntered.invoke(emailAddressValue.isNotEmpty())
    },
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
    isValid = emailAddressValid
  )

  // The password field stays hidden while the view model reports true.
  AnimatedVisibility(emailAddressValid && emailAddressEntered.value != true) {
    PasswordTextField(
      text = passwordValue, onTextChange = { text ->
        passwordValue = text
        passwordValid = passwordValue.length >= 8 },
      isValid = passwordValid,
    )
  }

  // The same value also drives enabled, so the button cannot be clicked while it animates out.
  val buttonVisible = emailAddressValid && passwordValid && credentialType == CredentialType.SIGN_UP && emailAddressValue.isNotEmpty() && passwordValue.isNotEmpty()
  AnimatedVisibility(visible = buttonVisible) {
    Button(modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = 0.dp, vertical = 8.dp),
      onClick = {
        buttonAction.invoke(emailAddressValue, passwordValue)
        // Clear the password value after invoking the button action.
        passwordValue = ""
      },
      enabled = buttonVisible) {
      Text(buttonLabel, Modifier.padding(8.dp))
    }
  }
}
