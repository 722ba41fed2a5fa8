/*
 * Draws a full-width button, padded 32dp at the sides and 8dp above and below, with a fixed
 * light-blue fill; tapping it asks the given NavController to move to the "login" route.
 */
package app.camera

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

@Composable
fun CreateAccountButton(
    navController: NavController
) {
    val localContext = LocalContext.current

    // The route string must name a destination in the controller's navigation graph.
    Button(
        onClick = {
            navController.navigate("login")
        },
        modifier = Modifier
            .padding(horizontal = 32.dp, vertical = 8.dp)
            .fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(0xFF34AFF9)
        )
    ) {
        Text(text = "Create account")
    }
}
