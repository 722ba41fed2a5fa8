package app.camera

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Label of the professional e-mail form's submit button
internal val submitButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Submit")
}
