/*
 * Shows a labelled switch whose changes go to updateMarketingPrefs, or, when showToggle is false,
 * shows nothing and reports true through the same callback instead.
 */
package app.camera

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment

@Composable
fun MarketingPrefsToggle(
    showToggle: Boolean,
    updateMarketingPrefs: (Boolean) -> Unit
) {
    // Remembered so the switch position survives recomposition; it starts off, so the user must
    // tap to report true.
    var checkedState= remember {
        mutableStateOf(false)
    }
    if (showToggle) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 8.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 0.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Receive marketing communications from Acme Health", fontSize = 12.sp)
            // Local state is set before the callback so the switch redraws in its new position
            // even if the caller keeps no state of its own.
            Switch(
                checked = checkedState.value,
                onCheckedChange = { isChecked ->
                    checkedState.value = isChecked
                    updateMarketingPrefs(isChecked)
                }
            )
        }
    }
    else {
        // Without the toggle the user is opted in.
        updateMarketingPrefs(true)
    }
}
