/*
 * Draws a single-line password input whose look depends on two local states: focus and password
 * visibility. Focus changes, reported through the modifier chain, recolour the border and the
 * background. The trailing button toggles visibility, which swaps both the masking and the icon.
 * The caller owns the text and receives edits through onTextChange, and a false isValid turns on
 * error styling.
 */
package compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import net.fenratix.android.R

@Composable
fun PasswordTextField(
  label: String = "Password",
  text: String,
  onTextChange: (String) -> Unit,
  isValid: Boolean
) {
  // Starts as true, so until the first focus callback the field is drawn in its focused colours.
  var isFocused by remember { mutableStateOf(true) }
  var isPasswordVisible by remember { mutableStateOf(false) }
  val cornerRadius = 4.dp
  val surfaceBorderColor = Color(0xFFD1D8DF)
  val primaryBlueColor = MaterialTheme.colors.primary
  val cornerShape = RoundedCornerShape(cornerRadius)
  val disabledColor = Color(0xA3F2F4F6)
  val defaultCursorColor = Color.White
  val visibilityOnIcon = painterResource(R.drawable.ic_visibility_on)
  val visibilityOffIcon = painterResource(R.drawable.ic_visibility_off)
  // The icon shows the action: "visibility on" while the password is hidden.
  val passwordVisibilityIcon = { if (!isPasswordVisible) visibilityOnIcon else visibilityOffIcon }
  val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
  // The shape is clipped before the border is drawn, so the background follows the 4dp rounded
  // corners. onFocusChanged writes isFocused, and both the border colour and the background colour
  // read it again on recomposition.
  val modifier = Modifier
    .padding(horizontal = 0.dp, vertical = 8.dp)
    .fillMaxWidth()
    .clip(cornerShape)
    .onFocusChanged { focused -> isFocused = focused.isFocused }
    .border(1.dp, if (isFocused) primaryBlueColor else surfaceBorderColor, cornerShape)
  // Both indicator lines are transparent, so the border above is the only outline. The background
  // is white while the field is focused and disabledColor otherwise.
  val textFieldColors = TextFieldDefaults.textFieldColors(
    backgroundColor = if (isFocused) defaultCursorColor else disabledColor,
    cursorColor = Color.Black,
    focusedIndicatorColor = Color.Transparent,
    unfocusedIndicatorColor = Color.Transparent,
    disabledLabelColor = Color.Red
  )
  // Masking only changes what is displayed; onTextChange still receives the real characters.
  val visualTransformation =
    if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation()
  TextField(
    value = text,
    onValueChange = onTextChange,
    modifier = modifier,
    label = { Text(label) },
    trailingIcon = {
      IconButton(
        onClick = { isPasswordVisible = !isPasswordVisible },
        modifier = Modifier.padding(end = 8.dp)
      ) {
        // The lambda is called here, while the icon is composed, so it picks up the current
        // isPasswordVisible after each toggle.
        Icon(passwordVisibilityIcon(), "password_visibility")
      }
    },
    isError = !isValid,
    visualTransformation = visualTransformation,
    keyboardOptions = keyboardOptions,
    singleLine = true,
    colors = textFieldColors
  )
}
