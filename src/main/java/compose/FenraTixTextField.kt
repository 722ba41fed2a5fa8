/*
 * Funnels every text field variant into the private LabeledTextField, which draws an outlined
 * field with one helper line below it for an error message or a character counter. The object
 * overloads and the top-level FenraTixTextField and advancedTextField functions only map their own
 * parameter names onto LabeledTextField's. Where they differ, they add a required marker, password
 * handling or error gating. State is hoisted: a field shows the value passed in and reports edits
 * through its callback, so it changes only when the caller writes the new value back. The only
 * rule applied to input itself is the maxCharacters limit inside LabeledTextField.
 */
package compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import net.fenratix.android.R

/**
 * The app's labelled text fields. The screens name their arguments differently (label, hint or
 * inputLabel; text or value; onTextChange, onValueChange or onValueChanged), so each form has its
 * own overload; all of them draw the same outlined field.
 */
object FenraTixTextField {

    /**
     * Single-line field with an icon in front, as the top-level textField.
     */
    @Composable
    fun textField(
        label: String,
        text: String,
        onTextChange: (String) -> Unit,
        leadingIcon: (@Composable () -> Unit)? = null,
        isValid: Boolean,
    ) {
        // Calls the top-level textField of package compose. The package prefix is needed because
        // an unqualified call inside this object would resolve back to this same overload and
        // recurse.
        compose.textField(label, text, onTextChange, leadingIcon, isValid)
    }

    /**
     * Field that can also hold a password: isPassword hides the text unless passwordVisible, and
     * the eye button reports the toggled visibility through onPasswordVisibilityChanged.
     */
    @Composable
    fun textField(
        label: String,
        text: String,
        onValueChange: (String) -> Unit,
        singleLine: Boolean = false,
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        isPassword: Boolean = false,
        passwordVisible: Boolean = false,
        onPasswordVisibilityChanged: (Boolean) -> Unit = {},
    ) {
        // Only password fields get a trailing icon. For any other field, null leaves
        // OutlinedTextField's trailing slot empty.
        val trailingIcon: (@Composable () -> Unit)? = if (isPassword) {
            {
                // The button does not change visibility itself. It reports the toggled value, and
                // the text stays masked or unmasked until the caller passes the new
                // passwordVisible back.
                IconButton(onClick = { onPasswordVisibilityChanged(!passwordVisible) }) {
                    // The icon shows the action: "visibility on" while the password is hidden.
                    val icon = if (passwordVisible) R.drawable.ic_visibility_off else R.drawable.ic_visibility_on
                    // The content description is the literal string password_visibility, not a
                    // string resource.
                    Icon(painterResource(icon), "password_visibility")
                }
            }
        } else {
            null
        }
        // isPassword overrides the caller's settings: it forces a single line and a password
        // keyboard, ignores keyboardOptions, and masks the text while passwordVisible is false.
        // For example, isPassword true with passwordVisible false gives
        // PasswordVisualTransformation, and after the toggle the text shows with
        // VisualTransformation.None.
        LabeledTextField(
            label = label,
            value = text,
            onValueChange = onValueChange,
            singleLine = singleLine || isPassword,
            keyboardOptions = if (isPassword) KeyboardOptions(keyboardType = KeyboardType.Password) else keyboardOptions,
            visualTransformation = if (isPassword && !passwordVisible) PasswordVisualTransformation() else VisualTransformation.None,
            trailingIcon = trailingIcon,
        )
    }

    /**
     * Single-line field whose label is marked with " *" when the value is required.
     */
    @Composable
    fun textField(
        label: String,
        value: String,
        isRequired: Boolean = false,
        onValueChanged: (String) -> Unit,
    ) {
        // No error message or limit is passed, so this variant never shows a helper line under the
        // field.
        LabeledTextField(
            label = requiredLabel(label, isRequired),
            value = value,
            onValueChange = onValueChanged,
            singleLine = true,
        )
    }
}

/**
 * Field labelled with a hint; singleLine by default.
 */
@Composable
fun FenraTixTextField(
    hint: String,
    value: String,
    onValueChange: (String) -> Unit,
    singleLine: Boolean = true,
    valid: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // valid false only switches the outline to the error state. No message text appears, because
    // errorMessage keeps its empty default.
    LabeledTextField(
        label = hint,
        value = value,
        onValueChange = onValueChange,
        isError = !valid,
        singleLine = singleLine,
        keyboardOptions = keyboardOptions,
    )
}

/**
 * Single-line field labelled with a hint that can be disabled.
 */
@Composable
fun FenraTixTextField(
    hint: String,
    value: String,
    onTextChange: (String) -> Unit,
    enabled: Boolean = true,
) {
    // Passing enabled false greys the field out and blocks input. This variant has no error state.
    LabeledTextField(
        label = hint,
        value = value,
        onValueChange = onTextChange,
        singleLine = true,
        enabled = enabled,
    )
}

/**
 * Post field: required marker, inline error text, and a character counter when maxCharacters is
 * set.
 */
@Composable
fun advancedTextField(
    label: String,
    text: String,
    onTextChange: (String) -> Unit,
    isRequired: Boolean = false,
    errorText: String = "",
    singleLine: Boolean = false,
    maxCharacters: Int? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // A non-empty errorText both sets the error state and is shown under the field. Because the
    // message takes the counter's place, the counter is hidden while an error shows. For example,
    // maxCharacters 200 with an empty errorText shows 0/200 under an empty field.
    LabeledTextField(
        label = requiredLabel(label, isRequired),
        value = text,
        onValueChange = onTextChange,
        isError = errorText.isNotEmpty(),
        errorMessage = errorText,
        singleLine = singleLine,
        maxCharacters = maxCharacters,
        keyboardOptions = keyboardOptions,
    )
}

/**
 * Field whose error is shown only when isError is set and errorMessage is not empty.
 */
@Composable
fun advancedTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    singleLine: Boolean = false,
    errorMessage: String = "",
    isError: Boolean = false,
    maxCharLimit: Int? = null,
    enabled: Boolean = true,
) {
    // Both conditions are needed. isError with an empty message shows nothing. A message without
    // isError is dropped, so the maxCharLimit counter shows instead.
    val showError = isError && errorMessage.isNotEmpty()
    LabeledTextField(
        label = label,
        value = value,
        onValueChange = onValueChange,
        isError = showError,
        errorMessage = if (showError) errorMessage else "",
        singleLine = singleLine,
        maxCharacters = maxCharLimit,
        enabled = enabled,
    )
}

/**
 * Single-line field labelled with a hint; supportingText is shown under it.
 */
@Composable
fun advancedTextField(
    hint: String,
    value: String,
    onValueChange: (String) -> Unit,
    isValid: Boolean = true,
    supportingText: String = "",
) {
    // supportingText is shown whenever it is non-empty, even while isValid is true, because
    // LabeledTextField draws any non-empty errorMessage regardless of isError.
    LabeledTextField(
        label = hint,
        value = value,
        onValueChange = onValueChange,
        isError = !isValid,
        errorMessage = supportingText,
        singleLine = true,
    )
}

/**
 * Single-line field labelled with inputLabel; errorMessage is shown under it.
 */
@Composable
fun advancedTextField(
    inputLabel: String,
    value: String,
    onValueChange: (String) -> Unit,
    isValid: Boolean = true,
    errorMessage: String = "",
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // As in the hint variant, a non-empty errorMessage appears even while isValid is true. Only
    // the outline's error state follows isValid.
    LabeledTextField(
        label = inputLabel,
        value = value,
        onValueChange = onValueChange,
        isError = !isValid,
        errorMessage = errorMessage,
        singleLine = true,
        keyboardOptions = keyboardOptions,
    )
}

/**
 * Appends a space and an asterisk, so Email becomes Email *. The label is unchanged when the field
 * is not required.
 */
private fun requiredLabel(label: String, isRequired: Boolean) = if (isRequired) "$label *" else label

/**
 * Full-width outlined field with a label; below it the error message in red, or else the
 * "n/max" counter when maxCharacters is set. Input longer than maxCharacters is not accepted,
 * unless it shortens a value that is already longer.
 */
@Composable
private fun LabeledTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean = false,
    errorMessage: String = "",
    singleLine: Boolean = false,
    maxCharacters: Int? = null,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // The column stacks the field and its helper line. The helper line is indented 16dp from the
    // start.
    Column(modifier = Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = value,
            onValueChange = { newValue ->
                if (maxCharacters == null || newValue.length <= maxCharacters || newValue.length < value.length) {
                    // An edit is passed on when there is no limit, when the result fits, or when
                    // the text got shorter. With maxCharacters 10 and a 12-character value set
                    // from outside, deleting down to 11 is accepted although still over the limit.
                    // Typing an 11th character into a 10-character value is dropped. A paste that
                    // would exceed the limit is rejected whole, not cut short.
                    onValueChange(newValue)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            enabled = enabled,
            label = { Text(label) },
            trailingIcon = trailingIcon,
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            singleLine = singleLine,
        )
        // An error message takes the helper line, so the counter is hidden while an error shows.
        if (errorMessage.isNotEmpty()) {
            Text(
                errorMessage,
                Modifier.padding(start = 16.dp),
                color = Color.Red,
                style = MaterialTheme.typography.caption,
            )
        } else if (maxCharacters != null) {
            // The counter counts the value passed in, so it can read above the limit, such as
            // 12/10, when the caller sets a longer value.
            Text(
                "${value.length}/$maxCharacters",
                Modifier.padding(start = 16.dp),
                color = Color.Gray,
                style = MaterialTheme.typography.caption,
            )
        }
    }
}
