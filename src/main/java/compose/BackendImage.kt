/*
 * Draws a backend image with Coil. It builds one ImageRequest from the URL, lets the caller's
 * configure block add settings, and hands the request to AsyncImage.
 */
package compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Loads an image from the backend with Coil. configure adds request settings (placeholder,
 * crossfade, transformations, ...) on top of the url.
 */
@Composable
fun BackendImage(
    backEndImageUrl: String,
    modifier: Modifier = Modifier,
    configure: ImageRequest.Builder.() -> Unit = {},
    contentScale: ContentScale = ContentScale.Fit
) {
    val context = LocalContext.current
    // configure runs after data, so a block that calls data again replaces the URL.
    val request = ImageRequest.Builder(context)
        .data(backEndImageUrl)
        .apply(configure)
        .build()
    // A null contentDescription marks the image as decorative, so accessibility services skip it.
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale
    )
}
