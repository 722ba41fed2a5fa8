/*
 * Places CreateAccountButton, centred, in a full-width column.
 */
package app.camera

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

/**
 * The start screen's call to action.
 */
@Composable
fun SplashButtons(navController: NavController) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The NavController is only passed through; this composable does not navigate itself.
        CreateAccountButton(navController)
    }
}
