/*
 * Shows a camera button above an "Add a photo ID" label, centred in a column. When the camera
 * button's callback receives a file, the file is stored in remembered state. It is then wrapped in
 * a CameraButtonRequestResult with true as its second argument and handed straight to uploadFile.
 * The bitmap state passes through to the button unchanged.
 */
package app.camera

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File

@Composable
fun PhotoIdUploader(
    bitmap: MutableState<Bitmap?>,
    uploadFile: (CameraButtonRequestResult) -> Unit
) {
    val context = LocalContext.current
    // Kept only across recompositions; it is lost if this composable leaves the composition.
    val selectedFile = remember { mutableStateOf<File?>(null) }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CameraButton(
            bitmap = bitmap,
            func = { file ->
                selectedFile.value = file
                CameraButtonRequestResult(file, true).also { uploadFile(it) }
            }
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Add a photo ID",
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 16.dp)
                .fillMaxWidth()
        )
    }
}
