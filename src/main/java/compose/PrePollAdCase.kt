/*
 * Draws a group ad post as a clickable card and decides how a tap opens the group. Tapping the
 * card or its image calls handleAdCaseClick. The header row instead passes PromoRouter.routeOrRun
 * a block that starts ProfileActivity for the post's user. handleAdCaseClick opens the group
 * through the view model, either at once or inside a routeOrRun block, depending on
 * canOpenDirectly. Both paths cast the Compose context to an activity type.
 */
package compose

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity

import app.groups.details.GroupDetailsViewModel

import net.fenratix.android.R
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.profile.ProfileActivity

import app.feed.promo.PromoRouter

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PrePollAdCase(
    post: ApiTargetType.AdCase,
    viewModel: GroupDetailsViewModel
) {
    val context = LocalContext.current
    Card(
        onClick = {
            handleAdCaseClick(context, post, viewModel)
        },
        modifier = Modifier
            .padding(horizontal = 2.dp, vertical = 8.dp)
    ) {
        Column {

            // The header has its own clickable, so a tap here goes toward the poster's profile
            // instead of through handleAdCaseClick.
            ListItem(
                modifier = Modifier.clickable {
                    // The context must be a FragmentActivity here; any other context fails the
                    // cast with a ClassCastException when tapped.
                    PromoRouter.routeOrRun(context as FragmentActivity) {
                        val intent =
                            ProfileActivity.createIntent(post.userId, context)
                        (context as FragmentActivity).startActivity(
                            intent
                        )
                    }
                },
                text = {  Text(
                    text = post.title.toString(),
                    color = MaterialTheme.colors.secondary
                )  },
                secondaryText = { Text(text = post.subtitle.toString()) },
                icon = {
                    post.avatarUrl?.let {
                        // Only reached when avatarUrl is non-null; otherwise the icon slot stays
                        // empty.
                        MemberIcon(
                            post.userId
                                .toString(), it, 40.dp,0.dp
                        )
                    }
                }
            )

            FeedPostImage(post) {
                handleAdCaseClick(context, post, viewModel)
            }
            ShowPrePollText(post)
        }
    }
}

/**
 * Shows the pre-poll text, then a divider, then a fixed VIEW POST label that spans the full width.
 */
@Composable
fun ShowPrePollText(case: ApiTargetType.AdCase) {
    Text(text = case.prePollText.toString(),
        color = colorResource(id = R.color.fenratix_color_text_primary),
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(8.dp))
    Divider()
    Text(text = "VIEW POST",
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Left,
        color = MaterialTheme.colors.secondary,
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth())

}

fun handleAdCaseClick(
    context: Context,
    post: ApiTargetType.AdCase,
    viewModel: GroupDetailsViewModel
) {
    // When canOpenDirectly is false, the group opens only from inside the block given to
    // routeOrRun, and the context must then be an AppCompatActivity or the cast throws.
    if (post.canOpenDirectly) {
        val groupId = post.groupId
        viewModel.openGroup(groupId, context)
    } else {
        PromoRouter.routeOrRun(context as AppCompatActivity) {
            viewModel.openGroup(
                post.groupId,
                context
            )
        }
    }
}
