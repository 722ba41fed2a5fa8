/*
 * Holds a reusable lambda that draws the create-account button's label as centered white 16sp
 * text. It needs a RowScope receiver, such as a button's content slot.
 */
package app.camera

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

object CreateAccountButtonComposables {
  // Label shown inside the create account button
  val buttonContent: @Composable RowScope.() -> Unit = {
    Text(
      "Create your verified professional account",
      color = Color.White,
      fontSize = 16.sp,
      textAlign = TextAlign.Center
    )
  }
}
