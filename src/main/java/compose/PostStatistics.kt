/*
 * Draws a row of statistics for a feed post. A post with a poll shows its expiry or time left, a
 * separator and the vote count. Any other post shows comment, view and follower counts, joined by
 * pipe separators. timeLeftText turns the gap between now and the poll's end into coarse text such
 * as "3 hours left".
 */
package compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Date
import kotlin.math.ceil
import net.fenratix.android.R
import net.fenratix.android.feed.models.ApiTargetType
import net.fenratix.android.utils.isNotNull
import net.fenratix.android.utils.Logger

@Composable
fun PostStatistics(case: ApiTargetType.PostItem) {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A poll replaces the comment, view and follower counts entirely.
        if (case.poll.isNotNull()) {
            if (case.poll?.expired == true) {
                Text(
                    text = "Poll expired",
                    color = colorResource(id = R.color.fenratix_color_text_primary),
                    fontSize = 14.sp
                )
            } else {
                // The isNotNull check above means poll is present when the !! runs.
                val expiresAt = case.poll!!.expiresAt
                // This is computed before the null check, so a null expiresAt still logs "Unknown
                // poll duration" even though no text is then shown.
                val timeLeft = timeLeftText(Date(), expiresAt)
                if (expiresAt != null) {
                    Text(
                        text = timeLeft,
                        color = colorResource(id = R.color.fenratix_color_text_primary),
                        fontSize = 14.sp
                    )
                }
            }
            Text(
                text = " | ",
                color = colorResource(id = R.color.fenratix_color_text_primary),
                fontSize = 14.sp
            )
            // The word is singular only for exactly one vote, e.g. 1 gives "1 vote" and 3 gives "3
            // votes".
            Text(text = "${case.poll?.totalVotes}" + if (case.poll?.totalVotes == 1) " vote" else " votes",
                color = colorResource(id = R.color.fenratix_color_text_primary), fontSize = 14.sp)

        } else {
            if (case.commentCount > 0) {
                // The singular or plural word is chosen here, e.g. 1 gives "1 comment" and 4 gives
                // "4 comments".
                val commentsText = if (case.commentCount == 1) "comment" else "comments"
                val commentsLabel = "${case.commentCount} $commentsText"
                if (case.commentCount == 1) {
                    commentsLabel.replace("comments", "comment")
                }
                Text(
                    text = commentsLabel,
                    color = colorResource(id = R.color.fenratix_color_text_primary),
                    fontSize = 14.sp
                )
            }
            // Separators depend on which counts are positive. With comments 2, views 5 and
            // followers 3, the row reads "2 comments | 5 views | 3 followers".
            if (case.commentCount > 0 && case.viewsCount > 0) {
                Text(
                    text = " | ",
                    color = colorResource(id = R.color.fenratix_color_text_primary),
                    fontSize = 14.sp
                )
            }
            if (case.viewsCount > 0) {
                // viewsCount is compared with a Long literal, so it is a Long, unlike the other
                // counts.
                val viewText = (if (case.viewsCount == 1L) "view" else "views")
                Text(
                    text = "${case.viewsCount} $viewText",
                    color = colorResource(id = R.color.fenratix_color_text_primary),
                    fontSize = 14.sp
                )
            }
            // This separator goes between views and followers, so it needs both to be positive.
            if (case.followerCount > 0 && case.viewsCount > 0) {
                Text(
                    text = " | ",
                    color = colorResource(id = R.color.fenratix_color_text_primary),
                    fontSize = 14.sp
                )
            }
            // With no views, comments and followers still need one separator between them. For
            // example, comments 2, views 0 and followers 3 gives "2 comments | 3 followers".
            if (case.commentCount > 0 && case.followerCount > 0 && case.viewsCount < 1) {
                Text(
                    text = " | ",
                    color = colorResource(id = R.color.fenratix_color_text_primary),
                    fontSize = 14.sp
                )
            }
            if (case.followerCount > 0) {
                // The same rule as comments and votes applies here: 1 gives "1 follower" and 7
                // gives "7 followers".
                val followersText = if (case.followerCount == 1) "follower" else "followers"
                val followersLabel = "${case.followerCount} $followersText"
                if (case.followerCount == 1) {
                    followersLabel.replace("followers", "follower")
                }
                Text(
                    text = followersLabel,
                    color = colorResource(id = R.color.fenratix_color_text_primary),
                    fontSize = 14.sp
                )
            }
        }
    }

}

/**
 * Returns coarse text for the time until futureDate. The difference is whole seconds, and
 * hoursLeft is whole hours, both truncated. For example, 600 s gives "10 minutes left", 10800 s
 * gives "3 hours left", and 144000 s, which is 40 hours, gives ceil(40/24) = "2 days left".
 */
fun timeLeftText(now:Date,futureDate: Date?) :String{
    var intervalText = "";

    if(futureDate.isNotNull()){
        // Long division truncates toward zero, so a future date less than a second away also
        // yields 0 and reads as "in the past".
        val difference = (futureDate!!.time - now.time)/1000;
        val hoursLeft = difference /60/60;
        // The first matching range wins, so 0 counts as "in the past" rather than "seconds left".
        when(difference){
            in Long.MIN_VALUE..0 -> intervalText = "in the past"; // past
            in 0..44 -> intervalText = "seconds left"
            in 45..89 -> intervalText = "one minute left"
            in 90 until (45*60) -> intervalText = "${difference/60} minutes left"
            in (45*60) until (90*60) -> intervalText = "one hour left"
            in (90*60) until (22*60*60) -> intervalText = "${hoursLeft} hours left"
            in (22*60*60)..(35*60*60) -> intervalText = "one day left"
            in (35*60*60+1)..(25*24*60*60) -> intervalText = "${ceil((hoursLeft.toFloat() / 24)).toLong()} days left"
            in (25*24*60*60+1)..(45*24*60*60) -> intervalText = "one month left"
            in (45*24*60*60+1)..(319*24*60*60) -> intervalText = "${hoursLeft/24/30} months left"
            in (319*24*60*60+1)..(547*24*60*60) -> intervalText = "one year left"
            else -> intervalText = "${hoursLeft/24/30/12} years left"
        }

    } else {
        // A null date is logged, and a fixed fallback string is returned instead of a time.
        Logger.log("Unknown poll duration")
        intervalText = "Unknown duration";
    }
    return intervalText;
}
