/*
 * Draws a member's round avatar after a blank gap. The avatar loads from a URL with a placeholder
 * and a crossfade, and tapping it opens that member's profile. The tap goes through
 * onMemberIconClick, which logs it and hands the profile launch to PromoRouter.routeOrRun.
 */
package compose

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import coil.compose.rememberImagePainter
import net.fenratix.android.R
import net.fenratix.android.utils.Logger
import app.feed.promo.PromoRouter

@Composable
fun MemberIcon(
    memberId: String,
    imageUrl: String,
    iconSize: Dp = 45.dp,
    spacing: Dp = 4.dp
) {
    val context = LocalContext.current

    // The Spacer has no size of its own, so its padding on all sides makes a square gap of twice
    // spacing, 8 dp by default, in the parent layout.
    Spacer(
        modifier = Modifier

                .padding(spacing)


    )
    // The person icon is shown while the URL loads, and the image fades in over 1000 ms.
    val painter = rememberImagePainter(
        data = imageUrl,
        builder = {
            placeholder(R.drawable.ic_person)
            crossfade(1000)
        }
    )
    Image(
        painter = painter,
        contentDescription = "Member icon",
        modifier = Modifier
            .size(iconSize)
            .clip(CircleShape)
            .clickable {
                onMemberIconClick(context, memberId)
            }
    )
}
    /**
     * Expects the composition's context to be a FragmentActivity; any other context makes the cast
     * throw.
     */
    private fun onMemberIconClick(context: Context, memberId: String) {
      Logger.log("member icon clicked")
      PromoRouter.routeOrRun(context as FragmentActivity) {
          openMemberProfile(memberId, context)
      }
    }

    /**
     * The intent comes from ProfileActivity.createIntent and is started from the same activity.
     */
    private fun openMemberProfile(memberId: String, context: Context) {
        val intent = net.fenratix.android.profile.ProfileActivity.createIntent(memberId, context)
        (context as FragmentActivity).startActivity(intent)
    }
