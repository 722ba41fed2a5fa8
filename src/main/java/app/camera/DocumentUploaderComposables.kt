package app.camera

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import net.fenratix.android.R

/**
 * Shared content lambdas of [DocumentUploader].
 */
object DocumentUploaderComposables {

    /** The icon of the upload button. */
    val uploadIconLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_add_circle),
            contentDescription = "Upload supporting document"
        )
    }
}
