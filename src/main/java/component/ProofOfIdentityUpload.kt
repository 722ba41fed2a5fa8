/*
 * A composable that pairs a photo picker with a submit button. The picked image goes straight to
 * the view model, which keeps the supporting documents. The button is enabled from that list, so
 * it turns on only once the view model holds at least one document, and pressing it asks the view
 * model to submit them.
 */
package component

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.camera.PhotoIdUploader
import app.signup.VerificationScreenTrustedLambdas
import net.fenratix.android.launch.verification.SignupViewModel

/**
 * Proof of identity offered next to the confirmation email: a photo that proves who the user is,
 * sent for review with the submit button.
 */
@Composable
fun ProofOfIdentityUpload(context: Context, viewModel: SignupViewModel) {
    // Remembered, so the bitmap survives recomposition; the uploader both reads and writes it.
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }
    val documents by viewModel.getSupportingDocs().collectAsState()

    Column(modifier = Modifier.fillMaxWidth()) {
        PhotoIdUploader(bitmap) { result -> viewModel.setProofPhoto(result.image) }
        Button(
            onClick = { viewModel.submitDocuments() },
            enabled = documents.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            content = VerificationScreenTrustedLambdas.submitButtonContent
        )
    }
}
