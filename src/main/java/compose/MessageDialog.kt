/*
 * Adapts SimpleAlertDialog to cancel and confirm naming.
 */
package compose

import androidx.compose.runtime.Composable

/**
 * Confirm/cancel dialog with a title and a message; a tap outside or back calls onDismiss.
 */
@Composable
fun MessageDialog(
    title: String,
    message: String,
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // onCancel is passed as onReject. A dismissal goes only to onDismiss, so to handle cancel and
    // dismissal alike, pass the same lambda to both.
    SimpleAlertDialog(
        title = title,
        message = message,
        onDismiss = onDismiss,
        onReject = onCancel,
        onConfirm = onConfirm,
    )
}
