/*
 * Shows one case file's image filling the available space. It picks either the file's local source
 * or the server image URL at a fixed size.
 */
package compose

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.cases.models.CaseFile

/**
 * The image of one case file, fitted into the page. Files not yet uploaded are shown from their
 * local source.
 */
@Composable
fun CompositeImageFiles(file: CaseFile) {
    // isLocal selects the on-device sourceUrl. Otherwise the server image is requested at
    // CASE_LARGE.
    val url = if (file.isLocal) file.sourceUrl else file.getImageUrl(ImageUrlSizer.CASE_LARGE)
    // The file title is used as the accessibility description. Fit keeps the whole image visible.
    AsyncImage(
        model = url,
        contentDescription = file.title,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit
    )
}
