/*
 * Renders a single-line outlined text field with a label, plus either a red supporting message or
 * a character counter beneath it. The caller owns the text: edits go back through onTextChange and
 * are filtered against maxLength when a counter is shown or the text is already too long. A
 * locally tracked focus flag picks the 1 dp border color and the background fill, while the
 * field's built-in outline is made transparent.
 */
package compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The default focusRequester is remembered per call site, so each field gets its own; pass one in
 * to move focus from outside. semanticsDescription defaults to the label text.
 */
@Composable
public fun AdvancedTextField(
    label: String,
    text: String,
    onTextChange: (String) -> Unit,
    isValid: Boolean,
    supportingText: String = "",
    showCounter: Boolean = false,
    maxLength: Int = 1000,
    horizontalPadding: Dp = 0.dp,
    verticalPadding: Dp = 8.dp,
    enabled: Boolean = true,
    semanticsDescription: String = label,
    focusRequester: FocusRequester = remember { FocusRequester() },
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // Starts true, so the focused colors are drawn until the onFocusChanged modifier reports the
    // real state.
    var focused by remember { mutableStateOf(true) }
    val cornerRadius = 4.dp
    val unfocusedBorderColor = Color(0xFFD1D8DF)
    val focusedBorderColor = MaterialTheme.colors.primary
    val shape = RoundedCornerShape(cornerRadius)
    val unfocusedBackgroundColor = Color(0xA3F2F4F6)
    val focusedBackgroundColor = Color.White

    Column {
        // Once the text is too long or the counter is shown, only values within maxLength or shorter than the current text are passed on
        val onValueChange: (String) -> Unit = if (text.length > maxLength || showCounter) {
            { value ->
                if (value.length <= maxLength || value.length < text.length) {
                    onTextChange(value)
                }
            }
        } else {
            // Without a counter and within the limit, every edit is passed on unchanged and
            // maxLength is not enforced.
            onTextChange
        }
        // The error state follows the caller's validity flag, any supporting message, or an
        // over-limit text that has its counter showing.
        val isError = !isValid || supportingText.isNotEmpty() || (text.length > maxLength && showCounter)

        OutlinedTextField(
            value = text,
            onValueChange = onValueChange,
            modifier = Modifier
                .padding(horizontal = horizontalPadding, vertical = verticalPadding)
                .fillMaxWidth()
                .clip(shape)
                .focusRequester(focusRequester)
                .semantics { contentDescription = semanticsDescription }
                .onFocusChanged { focused = it.isFocused }
                .border(1.dp, if (focused) focusedBorderColor else unfocusedBorderColor, shape),
            enabled = enabled,
            readOnly = false,
            label = { Text(label) },
            isError = isError,
            keyboardOptions = keyboardOptions,
            singleLine = true,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                backgroundColor = if (focused) focusedBackgroundColor else unfocusedBackgroundColor,
                cursorColor = Color.Black,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                disabledLabelColor = Color.Red,
            ),
        )

        // Supporting text takes precedence, so the counter is never shown at the same time as a
        // message.
        if (supportingText.isNotEmpty()) {
            Text(
                supportingText,
                Modifier.padding(start = 16.dp),
                color = Color.Red,
                style = MaterialTheme.typography.caption,
            )
        } else if (showCounter) {
            // With maxLength 1000, a 999-character text shows "999/1000" in gray, while 1000
            // characters or more show the limit message in red.
            val counterText = if (text.length < maxLength) {
                "${text.length}/$maxLength"
            } else {
                "Maximum number of characters reached"
            }
            val counterColor = if (text.length < maxLength) Color.Gray else Color.Red
            Text(
                counterText,
                Modifier.padding(start = 16.dp),
                color = counterColor,
                style = MaterialTheme.typography.caption,
            )
        }
    }
}
