/*
 * A stateless text field: the caller holds the text and the validity flag, and every edit goes to
 * setInput. Valid input passes no supporting text, so the error line appears only when
 * hasValidInput is false, and the field then also shows in its error colours.
 */
package components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A single-line input with its label; while the input is not valid the error text shows under it.
 */
@Composable
fun InputTextField(
    label: String,
    input: String,
    setInput: (String) -> Unit,
    hasValidInput: Boolean,
    errorText: String,
    options: KeyboardOptions = KeyboardOptions.Default
) {
    OutlinedTextField(
        value = input,
        onValueChange = setInput,
        label = { Text(label) },
        isError = !hasValidInput,
        supportingText = if (hasValidInput) null else ({ Text(errorText) }),
        singleLine = true,
        keyboardOptions = options,
        modifier = Modifier.fillMaxWidth()
    )
}
