/*
 * Renders a verification prompt, a professional-email text field and a Submit button, one after
 * another in whatever layout the caller places them. The composable keeps no state of its own: the
 * caller holds the email text through workplaceEmail and onTextChange, and decides what happens on
 * submit.
 */
package app.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import compose.FenraTixTextField

@Composable
fun ProfessionalEmailForm(
    role: String?,
    workplaceEmail: String,
    onTextChange: (String) -> Unit,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // A null role is interpolated as the literal word "null". The first bottom padding falls
    // outside the surface background and the later paddings fall inside it.
    Text(
        text = "Help us verify that you are a $role. Please use at least one of the options below.",
        modifier = Modifier
            .padding(bottom = 8.dp)
            .fillMaxWidth()
            .background(MaterialTheme.colors.surface)
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
        color = Color.White
    )
    FenraTixTextField(
        hint = "My Professional email is...",
        value = workplaceEmail,
        onTextChange = onTextChange,
        enabled = enabled
    )
    // The enabled flag goes only to the text field, so this button is always clickable.
    Button(
        onClick = onClick,
        modifier = Modifier.padding(top = 16.dp)
            .fillMaxWidth()
    ) {
        Text("Submit")
    }
}
