/*
 * Renders a themed header for a group as layers stacked in one Box, where later children draw over
 * earlier ones: the theme colour, an optional background image, an optional half-black dim, a top
 * column with an optional logo and title, and the membership status text. Every switch comes from
 * the group's theme. A missing theme turns off the image effects, the logo, the title and the dim.
 * Both image layers go through BackendImageWithOptions, which wraps BackendImage with a fixed
 * placeholder, a 1000 ms crossfade and an optional blur.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.size.Scale
import blur.BlurTransformation
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.orgs.Theme
import net.fenratix.android.orgs.models.Group

/**
 * With no theme and no background image URL this draws only the black fill. membershipStatus is
 * shown only while the dim layer is on.
 */
@Composable
fun BackendImageStack(
    group: Group,
    membershipStatus: String,
) {
    // parseColor throws IllegalArgumentException on a string it cannot read, so the theme colour
    // must be in a form it accepts, such as "#RRGGBB". A null theme or null colour falls back to
    // black.
    val themeColor = group.theme?.backgroundColor ?: "#000000"
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(android.graphics.Color.parseColor(themeColor))),
        contentAlignment = Alignment.Center
    ) {
        val theme = group.theme
        val backgroundUrl: String? = group.getBackgroundImageUrl(ImageUrlSizer.GROUP_LARGE)
        // Used only for the logo when displayLogo is true. Both URLs are requested at GROUP_LARGE
        // size and either may be null.
        val imageUrl: String? = group.getSizedImageUrl(ImageUrlSizer.GROUP_LARGE)
        val displayTitle: Theme.DisplayTitle? = theme?.displayTitle
        // Each flag is false when the theme is null, so without a theme there is no logo, blur or
        // dim.
        val showLogo = theme?.displayLogo ?: false
        val showImage = theme?.backgroundBlur ?: false
        val showDim = theme?.backgroundDarken ?: false

        // The layer is skipped when there is no URL. backgroundBlur is passed as crossFade, which
        // in BackendImageWithOptions adds the blur rather than the fade. Showing the logo switches
        // the scaling from stretching to cropping.
        backgroundUrl?.let { url ->
            BackendImageWithOptions(
                modifier = Modifier
                    .fillMaxHeight(),
                model = url,
                crossFade = showImage,
                contentScale = if (showLogo) ContentScale.Crop else ContentScale.FillBounds
            )
        }

        // The same flag gates the status text at the bottom, so that white text only appears over
        // this darkened layer.
        if (showDim) {
            // Darkening overlay drawn above the background image
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .fillMaxHeight()
            )
        }
        // Pinned to the top centre of the Box with 24 dp vertical padding, so the logo and title
        // stack downward from the top whatever the Box height.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 24.dp, bottom = 24.dp),

            ) {
            // The logo is a fixed 96 dp square: height and then size both set 96 dp, and FillWidth
            // scales the image to that width.
            if (showLogo) {
                BackendImageWithOptions(
                    modifier = Modifier
                        .height(96.dp)
                        .size(96.dp),
                    model = imageUrl ?: "",
                    crossFade = false,
                    contentScale = ContentScale.FillWidth
                )
            }

            // Only ALWAYS shows the title. Any other value, a null theme or a null group name
            // hides it, and long names are cut to three centred lines with an ellipsis.
            if (displayTitle == Theme.DisplayTitle.ALWAYS) {
                group.name?.let { title ->
                    Text(
                        text = AnnotatedString(title),
                        color = Color.White,
                        fontSize = 20.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        modifier = Modifier
                            .padding(16.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // Drawn last at the bottom centre, so it sits above every other layer.
        if (showDim) {
            Text(
                text = membershipStatus,
                color = Color.White,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}

/**
 * Every request gets scale FILL, the gradient drawable as a placeholder and a 1000 ms crossfade.
 * crossFade does not control that fade: when true it adds a blur of radius 25 to the
 * transformations.
 */
@Composable
fun BackendImageWithOptions(
    modifier: Modifier = Modifier,
    model: String,
    crossFade:Boolean = true,
    contentScale: ContentScale = ContentScale.Inside
) {
    // The blur transformation needs an Android Context, taken here from the current composition.
    val context = LocalContext.current
    BackendImage(
        backEndImageUrl = model,
        modifier = modifier,
        configure = {
            scale(Scale.FILL)
            placeholder(R.drawable.shape_gradient_case_background)
            crossfade(1000)
            if (crossFade) {
                transformations(BlurTransformation(context, radius = 25f))
            }
        },
        contentScale = contentScale
    )
}
