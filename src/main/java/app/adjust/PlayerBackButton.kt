/*
 * Draws a back arrow that pops the navigation back stack when tapped.
 */
package app.adjust

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun PlayerBackButton(navController: NavController) {
    // When nothing is left to pop, popBackStack returns false and leaves the stack as it is.
    IconButton(
        onClick = { navController.popBackStack() }
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }
}
