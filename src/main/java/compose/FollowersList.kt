/*
 * Renders one row of follower avatars for a post. It looks up users in UserCache by the IDs in the
 * post's followers list and draws each one with MemberIcon. A "+N" label follows when an avatar
 * can't or shouldn't be drawn. The loop runs over the shorter of the followers list and
 * followerCount, and the label ends it.
 */
package compose

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.fenratix.android.api.ImageUrlSizer
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.UserCache
import net.fenratix.android.utils.Logger

@SuppressLint("ResourceType")
@Composable
fun FollowersList(
    case: ApiTargetType.PostItem
) {
    // Icons shown before the overflow label; the label then shows follower_count minus the icons drawn.
    val maxNumOfFollowers = 8
    val size = case.followerCount
    Logger.i("size $size")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(8.dp)
    ) {
        Logger.i("followers size ${case.followers?.size}")
        val followersSize = case.followers?.size
        // Taking the shorter bound keeps get(i) within the list. For example, followerCount 5 with
        // 3 IDs gives 3 passes. When the list is null, followerCount is used.
        val maxLoop = if (followersSize != null && followersSize < size) case.followers?.size ?: 0 else size
        // This counts only the icons actually drawn. It can fall behind i when users are missing
        // from the cache.
        var drawnIcons = 0
        for (i in 0 until maxLoop){
            Logger.i("follower number: $i")
            val user = UserCache.getUser(case.followers?.get(i))
            // A user missing from the cache is skipped. It gets no icon, no label and no change to
            // drawnIcons.
            if (user != null) {
                val thumbLink = user.getAvatarUrl(ImageUrlSizer.CASE_THUMB)
                // Past the limit or without a usable avatar: show the remaining count and stop
                if(i >= maxNumOfFollowers || thumbLink.isNullOrEmpty() || user.id.isNullOrEmpty()) {
                    // For example, followerCount 12 with eight icons drawn and a ninth follower at
                    // i 8 shows "+4". If the list runs out first, no label appears.
                    Text(
                        text = "+${size - drawnIcons}",
                        fontSize = 14.sp,
                        modifier = Modifier
                            .padding(start = 8.dp, top = 6.dp)
                            .wrapContentHeight(Alignment.CenterVertically)
                    )
                    break
                }
                // The !! operators can't fail here because the check above breaks first when
                // either value is null or empty.
                MemberIcon(
                    user.id!!,
                    thumbLink!!,
                    iconSize = 30.dp,
                    spacing = 2.dp
                )
                drawnIcons++
            }
        }
    }
}
