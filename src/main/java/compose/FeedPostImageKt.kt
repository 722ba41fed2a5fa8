/*
 * Draws a clickable post image and, for some post types, a title over its top part. Box stacks its
 * children at the top start in call order, so PostImage is drawn first and TitleOverlay's gradient
 * and text are drawn over it. TitleOverlay emits two siblings into this Box rather than its own
 * container.
 */
package compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.fenratix.android.R
import net.fenratix.android.feed.models.ApiTargetType

@Composable
fun FeedPostImage(post: ApiTargetType, onClick: () -> Unit) {
    // The whole stack, including any title overlay, is the click target for onClick.
    Box(
        modifier = Modifier.clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        PostImage(post)
        // Only AdCase and PostItem can show a title. The other listed types draw just the image.
        when (post) {
            is ApiTargetType.AdCase -> TitleOverlay(post.title)
            // Polls get no title overlay
            is ApiTargetType.PostItem -> if (!post.createdAs.contentEquals("poll")) {
                // createdAs is compared with contentEquals, so a "poll" value of any CharSequence
                // type is matched by content.
                TitleOverlay(post.title)
            }
            is ApiTargetType.AdCard, is ApiTargetType.AdImage, is ApiTargetType.Group,
            is ApiTargetType.LearningModule, is ApiTargetType.LearningSeries -> {}
        }
    }
}

/**
 * Gradient overlay behind the title. The gradient box is closed before the title, so the text is
 * placed as a sibling in the outer box.
 */
@Composable
private fun TitleOverlay(title: String) {
    // aspectRatio(2.0f) with full width makes the gradient half as tall as it is wide. For
    // example, 360dp wide gives 180dp tall, fading from semi-transparent black at the top to
    // transparent.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2.0f)
            .background(
                Brush.verticalGradient(
                    listOf(
                        colorResource(R.color.fenratix_color_semi_transparent_black),
                        colorResource(R.color.fenratix_color_transparent)
                    )
                ),
                RectangleShape
            )
    )
    // The 8dp padding keeps the white 22sp title off the image edges, and being emitted after the
    // gradient box puts it on top of the darkened area.
    Text(title, Modifier.padding(8.dp), color = Color.White, fontSize = 22.sp)
}
