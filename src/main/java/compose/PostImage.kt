/*
 * Picks the visual at the top of a feed item. An item with an image URL gets a cropped backend
 * image loaded through the Coil request settings at the bottom. A post without an image that was
 * not created as a poll gets an empty gradient box, and anything else shows nothing.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import coil.request.ImageRequest
import coil.size.Precision
import net.fenratix.android.R
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.utils.isNotEmpty

@Composable
fun PostImage(type: ApiTargetType) {
    if (type.imageUrl.isNotEmpty()) {
        // The let also unwraps the nullable imageUrl, so BackendImage receives a non-null String.
        type.imageUrl?.let { imageUrl ->
            BackendImage(
                backEndImageUrl = imageUrl,
                configure = { configureBackendImage() },
                contentScale = ContentScale.Crop
            )
        }
    } else {
        // Polls get no placeholder; other posts without an image show a gradient box
        if (type is ApiTargetType.PostItem && !type.createdAs.contentEquals("poll")) {
            // An aspect ratio of 1.78 sets height to width divided by 1.78, so a 356 px wide box
            // is 200 px tall, roughly 16:9. The gradient runs from dark blue at the top to blue at
            // the bottom.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.78F)
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                colorResource(id = R.color.fenratix_case_gradient_dark_blue),
                                colorResource(id = R.color.fenratix_case_gradient_blue)
                            )
                        ),
                        shape = RectangleShape
                    ), contentAlignment = Alignment.Center
            ) {

            }
        }

    }
}

/**
 * Precision.AUTOMATIC lets Coil decide whether the decoded size must match exactly. The gradient
 * drawable shows while the image loads, and the loaded image then fades in over 1000 ms.
 */
private fun ImageRequest.Builder.configureBackendImage() {
    precision(Precision.AUTOMATIC)
    placeholder(R.drawable.shape_gradient_case_background)
    crossfade(1000)
}
