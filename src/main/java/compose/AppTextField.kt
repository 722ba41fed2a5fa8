/*
 * Wraps a single-line Material TextField in padding, a clip and a one-dp border, and tracks focus
 * in a remembered flag. Each focus change rewrites the flag, which recomposes the field and swaps
 * both border and background colours. Callers own the text through the value and change callback,
 * and may pass their own focus requester, focus manager or keyboard handling in place of the
 * defaults.
 */
package compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Full-width text field with a rounded border that is highlighted while the field has focus.
 * The "done" keyboard action clears focus, which also closes the keyboard.
 */
@Composable
fun textField(
    label: String,
    text: String,
    onTextChange: (String) -> Unit,
    leadingIcon: (@Composable () -> Unit)? = null,
    isValid: Boolean,
    horizontalPadding: Dp = 0.dp,
    verticalPadding: Dp = 8.dp,
    enabled: Boolean = true,
    testTag: String = label,
    focusRequester: FocusRequester = remember { FocusRequester() },
    focusManager: FocusManager = LocalFocusManager.current,
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
    keyboardActions: KeyboardActions = KeyboardActions(onDone = { clearFocusOnDone(focusManager, this) }),
) {
    // Treated as focused until the first focus event arrives.
    var focused by remember { mutableStateOf(true) }

    // One shape feeds both clip and border, so the outline follows the same rounded corners that
    // clip the field's background.
    val shape = RoundedCornerShape(4.dp)
    val unfocusedBorderColor = Color(0xFFD1D8DF)
    // Read from the current MaterialTheme at composition, so the focused outline follows whatever
    // theme wraps the field.
    val focusedBorderColor = MaterialTheme.colors.primaryVariant
    val unfocusedBackgroundColor = Color(0xA3F2F4F6)
    val focusedBackgroundColor = Color.White

    // Padding comes before clip, so the padded margin stays outside the rounded, clipped area and
    // the border draws just inside it.
    val fieldModifier =
        Modifier
            .padding(
                horizontal = horizontalPadding,
                vertical = verticalPadding,
            )
            .fillMaxWidth()
            .clip(shape)

    // The border is added after onFocusChanged, so each new value of focused recomposes with the
    // other border colour; until that first event the focused colours show.
    val fm =
        fieldModifier
            .focusRequester(focusRequester)
            .semantics { this.testTag = testTag }
            .onFocusChanged { focused = it.isFocused }
            .border(1.dp, if (focused) focusedBorderColor else unfocusedBorderColor, shape)

    // The indicator lines are transparent, so the modifier's border is the only outline; an
    // invalid value still sets isError.
    TextField(
        value = text,
        onValueChange = onTextChange,
        modifier = fm,
        enabled = enabled,
        label = {
            Text(label)
        },
        leadingIcon = leadingIcon,
        isError = !isValid,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = if (focused) focusedBackgroundColor else unfocusedBackgroundColor,
            cursorColor = Color.Black,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledLabelColor = Color.Red,
        ),
    )
}

private fun clearFocusOnDone(
    focusManager: FocusManager,
    keyboardActionScope: KeyboardActionScope,
) {
    // Passing true forces focus to clear even if the focused node would otherwise hold it.
    focusManager.clearFocus(true)
}
