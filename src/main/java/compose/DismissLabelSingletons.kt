package compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Holds the dismiss-button label as one shared composable lambda, built once so every
 * recomposition reuses the same instance.
 */
object DismissLabelSingletons {

    // Composable lambda used as the label of the dismiss button
    @JvmField
    var dismissLabelSingletons: @Composable RowScope.() -> Unit = {
        Text("Dismiss")
    }

    fun getLambda1App_debug(): @Composable RowScope.() -> Unit {
        return dismissLabelSingletons
    }
}

/**
 * Alert with a title and a message, shown while visibilityState is true. The dismiss button
 * (labelled by DismissLabelSingletons) and a tap outside both call onClick, which is expected to
 * clear the state.
 */
@Composable
fun InfoAlert(
    visibilityState: MutableState<Boolean>,
    title: String,
    message: String,
    onClick: () -> Unit
) {
    if (visibilityState.value) {
        AlertDialog(
            onDismissRequest = onClick,
            confirmButton = {
                TextButton(onClick = onClick, content = DismissLabelSingletons.dismissLabelSingletons)
            },
            title = { Text(title) },
            text = { Text(message) }
        )
    }
}
