/*
 * Two stateless outlined fields that differ only in the leading country code. Both pass every edit
 * to onChange and show only the value the caller passes back, so the caller must update its state
 * for typing to appear. multiline turns off single-line mode, and both fields fill the width with
 * the same vertical padding.
 */
package composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Outlined profile field labelled with its hint. Every change goes to onChange; the caller keeps
 * the value and passes it back in.
 */
@Composable
fun ServerEditText(
    hint: String,
    value: String,
    onChange: (String) -> Unit,
    multiline: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // singleLine is the inverse of multiline, so by default the field does not wrap.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(text = hint) },
        singleLine = !multiline,
        keyboardOptions = keyboardOptions,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    )
}

/**
 * Telephone field: the dialling code of the chosen country is shown in front of the local number,
 * which is all the field edits.
 */
@Composable
fun ServerTelephoneEditText(
    hint: String,
    value: String,
    countryCode: String,
    onChange: (String) -> Unit,
    multiline: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // An empty code passes no leading icon, so nothing sits in front of the field. Otherwise the
    // code is shown there as text and is not part of the value that onChange receives.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(text = hint) },
        leadingIcon = if (countryCode.isNotEmpty()) {
            { Text(text = countryCode) }
        } else {
            null
        },
        singleLine = !multiline,
        keyboardOptions = keyboardOptions,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
    )
}
