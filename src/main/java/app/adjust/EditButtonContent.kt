/*
 * Draws the edit icon, tinted to show whether editing mode is on.
 */
package app.adjust

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import net.fenratix.android.R

@Composable
fun EditButtonContent(showEditingState: MutableState<Boolean>) {
    // Reading the state's value here recomposes the icon on each toggle; the on tint matches the
    // Save/Preview button.
    Icon(
        painter = painterResource(R.drawable.ic_edit),
        contentDescription = "Edit",
        tint = if (showEditingState.value) Color(0xFF4B9BEF) else Color.White
    )
}
