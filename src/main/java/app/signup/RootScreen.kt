/*
 * Builds the signup landing screen as a black box. The logo group is painted first, and a
 * full-size column goes over it. That column's vertical gradient of the two primary colours is
 * drawn at half opacity, so the logos show through. Content is stacked from the bottom up. When
 * isDefaultSplash(info) holds, a default header is followed by the splash buttons, a fixed tagline
 * and a login link; otherwise the column shows a logo row, an optional remote image, and the title
 * and description from info, then the same buttons, tagline and login link.
 */
package app.signup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.rememberImagePainter
import app.camera.LogoGroup
import app.camera.Logo
import app.camera.SplashButtons
import compose.DefaultSplashHeader
import compose.LayoutBuilder
import compose.LoginLink
import net.fenratix.android.R
import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.api.models.SplashScreenInfo
import net.fenratix.android.launch.verification.VerificationViewModel
import net.fenratix.android.utils.isDefaultSplash

@Composable
fun RootScreen(navController: NavController, viewModel: VerificationViewModel, info: SplashScreenInfo?) {
    val context = LocalContext.current
    LayoutBuilder().build { paddingValues ->
        Box(modifier = Modifier.background(Color.Black)) {
            // Box draws its children in order, so LogoGroup sits underneath and the column below
            // is painted over it.
            LogoGroup()
            // Filling the whole box with Arrangement.Bottom pushes both branches' content to the
            // bottom edge, which leaves the upper area to the logo group seen through the
            // 0.5-alpha gradient.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                colorResource(R.color.fenratix_color_primary_dark),
                                colorResource(R.color.fenratix_color_primary)
                            )
                        ),
                        alpha = 0.5f
                    ),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The branch is picked from info on each composition; info is nullable, and what
                // isDefaultSplash returns for null is decided inside that function, not here.
                if (isDefaultSplash(info)) {
                    // No custom splash content: default header with the standard tagline
                    DefaultSplashHeader()
                    // navigationBarsPadding adds the system navigation bar inset at the bottom so
                    // the buttons and login link are not drawn beneath it; the custom branch's
                    // column does not add this inset.
                    Column(
                        modifier = Modifier.fillMaxSize().navigationBarsPadding(),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        SplashButtons(navController)
                        Text(
                            text = if (isDefaultSplash(info)) {
                                "HIPAA, GDPR and GMC compliant\nclinical case discussion for verified doctors and other healthcare professionals"
                            } else {
                                info?.description
                                    ?: "HIPAA, GDPR and GMC compliant\nclinical case discussion for verified doctors and other healthcare professionals"
                            },
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(horizontal = 32.dp, vertical = 8.dp),
                            color = Color.White,
                            textAlign = TextAlign.Center
                        )
                        // The plain part of the link is white, and the tappable part, passed as
                        // buttonTextStyle, is white and underlined.
                        LoginLink(
                            navController,
                            TextStyle(color = Color.White),
                            buttonTextStyle = TextStyle(color = Color.White, textDecoration = TextDecoration.Underline)
                        )
                    }
                } else {
                    // Custom splash content: logo, optional image, title and description
                    val imageUrl = ImageUrlSizer.applySizeToUrl(info?.imageUrl, ImageUrlSizer.ORIGINAL)
                    // imageUrl is computed just before this column by asking ImageUrlSizer for the
                    // ORIGINAL size of info's image URL.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The logo row fills the width, centres its two logos and adds 16dp above
                        // and below, with no side padding.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 0.dp, vertical = 16.dp),
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Logo(painterResource(R.drawable.medshrlogo_imagefilled), Modifier.size(50.dp))
                            // Because padding follows size, the 16dp side padding is taken inside
                            // the 150dp width, so the text logo is drawn in 118 by 50dp.
                            Logo(
                                painterResource(R.drawable.medshrlogo_text),
                                Modifier
                                    .size(width = 150.dp, height = 50.dp)
                                    .padding(horizontal = 16.dp, vertical = 0.dp)
                            )
                        }
                        // When imageUrl is null, no Image is composed at all, so the title sits
                        // directly under the logo row instead of leaving an empty 100dp gap.
                        if (imageUrl != null) {
                            // Coil's rememberImagePainter keeps one painter across recompositions
                            // and loads imageUrl into it asynchronously; the result is drawn in a
                            // 100dp square.
                            Image(
                                painter = rememberImagePainter(data = imageUrl),
                                contentDescription = "App link image",
                                modifier = Modifier.size(100.dp)
                            )
                        }
                        // The title comes from info, or is an empty string when info or its title
                        // is null; long titles are cut to three lines with an ellipsis.
                        Text(
                            text = if (isDefaultSplash(info)) "" else info?.title ?: "",
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(horizontal = 16.dp, vertical = 16.dp),
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                            style = MaterialTheme.typography.h6
                        )
                        // The description gets up to 11 lines before the ellipsis; a null info or
                        // description yields an empty Text, which is still composed with its
                        // padding.
                        Text(
                            text = info?.description ?: "",
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            color = Color.White,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 11,
                            style = MaterialTheme.typography.body2
                        )
                        // From here down, the custom branch repeats the default branch's bottom
                        // controls: the splash buttons, the fixed tagline and the underlined login
                        // link.
                        SplashButtons(navController)
                        Text(
                            text = "HIPAA, GDPR and GMC compliant\nclinical case discussion for verified doctors and other healthcare professionals",
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(horizontal = 32.dp, vertical = 8.dp),
                            color = Color.White,
                            textAlign = TextAlign.Center
                        )
                        LoginLink(
                            navController,
                            TextStyle(color = Color.White),
                            buttonTextStyle = TextStyle(color = Color.White, textDecoration = TextDecoration.Underline)
                        )
                    }
                }
            }
        }
    }
}
