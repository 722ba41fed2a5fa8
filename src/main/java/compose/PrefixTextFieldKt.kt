/*
 * Draws a single-line outlined text field whose value is shown behind a fixed prefix, with its
 * outline and background switched between two colour sets by focus. Focus lives in a remembered
 * MutableState that onFocusChanged writes and that is read while building both the border and the
 * field colours. As a result, a focus change recomposes the field with the other colours. The
 * field's own outline colours are set to transparent, so the only outline visible is the one drawn
 * by the border modifier.
 */
package compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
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
 * The Dp parameters modifier and trailingIcon become the horizontal and vertical padding around
 * the field, and testTag, defaulting to the label, is exposed as the content description. The
 * field is controlled: every edit goes out through onTextChange and the shown value changes only
 * when the caller passes the new text back in.
 */
@Suppress("LongMethod")
@Composable
fun PrefixTextField(
    label: String,
    text: String,
    prefix: String,
    onTextChange: (String) -> Unit,
    isValid: Boolean,
    modifier: Dp = 0.dp,
    trailingIcon: Dp = 8.dp,
    enabled: Boolean = true,
    testTag: String = label,
    focusRequester: FocusRequester = remember { FocusRequester() },
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // Starts as true, so the focused border colour and white background are used until
    // onFocusChanged first reports the actual focus.
    val focusedState: MutableState<Boolean> = remember { mutableStateOf(true) }
    val cornerRadius = 4.dp
    val m3Colors = MaterialTheme.colors.secondary
    val shape = RoundedCornerShape(cornerRadius)
    val onSurfaceVariant = Color(2750608630)
    val placeHolder = Color(4291942623)
    val focusedBackground = Color.White
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The prefix is applied as a visual transformation, so it is displayed but is not part of
        // the value handed to onTextChange; passing isValid as false turns on the error styling.
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            label = {
                Text(
                    text = label,
                )
            },
            visualTransformation = PrefixTransformation(prefix),
            isError = !isValid,
            enabled = enabled,
            singleLine = true,
            keyboardOptions = keyboardOptions,
            modifier = Modifier
                .padding(modifier, trailingIcon)
                .fillMaxWidth()
                .clip(shape)
                .focusRequester(focusRequester)
                .semantics { contentDescription = testTag }
                .onFocusChanged { focused ->
                    setFocused(focusedState, focused.isFocused)
                }
                .border(1.dp, if (isFocused(focusedState)) m3Colors else placeHolder, shape),
            // The outline is drawn by the border modifier, so the field's own borders stay transparent.
            colors = TextFieldDefaults.outlinedTextFieldColors(
                backgroundColor = if (isFocused(focusedState)) focusedBackground else onSurfaceVariant,
                cursorColor = Color.Black,
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent,
                disabledLabelColor = Color.Red,
            )
        )
    }

}

/**
 * Reading the state here during composition is what subscribes the border and colours to focus
 * changes.
 */
private fun isFocused(focusedState: MutableState<Boolean>) = focusedState.value

/**
 * Called from onFocusChanged, so the stored value follows every focus gain and loss of this field.
 */
private fun setFocused(focusedState: MutableState<Boolean>, value: Boolean) {
    focusedState.value = value
}
