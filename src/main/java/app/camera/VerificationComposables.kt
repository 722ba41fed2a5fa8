package app.camera

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Shared content lambdas of [VerificationBottomSheet].
 */
object VerificationComposables {

    /** The trailing icon of the bottom sheet's search field. */
    val searchIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, "Search", tint = Color.Black)
    }
}
