/*
 * Stacks the ID photo picker, the document picker, one status row per document and a submit button
 * in one column. Picked files go into the view model keyed by file name. The rows come from the
 * view model's document flow, so the screen redraws as uploads change or rows are removed.
 */
package app.camera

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
import net.fenratix.android.launch.verification.SignupViewModel

/**
 * Proof of identity for a user whose email is not trusted: a photo of a workplace ID and any
 * supporting documents, each listed with its upload status, then sent for review.
 */
@Composable
fun ProofOfId(context: Context, viewModel: SignupViewModel) {
    // remember keeps the photo across recompositions only, not when the screen is recreated.
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }
    val documents by viewModel.getSupportingDocs().collectAsState()

    Column(modifier = Modifier.fillMaxWidth()) {
        PhotoIdUploader(bitmap) { result -> viewModel.setIdPhoto(result.image) }
        DocumentUploader { files ->
            viewModel.setSupportingDocuments(files.associateBy { it.name })
        }
        documents.forEach { (key, upload) ->
            UploadUIComponent(key, upload.status, false) { viewModel.removeSupportingDocument(key) }
        }
        Button(
            onClick = { viewModel.submitDocuments() },
            enabled = documents.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
            content = ProofOfIdComposables.submitButtonContent
        )
    }
}
