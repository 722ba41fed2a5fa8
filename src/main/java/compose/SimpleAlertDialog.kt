/*
 * Wraps a Material AlertDialog with a title, a message and two text buttons, sending each user
 * action to one of three caller callbacks.
 */
package compose

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun SimpleAlertDialog(
    title: String = "",
    message: String = "",
    cancelText: String = "Cancel",
    confirmText: String = "Confirm",
    onDismiss: () -> Unit,
    onReject: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Back presses and outside taps call onDismiss, while the cancel button calls onReject, so
    // callers can tell the two apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        dismissButton = {
            TextButton(onClick = onReject) {
                Text(cancelText)
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(confirmText)
            }
        },
        title = { Text(title) },
        text = { Text(message) },
    )
}
