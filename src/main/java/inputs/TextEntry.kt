/*
 * A thin wrapper over Material3's OutlinedTextField that holds no state of its own. The caller
 * keeps the text and must pass back the value from onValueChange, or typing will not show. The
 * keyboard options pass straight through.
 */
package inputs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A labelled single-line entry of the sign-up profile form. isEmpty is true once the entry holds
 * text; while it is false the field is marked as missing.
 */
@Composable
fun TextEntry(
    label: String,
    textFieldValue: String,
    onValueChange: (String) -> Unit,
    stringPlaceholder: String = "",
    isEmpty: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    OutlinedTextField(
        value = textFieldValue,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = { Text(stringPlaceholder) },
        isError = !isEmpty,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    )
}
