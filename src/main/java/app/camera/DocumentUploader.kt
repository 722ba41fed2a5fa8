package app.camera

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File
import net.fenratix.android.media.UriFileResolver

/**
 * Composable function that provides a button to upload a document.
 *
 * - Opens the system content picker for multiple items
 * - Accepts any file type
 * - Returns the set of selected files using the provided callback
 */
@Composable
fun DocumentUploader(uploadFile: (Set<File>) -> Unit) {
    // The picker callback runs outside composition, so the context is captured here for resolving
    // each Uri into a File.
    val context = LocalContext.current
    // Holds only the latest selection; each picker result replaces it rather than adding to the
    // earlier set.
    val uriList = remember { mutableStateOf(setOf<File>()) }

    // Launcher to open the content picker
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        val fileSet = uris.mapNotNull {
            // Uris that resolve to null are dropped, so the callback can receive fewer files than
            // were picked, or an empty set.
            UriFileResolver.resolve(context, it) // Convert each Uri to real File
        }.toMutableSet()

        // Set result to uriList
        uriList.value = fileSet

        // Return result via callback
        uploadFile(uriList.value)
    }

    // Tapping anywhere on the row opens the same picker as the icon, so both paths lead to one
    // launcher.
    Row(
        modifier = Modifier
            .clickable { openDocumentPicker(launcher) },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon consumes its own clicks, so a tap on it fires this handler and not the row's.
        IconButton(
            onClick = { openDocumentPickerSecondary(launcher) },
            content = DocumentUploaderComposables.uploadIconLambda
        )

        Spacer(modifier = Modifier.width(16.dp))

        Column {
            Text(
                text = "Add Supporting Document/s",
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Opens the document picker from the main composable.
 */
private fun openDocumentPicker(launcher: ActivityResultLauncher<String>) {
    // The wildcard MIME type lets the picker offer every file type.
    launcher.launch("*/*") // Accept all MIME types
}

/**
 * Opens the document picker from the secondary icon.
 */
private fun openDocumentPickerSecondary(launcher: ActivityResultLauncher<String>) {
    // Same request as the row tap, so both entry points return results through the same callback.
    launcher.launch("*/*") // Accept all MIME types
}
